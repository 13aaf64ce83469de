/*
 * Pages a list of cast members and lets the screen switch between four row styles: full rows with
 * poster and buttons, title-only rows, text rows with a poster, and a poster grid. The style is
 * held in viewType, and getItemViewType applies it to every row except the last, which shows the
 * loader. bindItem picks what to fill by checking the holder's class. The role given at
 * construction decides whether list and title-only subtitles show jobs or birthday and age. Taps
 * on rows, on the favorite and add-to-list buttons, or in the grid's popup menu go to
 * PersonActionListener by adapter position.
 */
package ua.com.valvilix.adapters;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ua.com.valvilix.R;
import ua.com.valvilix.model.CastMember;
import ua.com.valvilix.util.Formatter;
import ua.com.valvilix.util.ImageUrls;
import ua.com.valvilix.widgets.PosterPerson;

/**
 * A {@link RecyclerView.Adapter} for displaying a list of items
 */
public class PersonListAdapter extends PagedAdapter<CastMember> {

	/**
	 * Job names from resources, loaded only when role is 3, which is the only case in which
	 * bindItem reads them.
	 */
	private String[] jobs;
	private final PersonActionListener listener;
	private int role;
	/**
	 * Defaults to 3, the full list row; onCreateViewHolder maps 4, 5 and 6 to the other styles.
	 */
	private int viewType = 3;
	private Context context;
	private final String posterSize;

