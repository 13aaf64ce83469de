/*
 * Lists episodes as checkboxes. Each label joins the relative release time to a formatted episode
 * number and title, and the checked state mirrors the watched flag. Toggling a box reports the
 * change to an EpisodeListener by position; the adapter itself never changes an episode's watched
 * flag.
 */
package ua.com.valvilix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

import ua.com.valvilix.R;
import ua.com.valvilix.model.Episode;
import ua.com.valvilix.util.Formatter;

public class EpisodeAdapter extends RecyclerView.Adapter {

	private List<Episode> episodes;
	private EpisodeListener listener;
	private Context context;

	public EpisodeAdapter(List<Episode> episodes, EpisodeListener listener, Context context) {
		this.episodes = episodes;
		this.listener = listener;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		// Unlike the adapters that check for null, this one needs a non-null list.
		return episodes.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindViewHolder((EpisodeViewHolder) viewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	public EpisodeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.episode, parent, false);
		return new EpisodeViewHolder(view);
	}

	public void bindViewHolder(final EpisodeViewHolder viewHolder, int position) {
		Episode current = episodes.get(position);
		// The label is the relative release time, two spaces, then episode_format filled with the
		// episode number and the title.
		viewHolder.checkBox.setText(
				Formatter.formatRelativeTime(current.getReleaseDate())
						+ "  " + String.format(context.getString(R.string.episode_format),
						current.getEpisodeNumber(),
						current.getTitle())
		);

		viewHolder.checkBox.setChecked(current.isWatched());
	}

	public class EpisodeViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

		final CheckBox checkBox;

		public EpisodeViewHolder(View view) {
			super(view);
			checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			checkBox.setOnCheckedChangeListener(this);
		}

		@Override
		public void onCheckedChanged(CompoundButton view, boolean isChecked) {
			int position = getAdapterPosition();
			// setChecked during binding fires this listener, but binding sets the box to the
			// stored flag, so the comparison filters that call out. Only a toggle that differs
			// from the model reaches the listener; for example, checking an unwatched episode
			// calls onWatched.
			if (isChecked != episodes.get(position).isWatched()) {
				if (isChecked) {
					listener.onWatched(position);
				} else {
					listener.onUnwatched(position);
				}
			}
		}
	}

	public interface EpisodeListener {
		void onUnwatched(int position);

		void onWatched(int position);
	}
}
