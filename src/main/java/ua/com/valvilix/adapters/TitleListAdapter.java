/*
 * Binds a paged list of title summaries to a RecyclerView in one of four row layouts plus a
 * loading footer, and turns taps on rows and their buttons into calls on a TitleActionListener.
 * The constructor reads the display preferences once, and they stay fixed for the adapter's life.
 * bindItem then fills whichever holder onCreateViewHolder built for the type that getItemViewType
 * returns, which setViewType can change. Holders choose between add and remove calls from the
 * tapped item's current flags. Rating goes through showVoteDialog, which checks login and release
 * date before it offers a vote list.
 */
package ua.com.valvilix.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ua.com.valvilix.R;
import ua.com.valvilix.model.TitleSummary;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.ErrorHandler;
import ua.com.valvilix.util.Formatter;
import ua.com.valvilix.util.ImageUrls;
import ua.com.valvilix.util.Prefs;
import ua.com.valvilix.widgets.PosterTitle;

/**
 * Relies on PagedAdapter for the items list, the inflater and the TYPE_FOOTER constant, all used
 * below without being declared here.
 */
public class TitleListAdapter extends PagedAdapter<TitleSummary> {
	/**
	 * Receives every user action; holders pass it the adapter position of the tapped row, and for
	 * most actions also the tapped view.
	 */
	private final TitleActionListener listener;
	/**
	 * Used only by the full and title-only holders, which look up the holder at a position so the
	 * vote dialog can update that row's buttons.
	 */
	private final RecyclerView recyclerView;
	/**
	 * A null value turns off poster loading in full and grid rows, and also makes the computed
	 * poster url null in bindItem.
	 */
	private final String posterSize;
	/**
	 * Filled only in list mode 16 and otherwise left null; it is handed to Formatter.formatJobs
	 * together with each title's jobs.
	 */
	private String[] jobs;
	/**
	 * Read once in the constructor, so a changed preference only shows up in a newly created
	 * adapter.
	 */
	private boolean showRate, showFavorite, showWatchlist, showBlacklist,
            showSeenlist, showList;
	/**
	 * Selects which text bindItem writes into the extra line of full and title-only rows.
	 */
	private int listMode;
    private Context context;
    /**
     * Each holds a leading space plus a resource string, or an empty string when the translation
     * preference is off, so bindItem can always append one without a further check.
     */
    private final String audioSuffix, subtitlesSuffix;

	/**
	 * Every position argument is an adapter position taken from the holder at tap time; anchor is
	 * the view that was tapped.
	 */
	public interface TitleActionListener {
		void addToWatchlist(int position, View anchor);

		void removeFromWatchlist(int position, View anchor);

		void addToFavorites(int position, View anchor);

		void removeFromFavorites(int position, View anchor);

		void addToSeenlist(int position, View anchor);

		void removeFromSeenlist(int position, View anchor);

		void addToBlacklist(int position, View anchor);

		void removeFromBlacklist(int position, View anchor);

		/**
		 * Called from the vote dialog for the single vote id that is handled apart from all the
		 * others.
		 */
		void setRating(int position, ImageButton button, TextView textView);

		/**
		 * The grid popup reaches this through showVoteDialog with all four views null, so an
		 * implementation has to cope with null views as well.
		 */
		void rateWithVote(int position, int vote, ImageButton watchListButton, ImageButton seenListButton,
				ImageButton rateButton, TextView rateValueView);

        void addToList(int position, View anchor);

		/**
		 * Called for a tap on the row itself, or on any registered view that a holder's switch
		 * does not handle.
		 */
		void onItemClick(int position);
	}

