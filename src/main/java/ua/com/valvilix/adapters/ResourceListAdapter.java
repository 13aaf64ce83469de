/*
 * Pages a user's collections in one of three row styles: magazine rows with poster and subtitle,
 * title-only rows with subtitle, and poster grid rows. Every style extends ItemHolder. bindItem
 * first fills the style-specific title, subtitle and poster, then the shared like and dislike
 * counts, the current user's vote and the privacy lock. Taps on the thumbs, the more icon or the
 * row all go through ItemHolder.onClick to ResourceActionListener. The more icon opens a popup
 * whose menu depends on whether the current user owns the collection.
 */
package ua.com.valvilix.adapters;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ua.com.valvilix.R;
import ua.com.valvilix.model.UserCollection;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.Formatter;
import ua.com.valvilix.util.ImageUrls;
import ua.com.valvilix.util.Navigator;

/**
 * A {@link RecyclerView.Adapter} for displaying a list of items
 */
public class ResourceListAdapter extends PagedAdapter <UserCollection> {

	private final String posterSize;
	private final ResourceActionListener listener;
	/**
	 * Defaults to 3, the magazine row; 4 is title-only and 5 is grid.
	 */
	private int viewType = 3;
	private Context context;

	public ResourceListAdapter(Context context, ResourceActionListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.posterSize = ImageUrls.getPosterSize(this.context, 1);
		}


