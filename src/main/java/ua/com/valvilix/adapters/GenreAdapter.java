/*
 * Shows a tappable list of titled items. The list starts empty and is filled or replaced through
 * setItems. Tapping a row sends its item to a GenreListener, and which callback is used, if any,
 * depends on the clickMode given to the constructor.
 */
package ua.com.valvilix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ua.com.valvilix.R;
import ua.com.valvilix.model.IdentifiedTitle;

public class GenreAdapter extends RecyclerView.Adapter {

	private final GenreListener listener;
	/**
	 * 1 sends taps to onGenreSelected, 2 sends them to onKeywordSelected, and any other value
	 * ignores taps.
	 */
	private int clickMode;
	private Context context;
	private List<IdentifiedTitle> items;

	public GenreAdapter(Context context, GenreListener listener, int clickMode) {
		this.context = context;
		this.listener = listener;
		this.clickMode = clickMode;
	}

	@Override
	public int getItemCount() {
		// Before setItems is called the list is null, so the adapter reports zero rows.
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
		bindViewHolder((GenreViewHolder) holder, position);
	}

	@Override
	public int getItemViewType(int position) {
		// Returning the position gives every row its own view type; every type inflates the same
		// layout.
		return position;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	/**
	 * Replaces the list reference and redraws every row without diffing. Passing null shows an
	 * empty list.
	 */
	public void setItems(List<IdentifiedTitle> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public GenreViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		return new GenreViewHolder(inflater.inflate(R.layout.genres_list_item, parent, false));
	}

	public void bindViewHolder(GenreViewHolder holder, int position) {
		final IdentifiedTitle current = items.get(position);
		holder.title.setText(current.getTitle());
	}

	class GenreViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {

		final TextView title;

		GenreViewHolder(View view) {
			super(view);
			view.setOnClickListener(this);
			title = (TextView) view.findViewById(R.id.title);
		}

		@Override
		public void onClick(View view) {
			int position = getAdapterPosition();
			// The two checks are separate, but clickMode stays fixed after construction, so at
			// most one callback runs per tap.
			if (clickMode == 1) {
				listener.onGenreSelected(items.get(position));
			}
			if (clickMode == 2) {
				listener.onKeywordSelected(items.get(position));
			}

		}
	}

	public interface GenreListener {
		void onGenreSelected(IdentifiedTitle item);
		void onKeywordSelected(IdentifiedTitle item);
	}


}
