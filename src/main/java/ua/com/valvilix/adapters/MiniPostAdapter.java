/*
 * Lists mini posts as single-line titles and reports which TitleSlug the user tapped. Binding a
 * row only sets its title text. A tap looks up the item at the holder's current adapter position
 * and hands the whole object to OnPostClickListener.
 */
package ua.com.valvilix.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ua.com.valvilix.R;
import ua.com.valvilix.model.TitleSlug;

/**
 * A {@link RecyclerView.Adapter} for displaying a list
 * of mini posts.
 */
public class MiniPostAdapter extends RecyclerView.Adapter {
	private List<TitleSlug> items;
	private final OnPostClickListener listener;


	public MiniPostAdapter(List<TitleSlug> items, OnPostClickListener listener) {
		this.listener = listener;
		this.items = items;
	}

	@Override
	public int getItemCount() {
		// There is no null check here, so the list passed to the constructor must be non-null.
		return items.size();
	}

	public interface OnPostClickListener {
		public void onItemClick(TitleSlug post);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflate the PostHolder
	 */
	public PostHolder inflatePostHolder(ViewGroup parent, int viewType) {
		// Inflating from the parent's context themes the row like the RecyclerView that hosts it.
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.mini_posts_list_item, parent, false);
		return new PostHolder(view);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
											   int viewType) {
		return inflatePostHolder(parent, viewType);
	}

	@Override
	public int getItemViewType(int position) {
		// A distinct type per position means holders are never shared between positions.
		return position;
	}

	/**
	 * Bind Post data to the respective Holder
	 */

	public void bindPost(PostHolder holder, int position) {
	 	holder.title.setText(items.get(position).getTitle());
	}



	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
								 int position) {

		bindPost((PostHolder) holder, position);

	}

	/**
	 * A ViewHolder holds a view for a listview object
	 */
	class PostHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener {

		final TextView title;

		PostHolder(View view) {
			super(view);
			view.setOnClickListener(this);
			this.title = (TextView) view.findViewById(R.id.title);
		}

		@Override
		public void onClick(View v) {
				// Passes the item itself rather than its index, so the listener needs no access to
				// the list.
				listener.onItemClick(items.get(getAdapterPosition()));
		}
	}

}