	@Override
	public int getItemViewType(int position) {
		// the last row (except on an empty list) is the loader
		if (position != 0 && position == getItemCount() - 1) return TYPE_FOOTER;
		return viewType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Unknown values throw, so setViewType must pass 3, 4 or 5.
		switch (viewType) {
			case 3:
				return new MagazineHolder(inflater.inflate(R.layout.list_list_item_magazine, parent, false));
			case TYPE_FOOTER:
				return new LoaderHolder(inflater.inflate(R.layout.loader_item_layout, parent, false));
			case 5:
				return new GridHolder(inflater.inflate(R.layout.list_list_item_grid, parent, false));
			case 4:
				return new TitleHolder(inflater.inflate(R.layout.list_list_item_title_only, parent, false));
			default:
				throw new IllegalArgumentException("Invalid ViewType: " + viewType);
		}
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
		return null;
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public void bindItem(RecyclerView.ViewHolder holder, int position) {

		UserCollection list = items.get(position);

		if (holder instanceof TitleHolder) {
			TitleHolder titleHolder = (TitleHolder) holder;
			// The title is formatted from the collection's title and its item count.
			titleHolder.title.setText(String.format(
					context.getString(R.string.list_title),
					list.getTitle(),
					list.getItemsCount()));

			// getQuantityString receives the comment count twice, once to pick the plural form and
			// once as the number to insert; in English a count of 1 picks the singular form and 5
			// the plural.
			titleHolder.extra.setText(String.format(
					context.getString(R.string.list_subtitle),
					Formatter.formatRelativeTime(list.getCreatedAt()),
					context.getResources().
							getQuantityString(R.plurals.comments,
									list.getCommentsCount(),
									list.getCommentsCount())));
		} else if (holder instanceof MagazineHolder) {
			MagazineHolder magazineHolder = (MagazineHolder) holder;

			magazineHolder.extra.setText(String.format(
					context.getString(R.string.list_subtitle),
					Formatter.formatRelativeTime(list.getCreatedAt()),
					context.getResources().
							getQuantityString(R.plurals.comments,
									list.getCommentsCount(),
									list.getCommentsCount())));

			magazineHolder.title.setText(String.format(
					context.getString(R.string.list_title),
					list.getTitle(),
					list.getItemsCount()));

			// With no known size the image view is left as the recycled holder had it.
			if (posterSize != null) {
				if (list.getPosterTmdb() != null) {
					com.squareup.picasso.Picasso.with(context)
							.load(ImageUrls.getImageUrl(posterSize, list.getPosterTmdb(), null))
							.into(magazineHolder.image);
				} else {
					// Without a TMDB poster the placeholder follows the type: type 1 gets the
					// title placeholder and any other type gets the person one.
					if (list.getType() != 1)
						magazineHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_poster_person));
					else
						magazineHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_poster_title));
				}
			}

		} else if (holder instanceof GridHolder) {
			GridHolder gridHolder = (GridHolder) holder;

			gridHolder.title.setText(String.format(
					context.getString(R.string.list_title),
					list.getTitle(),
					list.getItemsCount()));

			if (posterSize != null) {
				if (list.getPosterTmdb() != null) {
					com.squareup.picasso.Picasso.with(context)
							.load(ImageUrls.getImageUrl(posterSize, list.getPosterTmdb(), null))
							.into(gridHolder.image);
				} else {
					if (list.getType() != 1)
						gridHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_poster_person));
					else
						gridHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_poster_title));
				}
			}
		}

		// Runs for every holder, so bindItem must only receive one of the three ItemHolder
		// subclasses.
		ItemHolder itemHolder = (ItemHolder) holder;
		itemHolder.thumbUp.setText(Formatter.formatCount(list.getLikes()));
		itemHolder.thumbDown.setText(Formatter.formatCount(list.getDislikes()));

		// Both buttons are set in every case because a recycled holder may carry the previous
		// row's vote; 1 marks up, -1 marks down, and anything else clears both.
		if (list.getMyVote() == 1) {
			itemHolder.thumbUp.setSelected(true);
			itemHolder.thumbDown.setSelected(false);
		} else if (list.getMyVote() == -1) {
			itemHolder.thumbUp.setSelected(false);
			itemHolder.thumbDown.setSelected(true);
		} else {
			itemHolder.thumbUp.setSelected(false);
			itemHolder.thumbDown.setSelected(false);
		}

		// A privacy value of 0 shows the lock icon; any other value hides it.
		if (list.getPrivacy() == 0) {
			itemHolder.locked.setVisibility(View.VISIBLE);
		} else {
			itemHolder.locked.setVisibility(View.GONE);
		}
	}

	@Override
	public long getItemIdAt(int position) {
		// Ids come from the collection id, not from the position.
		return items.get(position).getId();
	}

	public void setViewType(int viewType) {
		// Changes only the field; existing rows keep their layout until the caller notifies the
		// adapter.
		this.viewType = viewType;
	}

	public interface ResourceActionListener {
		void onThumbUp(int position, View view);
		void onEdit(int position);
		void onThumbUpRemoved(int position, View view);
		void onDelete(int position);
		void onThumbDown(int position, View view);
		void onThumbDownRemoved(int position, View view);
		void onItemClick(int position);
	}

	/**
	 * A ViewHolder holds a view for a listview object
	 */
	public class ItemHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener {

		/**
		 * bindItem fills title for all three styles, so it is found here once; the subclasses add
		 * only their extra and image views.
		 */
		final TextView title;
		final TextView thumbUp;
		final TextView thumbDown;
		final ImageView locked;
		final ImageView more;

		ItemHolder(View view) {
			super(view);
			title = (TextView) view.findViewById(R.id.title);
			this.locked = (ImageView) view.findViewById(R.id.locked);
			this.more = (ImageView) view.findViewById(R.id.more);
			this.more.setOnClickListener(this);
			this.thumbUp = (TextView) view.findViewById(R.id.thumb_up);
			this.thumbUp.setOnClickListener(this);
			this.thumbDown = (TextView) view.findViewById(R.id.thumb_down);
			this.thumbDown.setOnClickListener(this);
			// The row, the more icon and both thumbs all send taps to this one onClick, which
			// tells them apart by id.
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int position = getAdapterPosition();
			switch (v.getId()) {
				case R.id.thumb_up:
					// The button's selected state, set by bindItem from the user's vote, decides
					// whether a tap adds or removes the vote.
					if (v.isSelected())
						listener.onThumbUpRemoved(position, v);
					else
						listener.onThumbUp(position, v);
					break;
				case R.id.thumb_down:
					if (v.isSelected())
						listener.onThumbDownRemoved(position, v);
					else
						listener.onThumbDown(position, v);
					break;
				case R.id.more:
					showPopupMenu(position, v);
					break;
				default:
					listener.onItemClick(position);
					break;
			}
		}
	}

	public class TitleHolder extends ItemHolder {

		final TextView extra;

		TitleHolder(View view) {
			super(view);
			extra = (TextView) view.findViewById(R.id.extra);
		}

	}

	public class GridHolder extends ItemHolder {

		final ImageView image;

		GridHolder(View view) {
			super(view);
			this.image = (ImageView) view.findViewById(R.id.image);
		}
	}

	public class MagazineHolder extends ItemHolder {

		final TextView extra;
		final ImageView image;

		MagazineHolder(View view) {
			super(view);
			this.extra = (TextView) view.findViewById(R.id.extra);
			this.image = (ImageView) view.findViewById(R.id.image);
		}
	}

	private void showPopupMenu(final int position, View anchor) {

		// the owner of the collection gets the extended menu
		int menu_res = AuthUtils.getUserId(context) == items.get(position).getUser().getId() ?
				R.menu.popup_resource_user : R.menu.popup_resource;

		PopupMenu popup = new PopupMenu(context, anchor);
		popup.getMenuInflater().inflate(menu_res, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.delete:
						listener.onDelete(position);
						break;
					case R.id.edit:
						listener.onEdit(position);
						break;
					// Share and open need no listener; both pass the collection URL straight to
					// Navigator.
					case R.id.share:
						Navigator.share(items.get(position).getCollectionUrl(), context);
						break;
					case R.id.open:
						Navigator.openUrl(items.get(position).getCollectionUrl(), context);
						break;
				}
				// Returns true for every item, marking the click as handled even for items not
				// matched above.
				return true;
			}
		});
		popup.show();
	}
}