	/**
	 * Stores its arguments, loads the jobs array only for mode 16, then reads every show flag and
	 * the translation suffixes from preferences.
	 */
	public TitleListAdapter(Context context, TitleActionListener listener,
			RecyclerView recyclerView, int listMode) {
		super(context);
        this.context = context;
		this.listener = listener;
		this.recyclerView = recyclerView;
		this.listMode = listMode;

        // list by jobs
        if (listMode == 16) {
			jobs = context.getResources().getStringArray(R.array.jobs);
		}

		posterSize = ImageUrls.getPosterSize(context, 1);
		// Each flag falls back to its string resource default, and only a default exactly equal to
		// "true" means on; any other text means off.
		showRate = Prefs.getBoolean(context, context
				.getString(R.string.pref_show_rate_in_list_btn), context
				.getString(R.string.pref_show_rate_in_list_btn_default)
				.equals("true"));
		showFavorite = Prefs.getBoolean(context, context
				.getString(R.string.pref_show_favorite_in_list_btn), context
				.getString(R.string.pref_show_favorite_in_list_btn_default)
				.equals("true"));
		showWatchlist = Prefs.getBoolean(context, context
				.getString(R.string.pref_show_watchlist_in_list_btn), context
				.getString(R.string.pref_show_watchlist_in_list_btn_default)
				.equals("true"));
        showSeenlist = Prefs.getBoolean(context, context
                .getString(R.string.pref_show_seenlist_in_list_btn), context
                .getString(R.string.pref_show_seenlist_in_list_btn_default)
                .equals("true"));
        showBlacklist = Prefs.getBoolean(context, context
                .getString(R.string.pref_show_blacklist_in_list_btn), context
                .getString(R.string.pref_show_blacklist_in_list_btn_default)
                .equals("true"));
        showList = Prefs.getBoolean(context, context
                .getString(R.string.pref_show_list_in_list_btn), context
                .getString(R.string.pref_show_list_in_list_btn_default)
                .equals("true"));

        // Kept local because it is needed only to pick the two suffix values below.
        boolean showHasTranslation = Prefs.getBoolean(context, context
                .getString(R.string.show_has_ukr_translation_in_list), context
                .getString(R.string.pref_show_has_ukr_translation_in_list_default)
                .equals("true"));
        if (showHasTranslation) {
            audioSuffix = " " + context.getString(R.string.has_ukr_audio);
            subtitlesSuffix = " " + context.getString(R.string.has_ukr_subtitles);
        } else {
            audioSuffix = "";
            subtitlesSuffix = "";
        }
	}