	public PersonListAdapter(Context context, PersonActionListener listener, int role) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.role = role;
		if (this.role == 3) {
			this.jobs = context.getResources().getStringArray(R.array.jobs);
		}
		// Resolved once; a null size stops poster loading in list and grid rows.
		this.posterSize = ImageUrls.getPosterSize(this.context, 1);
	}


	/**
	 * For example, if getItemCount() returns 5, position 4 gets TYPE_FOOTER and positions 0 to 3
	 * get viewType; position 0 is never the footer, so a count of 1 yields a normal row.
	 */
	@Override
	public int getItemViewType(int position) {
		// the last row (except on an empty list) is the loader
		if (position != 0 && position == getItemCount() - 1) return TYPE_FOOTER;
		return viewType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Any value other than these five throws, so setViewType must only receive 3, 4, 5 or 6.
		switch (viewType) {
			case 3:
				return new PersonHolder(inflater.inflate(R.layout.person_list_item, parent, false));
			case TYPE_FOOTER:
				return new LoaderHolder(inflater.inflate(R.layout.loader_item_layout, parent, false));
			case 6:
				return new PersonGridHolder(inflater.inflate(R.layout.person_list_item_grid, parent, false));
			case 4:
				return new PersonTitleHolder(inflater.inflate(R.layout.person_list_item_title_only, parent, false));
			case 5:
				// Reuses the full row layout but binds only name, years and poster, and wires no
				// button clicks.
				return new PersonTextHolder(inflater.inflate(R.layout.person_list_item, parent, false));
			default:
				throw new IllegalArgumentException("Invalid ViewType: " + viewType);
		}
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
		return null;
	}

	public void clear() {
		// Clears the list object in place and redraws every row.
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public void bindItem(RecyclerView.ViewHolder holder, int position) {

		CastMember item = items.get(position);
		String url = ImageUrls.getImageUrl(posterSize, item.getPosterTmdb(), item.getPosterSite());

		// The four holder classes are siblings under PersonBaseHolder, so the order of these
		// checks does not matter; a LoaderHolder matches none and reaches the final return.
		if (holder instanceof PersonTitleHolder) {
			PersonTitleHolder titleHolder = (PersonTitleHolder) holder;

			titleHolder.titleView.setText(
					Formatter.preferNonEmpty(item.getNameEn(), item.getNameUk()));

			// In role 3 the subtitle is built from the member's jobs, character and episodes;
			// otherwise it shows birthday and age.
			if (role == 3) {
				titleHolder.extra.setText(Formatter.formatJobs(context, item.getJobs(), jobs,
						item.getCharacter(), item.getEpisodes()));
			} else {
				titleHolder.extra.setText(Formatter.formatYears(item.getBirthday(), context, item.getAge()));
			}


			// Set in both directions because a recycled holder keeps the previous row's selection.
			if (item.isFavorite())
				titleHolder.favorite.setSelected(true);
			else
				titleHolder.favorite.setSelected(false);

		} else if (holder instanceof PersonHolder) {
			PersonHolder personHolder = (PersonHolder) holder;

			personHolder.title.setText(
					Formatter.preferNonEmpty(item.getNameEn(), item.getNameUk()));

			if (role == 3) {
				personHolder.extra.setText(Formatter.formatJobs(context, item.getJobs(), jobs,
						item.getCharacter(), item.getEpisodes()));
			} else {
				personHolder.extra.setText(Formatter.formatYears(item.getBirthday(), context, item.getAge()));
			}

			if (item.isFavorite())
				personHolder.favorite.setSelected(true);
			else
				personHolder.favorite.setSelected(false);

			// Returns before touching the image, so the image view is left as the recycled holder
			// had it when no size is known.
			if (posterSize == null) return;

			// A missing URL shows the placeholder directly without going through Picasso.
			if (url != null) {
				com.squareup.picasso.Picasso.with(context)
						.load(url)
						.placeholder(R.drawable.placeholder_poster_person)
						.into(personHolder.image);
			} else {
				personHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_poster_person));
			}

		} else if (holder instanceof PersonGridHolder) {
			PersonGridHolder gridHolder = (PersonGridHolder) holder;

			gridHolder.titleView.setText(
					Formatter.preferNonEmpty(item.getNameEn(), item.getNameUk()));


			if (posterSize == null) return;

			if (url != null) {
				com.squareup.picasso.Picasso.with(context)
						.load(url)
						.placeholder(R.drawable.placeholder_poster_person)
						.into(gridHolder.image);
			} else {
				gridHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_poster_person));
			}
		} else if (holder instanceof PersonTextHolder) {
			PersonTextHolder textHolder = (PersonTextHolder) holder;

			textHolder.title.setText(Formatter.preferNonEmpty(item.getNameEn(), item.getNameUk()));

			// Text rows always show birthday and age, whatever the role.
			textHolder.extra.setText(Formatter.formatYears(item.getBirthday(), context, item.getAge()));

			// This branch does not check posterSize, unlike the list and grid rows.
			if (url != null) {
				com.squareup.picasso.Picasso.with(context)
						.load(url)
						.into(textHolder.image);
			} else {
				textHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_poster_person));
			}
		} else return;
	}


	@Override
	public long getItemIdAt(int position) {
		// Row ids come from the cast member's id, not from its position.
		return items.get(position).getId();
	}


	public void setViewType(int viewType) {
		// Only the field changes; rows already on screen keep their type until the caller notifies
		// the adapter.
		this.viewType = viewType;
	}

	public interface PersonActionListener {
		void onFavoriteAdded(int index, View view);

		void onFavoriteRemoved(int index, View view);

		void onAddToList(int position, View view);

		void onItemClick(int position);
	}

	/**
	 * A ViewHolder holds a view for a listview object
	 */
	public class PersonBaseHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener {

		/**
		 * Filled only by PersonHolder and PersonTextHolder; the title-only and grid holders use
		 * their own titleView and leave this null.
		 */
		TextView title;

		PersonBaseHolder(View view) {
			super(view);
			// The whole row sends taps to onClick, which subclasses override so it also handles
			// their buttons.
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
				int position = getAdapterPosition();
				listener.onItemClick(position);
		}

	}

	public class PersonTitleHolder extends PersonBaseHolder {

		final TextView titleView;
		final TextView extra;
		final ImageButton favorite;
		final ImageButton addToList;

		PersonTitleHolder(View view) {
			super(view);
			this.titleView = (TextView) view.findViewById(R.id.title);
			this.extra = (TextView) view.findViewById(R.id.extra);
			this.favorite = (ImageButton) view.findViewById(R.id.favorite);
			this.addToList = (ImageButton) view.findViewById(R.id.add_to_list);
			// Both buttons share this holder's onClick, which tells them apart by view id; any
			// other id means a row tap.
			this.favorite.setOnClickListener(this);
			this.addToList.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int position = getAdapterPosition();
			switch (v.getId()) {
				case R.id.favorite:
					// Chooses between removing and adding from the item's favorite state at the
					// moment of the tap.
					if (items.get(position).isFavorite()) {
						listener.onFavoriteRemoved(position, v);
					} else {
						listener.onFavoriteAdded(position, v);
					}
					break;
				case R.id.add_to_list:
					listener.onAddToList(position, v);
					break;
				default:
					listener.onItemClick(position);
					break;
			}
		}

	}

	public class PersonHolder extends PersonBaseHolder {

		final ImageButton favorite;
		final TextView extra;
		final PosterPerson image;
		final ImageButton addToList;


		PersonHolder(View view) {
			super(view);
			this.favorite = (ImageButton) view.findViewById(R.id.favorite);
			this.addToList = (ImageButton) view.findViewById(R.id.add_to_list);
			this.title = (TextView) view.findViewById(R.id.title);
			this.extra = (TextView) view.findViewById(R.id.extra);
			this.image = (PosterPerson) view.findViewById(R.id.image);

			this.favorite.setOnClickListener(this);
			this.addToList.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int position = getAdapterPosition();
			switch (v.getId()) {
				case R.id.favorite:
					if (items.get(position).isFavorite()) {
						listener.onFavoriteRemoved(position, v);
					} else {
						listener.onFavoriteAdded(position, v);
					}
					break;
				case R.id.add_to_list:
					listener.onAddToList(position, v);
					break;
				default:
					listener.onItemClick(position);
					break;
			}
		}

	}

	public class PersonTextHolder extends PersonBaseHolder {

		final TextView extra;
		final PosterPerson image;

		PersonTextHolder(View view) {
			super(view);
			this.title = (TextView) view.findViewById(R.id.title);
			this.extra = (TextView) view.findViewById(R.id.extra);
			this.image = (PosterPerson) view.findViewById(R.id.image);
		}

	}

	public class PersonGridHolder extends PersonBaseHolder {
		final TextView titleView;
		final PosterPerson image;
		final ImageView more;

		PersonGridHolder(View view) {
			super(view);
			this.titleView = (TextView) view.findViewById(R.id.title);
			this.image = (PosterPerson) view.findViewById(R.id.image);
			this.more = (ImageView) view.findViewById(R.id.more);
			// Only the more icon and the row itself are wired; the favorite and list actions live
			// in the popup.
			this.more.setOnClickListener(this);
		}

		@Override
		public void onClick(final View v) {
			// Final so the popup's callback can use it later, when the user picks a menu item.
			final int position = getAdapterPosition();

			switch (v.getId()) {
				case R.id.more:
					PopupMenu popup = new PopupMenu(context, v);
					popup.getMenuInflater().inflate(R.menu.popup_person, popup.getMenu());
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
								case R.id.list:
									listener.onAddToList(position, v);
									break;
								case R.id.favorite:
									if (items.get(position).isFavorite()) {
										listener.onFavoriteRemoved(position, v);
									} else {
										listener.onFavoriteAdded(position, v);
									}
									break;
							}
							// Returning false leaves the event unconsumed after the listener has
							// been called.
							return false;
						}
					});
					popup.show();
					// Runs after show() and marks the favorite entry as checked when the item is
					// already a favorite.
					popup.getMenu().findItem(R.id.favorite).setChecked(items.get(position).isFavorite());
					break;
				default:
					listener.onItemClick(position);
					break;
			}
		}
	}
}
