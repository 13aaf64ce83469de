/*
 * Shows a list of history entries, each with a poster, a title and a relative time. The poster
 * size is resolved once in the constructor and reused for every row. Tapping a row reads the
 * entry's type and opens it as a title or a person through a HistoryListener, passing its id, slug
 * and title.
 */
package ua.com.valvilix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ua.com.valvilix.R;
import ua.com.valvilix.model.MediaItem;
import ua.com.valvilix.util.Formatter;
import ua.com.valvilix.util.ImageUrls;
import ua.com.valvilix.widgets.PosterTitle;

public class HistoryAdapter extends RecyclerView.Adapter {

	private final HistoryListener listener;
	private final String posterSize;
	private Context context;
	private List<MediaItem> items;

	public HistoryAdapter(Context context, List<MediaItem> items, HistoryListener listener) {
		this.items = items;
		this.context = context;
		this.listener = listener;
		// The size is resolved once from the context with argument 1 and shared by every row's
		// image URL.
		posterSize = ImageUrls.getPosterSize(context, 1);
	}

	@Override
	public int getItemCount() {
		if (items == null) {
			return 0;
		} else {
			return this.items.size();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((HistoryViewHolder) holder, position);
	}

	@Override
	public int getItemViewType(int position) {
		// Each position gets its own view type; every type still inflates the history row layout.
		return position;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	public HistoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		return new HistoryViewHolder(inflater.inflate(R.layout.history_list_item, parent, false));
	}

	public void bindViewHolder(HistoryViewHolder holder, int position) {
		final MediaItem current = items.get(position);
		// ImageUrls builds the URL from the size plus either the TMDB or the site poster path; a
		// null result skips loading below.
		String posterUrl = ImageUrls.getImageUrl(posterSize, current.getPosterTmdb(), current.getPosterSite());
		holder.title.setText(current.getTitle());
		holder.date.setText(Formatter.formatRelativeTime(current.getTime()));
		if (posterUrl != null) {
			Picasso.with(context)
					.load(posterUrl)
					.into(holder.image);
		}

	}

	class HistoryViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {

		final PosterTitle image;
		final TextView title;
		final TextView date;

		HistoryViewHolder(View view) {
			super(view);
			view.setOnClickListener(this);
			image = (PosterTitle) view.findViewById(R.id.image);
			title = (TextView) view.findViewById(R.id.title);
			date = (TextView) view.findViewById(R.id.date);
		}

		@Override
		public void onClick(View view) {
			int position = getAdapterPosition();
			// Type 1 goes to onTitleOpen, type 2 goes to onPersonOpen, and any other type is
			// ignored.
			switch (items.get(position).getType()) {
				case 1:
					// The id, slug and title all come from the tapped entry, which the listener
					// uses to open the detail screen.
					listener.onTitleOpen(items.get(position).getId(), items.get(position).getSlug(), items.get(position).getTitle());
					break;
				case 2:
					listener.onPersonOpen(items.get(position).getId(), items.get(position).getSlug(), items.get(position).getTitle());
					break;
				default:
					break;
			}
		}
	}

	public interface HistoryListener {
		void onTitleOpen(int id, String slug, String title);
		void onPersonOpen(int id, String slug, String title);
	}

}