	/**
	 * Makes a tap anywhere on the row report the row. Subclasses override onClick and register the
	 * same listener on their buttons, so the default branch of their switch is what handles the
	 * row tap.
	 */
	public class BaseViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener {
		BaseViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			int pos = getAdapterPosition();
			listener.onItemClick(pos);
		}
	}

	/**
	 * Shows a single-choice vote dialog for the title at position. The four views are forwarded to
	 * the listener so it can update the row after the vote. Callers without such views pass null.
	 */
	private void showVoteDialog(final int position,
			final ImageButton watchlistButton, final ImageButton seenlistButton,
			final ImageButton rateButton,
			final TextView rateValueView) {
		// A user who is not logged in is sent to login, and no dialog opens.
		if (!AuthUtils.isLoggedIn(context)) {
			AuthUtils.openLogin(context);
			return;
		}
		// A title whose English release date is missing, unreadable or not yet past gets a toast
		// and no dialog.
		if (!isReleased(items.get(position).getReleasedEn())) {
			ErrorHandler.showToast(context,
					context.getString(R.string.cant_rate_title));
			return;
		}
		// The vote_id and vote arrays are read in parallel: the label at index which stands for
		// voteIds[which]. index marks the current rating as preselected.
		int[] voteIds = context.getResources().getIntArray(R.array.vote_id);
		int index = Formatter
                .indexOfValue(voteIds, items.get(position).getMyRating());

		new android.support.v7.app.AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.label_vote))
				.setSingleChoiceItems(context.getResources().getStringArray(R.array.vote),
						index,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the tapped label's index, so this maps it back to its
								// vote id.
								int vote = voteIds[which];
								// This one id goes to setRating; every other id is sent with
								// rateWithVote.
								if (vote == 11) {
									listener.setRating(position, rateButton,
											rateValueView);
								} else {
									// Unless rated titles leave the watchlist, the watchlist button is passed as null,
									// so rateWithVote must accept a null watchlist button.
									listener.rateWithVote(position, vote,
											(AuthUtils.isRemoveFromWatchlistAfterRate(context) ?
                                                    watchlistButton : null),
											seenlistButton, rateButton, rateValueView);
								}
								// Dismissed by hand because a single-choice list does not close
								// the dialog when an item is tapped.
								dialog.dismiss();
							}
						})
				.setNegativeButton(context.getString(R.string.cancel), null).show();
	}

	/**
	 * Captured once when the adapter is built, so every release check compares against that moment
	 * rather than the current time.
	 */
	private Date today = new Date();

	/**
	 * Parses a yyyy-MM-dd string to midnight of that day in the default time zone and reports true
	 * only when that instant is before today. Null, empty or unparseable input gives false. A date
	 * equal to the construction day parses to that day's midnight, which is earlier than the
	 * captured moment, so it counts as released.
	 */
	private boolean isReleased(String releasedEn) {
		if (releasedEn != null && !releasedEn.isEmpty()) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date;
			try {
				date = sdf.parse(releasedEn);
			} catch (ParseException e) {
				return false;
			}
			return date.before(today);
		} else {
			return false;
		}
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
		return null;
	}

	/**
	 * Starts at 3, which onCreateViewHolder maps to the full row layout; setViewType replaces it.
	 */
	private int viewType = 3;

	/**
	 * Example: if getItemCount() returns 5, positions 0 to 3 get viewType and position 4 gets
	 * TYPE_FOOTER. If it returns 1, position 0 still gets viewType, because position 0 is never
	 * the footer.
	 */
	@Override
	public int getItemViewType(int position) {
		// the last row (unless it is the first) shows the loader
		if (position == 0 || position != getItemCount() - 1) {
			return viewType;
		} else {
			return TYPE_FOOTER;
		}
	}

	/**
	 * Maps each view type to its layout and holder: 3 full, 4 title only, 6 grid, 5 card, plus the
	 * footer loader. Any other value throws, so a value passed to setViewType must be one of
	 * these.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case 3:
				return new FullViewHolder(inflater
						.inflate(R.layout.title_list_item, parent,
								false));
			case 4:
				return new TitleOnlyViewHolder(inflater
						.inflate(R.layout.title_list_item_title_only, parent,
								false));
			case 6:
				return new GridViewHolder(inflater.inflate(R.layout.title_list_item_grid,
						parent, false));
			case 5:
				return new CardViewHolder(inflater.inflate(R.layout.post_list_item_card,
						parent, false));
			case TYPE_FOOTER:
				return new LoaderHolder(inflater.inflate(R.layout.loader_item_layout,
						parent, false));
			default:
				throw new IllegalArgumentException(
						"Invalid ViewType: " + viewType);
		}
	}

	/**
	 * Empties the shared items list and redraws everything, including rows bound to positions that
	 * no longer exist.
	 */
	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Shows only a title and a poster; all list actions go through a popup menu opened from the
	 * more button.
	 */
	public class GridViewHolder extends BaseViewHolder {
		final TextView titleView;
		final PosterTitle posterView;
		final ImageView moreButton;

		GridViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.title);
			posterView = (PosterTitle) itemView.findViewById(R.id.image);
			moreButton = (ImageView) itemView.findViewById(R.id.more);
			// Shares this onClick with the row tap, which then tells the two sources apart by view
			// id.
			moreButton.setOnClickListener(this);
		}

		@Override
		public void onClick(final View view) {
			// Read at tap time and captured by the menu listener, so the menu acts on the row
			// where it was opened.
			final int position = getAdapterPosition();
			if (view.getId() != R.id.more) {
				listener.onItemClick(position);
			} else {
				// Anchored to the more button, which is also passed to the listener as the anchor
				// for each menu action.
				final PopupMenu popup = new PopupMenu(
                        context, view);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.popup_title, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.rate:
								// Grid rows have no rate or list buttons, so every view argument
								// is null here.
								showVoteDialog(position, null, null,
										null, null);
								break;
							case R.id.watchlist:
								if (items.get(position)
										.isMyWatchlist()) {
									listener.removeFromWatchlist(position, view);
								} else {
									listener.addToWatchlist(position, view);
								}
								break;
							case R.id.list:
                                listener.addToList(position, view);
								break;
							case R.id.favorite:
								if (items.get(position)
										.isMyFavorite()) {
									listener.removeFromFavorites(position,
											view);
								} else {
									listener.addToFavorites(position, view);
								}
								break;
							case R.id.seenlist:
								if (items.get(position)
										.isMySeenlist()) {
									listener.removeFromSeenlist(
											position, view);
								} else {
									listener.addToSeenlist(position, view);
								}
								break;
							case R.id.blacklist:
								if (items.get(position)
										.isMyBlacklist()) {
									listener.removeFromBlacklist(position, view);
								} else {
									listener.addToBlacklist(position, view);
								}
								break;
						}
						// Returns false for every item, including those handled above.
						return false;
					}
				});

				popup.show();

				// The check marks are set after show() from the item's flags at the moment of the
				// tap, so they match the add or remove choice made in the switch above.
				popup.getMenu().findItem(R.id.watchlist).setChecked(items
                        .get(position).isMyWatchlist());
				popup.getMenu().findItem(R.id.favorite)
						.setChecked(
								items.get(position)
										.isMyFavorite());
				popup.getMenu().findItem(R.id.seenlist)
						.setChecked(
								items.get(position)
										.isMySeenlist());
				popup.getMenu().findItem(R.id.blacklist)
						.setChecked(
								items.get(position)
										.isMyBlacklist());
			}
		}
	}

	/**
	 * Row with poster, both ratings, an extra text line and six action buttons; every button
	 * routes through this holder's onClick.
	 */
	public class FullViewHolder extends BaseViewHolder {
		final TextView titleView;
		final TextView valvilixRatingView;
		final TextView imdbRatingView;
		final TextView extraView;
		final PosterTitle posterView;
		final TextView rateValueView;
		final ImageButton rateButton;
		final ImageButton favoriteButton;
		final ImageButton watchlistButton;
        final ImageButton seenlistButton;
        final ImageButton blacklistButton;
        final ImageButton addToListButton;

		FullViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.title);
			valvilixRatingView = (TextView) itemView
					.findViewById(R.id.ratings_valvilix_rating);
			imdbRatingView = (TextView) itemView
					.findViewById(R.id.ratings_imdb_rating);
			extraView = (TextView) itemView.findViewById(R.id.extra);
			posterView = (PosterTitle) itemView.findViewById(R.id.image);
			rateValueView = (TextView) itemView.findViewById(R.id.rateValue);
			rateButton = (ImageButton) itemView.findViewById(R.id.rate);
			favoriteButton = (ImageButton) itemView.findViewById(R.id.favorite);
			watchlistButton = (ImageButton) itemView
					.findViewById(R.id.watchlist);
            seenlistButton = (ImageButton) itemView.findViewById(R.id.seenlist);
            blacklistButton = (ImageButton) itemView.findViewById(R.id.blacklist);
            addToListButton = (ImageButton) itemView.findViewById(R.id.add_to_list);

            // The rating number and the rate button open the same dialog, because bindItem shows
            // only one of them at a time.
            rateValueView.setOnClickListener(this);
			rateButton.setOnClickListener(this);
			favoriteButton.setOnClickListener(this);
			watchlistButton.setOnClickListener(this);
            seenlistButton.setOnClickListener(this);
            blacklistButton.setOnClickListener(this);
            addToListButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			int position = getAdapterPosition();
			switch (view.getId()) {
				case R.id.rate:
				case R.id.rateValue: {
					// Fetches the holder currently shown at this position so the dialog gets that
					// row's views; this cast assumes the row is a full row.
					FullViewHolder holder = (FullViewHolder) recyclerView
							.findViewHolderForAdapterPosition(position);
					showVoteDialog(position, holder.watchlistButton, holder.seenlistButton,
							holder.rateButton, holder.rateValueView);
					break;
				}
				case R.id.favorite:
					if (items.get(position).isMyFavorite()) {
						listener.removeFromFavorites(position, view);
					} else {
						listener.addToFavorites(position, view);
					}
					break;
				case R.id.watchlist:
					if (items.get(position).isMyWatchlist()) {
						listener.removeFromWatchlist(position, view);
					} else {
						listener.addToWatchlist(position, view);
					}
					break;
                case R.id.seenlist:
                    if (items.get(position).isMySeenlist()) {
                        listener.removeFromSeenlist(position, view);
                    } else {
                        listener.addToSeenlist(position, view);
                    }
                    break;
                case R.id.blacklist:
                    if (items.get(position).isMyBlacklist()) {
                        listener.removeFromBlacklist(position, view);
                    } else {
                        listener.addToBlacklist(position, view);
                    }
                    break;
                case R.id.add_to_list:
                    listener.addToList(position, view);
                    break;
				// Reached by the row tap registered in BaseViewHolder, since no handled id matches
				// the row view.
				default:
					listener.onItemClick(position);
					break;
			}
		}
	}

    /**
     * Same buttons and tap handling as FullViewHolder, but with no poster view.
     */
    public class TitleOnlyViewHolder extends BaseViewHolder {
        final TextView titleView;
        final TextView valvilixRatingView;
        final TextView imdbRatingView;
        final TextView extraView;
        final TextView rateValueView;
        final ImageButton rateButton;
        final ImageButton favoriteButton;
        final ImageButton watchlistButton;
        final ImageButton seenlistButton;
        final ImageButton blacklistButton;
        final ImageButton addToListButton;

        TitleOnlyViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            valvilixRatingView = (TextView) itemView
                    .findViewById(R.id.ratings_valvilix_rating);
            imdbRatingView = (TextView) itemView
                    .findViewById(R.id.ratings_imdb_rating);
            extraView = (TextView) itemView.findViewById(R.id.extra);
            rateValueView = (TextView) itemView.findViewById(R.id.rateValue);
            rateButton = (ImageButton) itemView.findViewById(R.id.rate);
            favoriteButton = (ImageButton) itemView.findViewById(R.id.favorite);
            watchlistButton = (ImageButton) itemView
                    .findViewById(R.id.watchlist);
            seenlistButton = (ImageButton) itemView.findViewById(R.id.seenlist);
            blacklistButton = (ImageButton) itemView.findViewById(R.id.blacklist);
            addToListButton = (ImageButton) itemView.findViewById(R.id.add_to_list);

            rateValueView.setOnClickListener(this);
            rateButton.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
            watchlistButton.setOnClickListener(this);
            seenlistButton.setOnClickListener(this);
            blacklistButton.setOnClickListener(this);
            addToListButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            switch (view.getId()) {
                case R.id.rate:
                case R.id.rateValue: {
                    // Same lookup as in the full holder; the cast assumes the row at this position
                    // is a title-only row.
                    TitleOnlyViewHolder holder = (TitleOnlyViewHolder) recyclerView
                            .findViewHolderForAdapterPosition(position);
                    showVoteDialog(position, holder.watchlistButton, holder.seenlistButton,
                            holder.rateButton, holder.rateValueView);
                    break;
                }
                case R.id.favorite:
                    if (items.get(position).isMyFavorite()) {
                        listener.removeFromFavorites(position, view);
                    } else {
                        listener.addToFavorites(position, view);
                    }
                    break;
                case R.id.watchlist:
                    if (items.get(position).isMyWatchlist()) {
                        listener.removeFromWatchlist(position, view);
                    } else {
                        listener.addToWatchlist(position, view);
                    }
                    break;
                case R.id.seenlist:
                    if (items.get(position).isMySeenlist()) {
                        listener.removeFromSeenlist(position, view);
                    } else {
                        listener.addToSeenlist(position, view);
                    }
                    break;
                case R.id.blacklist:
                    if (items.get(position).isMyBlacklist()) {
                        listener.removeFromBlacklist(position, view);
                    } else {
                        listener.addToBlacklist(position, view);
                    }
                    break;
                case R.id.add_to_list:
                    listener.addToList(position, view);
                    break;
                default:
                    listener.onItemClick(position);
                    break;
            }
        }
    }

	/**
	 * Has no buttons, so the only action is the row tap inherited from BaseViewHolder.
	 */
	public class CardViewHolder extends BaseViewHolder {
		TextView titleView, ratingView;
		PosterTitle posterView;

		CardViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.title);
			ratingView = (TextView) itemView.findViewById(R.id.rating);
			posterView = (PosterTitle) itemView.findViewById(R.id.image);
		}
	}

	/**
	 * Uses the title's own id as the stable item id for each position.
	 */
	@Override
	public long getItemIdAt(int position) {
		return items.get(position).getId();
	}

	/**
	 * Fills whichever holder type was built for this row. The poster url and translation suffix
	 * are worked out once, before branching on the holder type.
	 */
	@Override
	public void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
		TitleSummary title = items.get(position);
		// Stays null when posterSize is null; otherwise ImageUrls builds it from the two poster
		// fields.
		String url = posterSize != null
				? ImageUrls.getImageUrl(posterSize, title.getPosterTmdb(), title.getPosterValvilix())
				: null;
		// When a title has a translation and is also subtitles-only, the later check wins and the
		// subtitles suffix is shown. With the preference off, both suffixes are empty, so nothing
		// is appended.
		String translationInfo = "";
        if (title.hasUkrTranslation()) {
			translationInfo = audioSuffix;
        }
        if (title.isOnlySubtitles()) {
            translationInfo = subtitlesSuffix;
        }
		if (viewHolder instanceof FullViewHolder) {
			FullViewHolder holder = (FullViewHolder) viewHolder;
			holder.titleView.setText(title.getDisplayTitle());
			holder.valvilixRatingView.setText(
                    Formatter.formatRating(title.getRating()));
			holder.imdbRatingView.setText(
                    Formatter.formatRating(title.getImdbRating()));
			// A rating of 0 counts as no vote and shows the rate button. Any other value, such as
			// 7, shows "7" in place of the button.
			if (showRate) {
				if (title.getMyRating() != 0) {
					holder.rateButton.setVisibility(View.GONE);
					holder.rateValueView
							.setText(String.valueOf(title.getMyRating()));
					holder.rateValueView.setVisibility(View.VISIBLE);
				} else {
					holder.rateValueView.setVisibility(View.GONE);
					holder.rateButton.setVisibility(View.VISIBLE);
				}
			} else {
				holder.rateValueView.setVisibility(View.GONE);
				holder.rateButton.setVisibility(View.GONE);
			}

			// list modes: 16 jobs, 6/7/8 gross UA/US/world, 30 seen episodes
			if (listMode == 16) {
				holder.extraView.setText(
                        Formatter.formatJobs(context, title.getJobs(), jobs,
                        title.getCharacter(), title.getEpisodes()) + translationInfo);
			} else if (listMode == 6) {
				holder.extraView.setText(
                        context.getString(R.string.label_gross_ua_short) + ": " +
                        Formatter.formatMoney(title.getGrossUaUsd()) +
                                translationInfo);
			} else if (listMode == 7) {
				holder.extraView.setText(
                        context.getString(R.string.label_gross_us_short)  + ": " +
                        Formatter.formatMoney(title.getGrossUs()) + translationInfo);
			} else if (listMode == 8) {
				holder.extraView.setText(
                        context.getString(R.string.label_gross_world_short) + ": " +
                        Formatter.formatMoney(title.getGross()) + translationInfo);
			} else if (listMode == 30) {
				holder.extraView.setText(String
                        .format(Locale.getDefault(),
                        context.getString(R.string.episodes_watched),
						title.getMyEpisodes(), title.getEpisodes()) + translationInfo);
            } else {
				holder.extraView.setText(
						Formatter.formatReleased(title.getReleasedEn(),
                                title.getReleasedUa(), context) + translationInfo);
			}

			// The selected state mirrors the flag so the button drawable can show membership. With
			// the preference off, the button is removed from layout.
			if (showFavorite) {
				if (title.isMyFavorite()) {
					holder.favoriteButton.setSelected(true);
				} else {
					holder.favoriteButton.setSelected(false);
				}
			} else {
				holder.favoriteButton.setVisibility(View.GONE);
			}
			if (showWatchlist) {
				if (title.isMyWatchlist()) {
					holder.watchlistButton.setSelected(true);
				} else {
					holder.watchlistButton.setSelected(false);
				}
			} else {
				holder.watchlistButton.setVisibility(View.GONE);
			}
            // Made visible explicitly when the preference is on, then selected to match the flag.
            if (showSeenlist) {
                holder.seenlistButton.setVisibility(View.VISIBLE);
                if (title.isMySeenlist()) {
                    holder.seenlistButton.setSelected(true);
                } else {
                    holder.seenlistButton.setSelected(false);
                }
            }
            if (showBlacklist) {
                holder.blacklistButton.setVisibility(View.VISIBLE);
                if (title.isMyBlacklist()) {
                    holder.blacklistButton.setSelected(true);
                } else {
                    holder.blacklistButton.setSelected(false);
                }
            }
            // The add-to-list button has no selected state; it is only removed when its preference
            // is off.
            if (!showList) {
                holder.addToListButton.setVisibility(View.GONE);
            }
            // With no poster size, the method returns here and the poster view is left unchanged.
            if (posterSize == null) {
                return;
            }
            // Picasso shows the placeholder while loading; without a url, the placeholder is set
            // directly.
            if (url != null) {
				Picasso.with(context).load(url).placeholder(R.drawable.placeholder_poster_title)
						.into(holder.posterView);
			} else {
				holder.posterView.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_poster_title));
            }
        } else if (viewHolder instanceof TitleOnlyViewHolder) {
            TitleOnlyViewHolder holder = (TitleOnlyViewHolder) viewHolder;
            holder.titleView.setText(title.getDisplayTitle());
            holder.valvilixRatingView.setText(
                    Formatter.formatRating(title.getRating()));
            holder.imdbRatingView.setText(
                    Formatter.formatRating(title.getImdbRating()));
            if (showRate) {
                if (title.getMyRating() != 0) {
                    holder.rateButton.setVisibility(View.GONE);
                    holder.rateValueView
                            .setText(String.valueOf(title.getMyRating()));
                    holder.rateValueView.setVisibility(View.VISIBLE);
                } else {
                    holder.rateValueView.setVisibility(View.GONE);
                    holder.rateButton.setVisibility(View.VISIBLE);
                }
            } else {
                holder.rateValueView.setVisibility(View.GONE);
                holder.rateButton.setVisibility(View.GONE);
            }

            if (listMode == 16) {
                holder.extraView.setText(Formatter.formatJobs(context,
                        title.getJobs(), jobs,
                        title.getCharacter(), title.getEpisodes())
                        + translationInfo);
            } else if (listMode == 6) {
                holder.extraView.setText(
                        context.getString(R.string.label_gross_ua_short) + ": " +
                        Formatter.formatMoney(title.getGrossUaUsd()) +
                                translationInfo);
            } else if (listMode == 7) {
                holder.extraView.setText(
                        context.getString(R.string.label_gross_us_short) + ": " +
                        Formatter.formatMoney(title.getGrossUs()) + translationInfo);
            } else if (listMode == 8) {
                holder.extraView.setText(
                        context.getString(R.string.label_gross_world_short) + ": " +
                        Formatter.formatMoney(title.getGross()) + translationInfo);
            } else if (listMode == 30) {
                holder.extraView.setText(String
                        .format(Locale.getDefault(),
                                context.getString(R.string.episodes_watched),
                                title.getMyEpisodes(), title.getEpisodes()) + translationInfo);
            } else {
                holder.extraView.setText(
                        Formatter.formatReleased(title.getReleasedEn(), title.getReleasedUa(), context)
                                + translationInfo);
            }

            if (showFavorite) {
                if (title.isMyFavorite()) {
                    holder.favoriteButton.setSelected(true);
                } else {
                    holder.favoriteButton.setSelected(false);
                }
            } else {
                holder.favoriteButton.setVisibility(View.GONE);
            }
            if (showWatchlist) {
                if (title.isMyWatchlist()) {
                    holder.watchlistButton.setSelected(true);
                } else {
                    holder.watchlistButton.setSelected(false);
                }
            } else {
                holder.watchlistButton.setVisibility(View.GONE);
            }
            if (showSeenlist) {
                holder.seenlistButton.setVisibility(View.VISIBLE);
                if (title.isMySeenlist()) {
                    holder.seenlistButton.setSelected(true);
                } else {
                    holder.seenlistButton.setSelected(false);
                }
            }
            if (showBlacklist) {
                holder.blacklistButton.setVisibility(View.VISIBLE);
                if (title.isMyBlacklist()) {
                    holder.blacklistButton.setSelected(true);
                } else {
                    holder.blacklistButton.setSelected(false);
                }
            }
            if (!showList) {
                holder.addToListButton.setVisibility(View.GONE);
            }
        } else if (viewHolder instanceof GridViewHolder) {
            GridViewHolder holder = (GridViewHolder) viewHolder;
			holder.titleView.setText(title.getDisplayTitle());
            if (posterSize == null) {
                return;
            }
            if (url != null) {
				Picasso.with(context).load(url).placeholder(R.drawable.placeholder_poster_title)
                        .into(holder.posterView);
            } else {
				holder.posterView.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.placeholder_poster_title));
            }
		} else if (viewHolder instanceof CardViewHolder) {
			CardViewHolder holder = (CardViewHolder) viewHolder;
			holder.titleView.setText(title.getDisplayTitle());
			holder.ratingView.setText(
                    Formatter.formatRating(title.getRating()));
			if (url != null) {
				Picasso.with(context).load(url).placeholder(R.drawable.placeholder_poster_title)
						.into(holder.posterView);
			} else {
				holder.posterView.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.placeholder_poster_title));
			}
		}
	}

	/**
	 * Nothing is notified here, so rows that are already laid out keep their current holders until
	 * the adapter is refreshed.
	 */
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
}
