/*
 * Shows one film or series: it reads a slug from the launching intent, loads a TitleDetails
 * through a LoaderManager loader, then fills the collapsing header, rating blocks, lists and
 * detail rows from that one object. User actions (rate, follow, watchlist, seenlist, blacklist,
 * favorite) go through an authenticated Retrofit ApiService. Each success updates the held
 * titleData and the tapped button's selected state, and that selected state decides the next tap's
 * direction. titleData is null until the first delivery and is never replaced, so most handlers
 * need the load to have finished. onCreate must build every adapter before loadTitle starts the
 * loader, and the options menu may be created before or after the data arrives.
 */
package ua.com.valvilix.ui;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.Group;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.com.valvilix.R;
import ua.com.valvilix.adapters.FriendsAdapter;
import ua.com.valvilix.adapters.GenreAdapter;
import ua.com.valvilix.adapters.HorizontalImageAdapter;
import ua.com.valvilix.adapters.HorizontalYoutubeAdapter;
import ua.com.valvilix.adapters.MiniPostAdapter;
import ua.com.valvilix.adapters.PersonAdapter;
import ua.com.valvilix.adapters.ReleaseListAdapter;
import ua.com.valvilix.adapters.SimpleListAdapter;
import ua.com.valvilix.adapters.TextListAdapter;
import ua.com.valvilix.adapters.TitleAdapter;
import ua.com.valvilix.dialog.AddToListDialogFragment;
import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.api.ApiService;
import ua.com.valvilix.loaders.TitleLoader;
import ua.com.valvilix.model.CastMember;
import ua.com.valvilix.model.IdentifiedTitle;
import ua.com.valvilix.model.SlugRef;
import ua.com.valvilix.model.TitleDetails;
import ua.com.valvilix.model.TitleSlug;
import ua.com.valvilix.model.TitleSummary;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.ErrorHandler;
import ua.com.valvilix.util.Formatter;
import ua.com.valvilix.util.ImageUrls;
import ua.com.valvilix.util.Navigator;
import ua.com.valvilix.util.Prefs;
import ua.com.valvilix.util.RatingColors;
import ua.com.valvilix.util.ThemeHelper;

/**
 * Acts as the single listener for every adapter, the add-to-list dialog and the poster, so list
 * cells and dialog toggles all funnel into methods of this activity. Many public methods here take
 * only a View, the shape required of handlers named in a layout's onClick attribute.
 */
public class TitleDetailActivity extends android.support.v7.app.AppCompatActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener, PersonAdapter.PersonClickListener, GenreAdapter.GenreListener, HorizontalImageAdapter.OnImageClickListener, MiniPostAdapter.OnPostClickListener, ReleaseListAdapter.ReleaseClickListener, SimpleListAdapter.SimpleItemListener, TitleAdapter.OnTitleClickListener, HorizontalYoutubeAdapter.VideoClickListener, AddToListDialogFragment.ItemStatusListener {
    /**
     * Holds the inflated menu so its IMDb and TMDb items can be hidden once the title is known;
     * null until the menu is inflated.
     */
    private Menu optionsMenu;
    /**
     * Text shown in the toolbar when it is fully collapsed, and passed as "extra.title" to the
     * cast, lists, reviews and related-titles screens. It starts empty, takes the intent's
     * "extra.title" in loadTitle and is replaced by the chosen name in onTitleLoaded. Starting
     * from an empty string means setTitle and putExtra always receive a string.
     */
    private String titleText = "";
    /**
     * Created in onCreate; every follow, list, favorite and rating request goes through it, so it
     * must exist before any click handler runs.
     */
    private ApiService apiService;
    @BindView(R.id.btnCreateReview) Button mAddReviewButton;
    @BindView(R.id.list) ImageButton mAddToList;
    @BindView(R.id.backdrop) ImageView mBackdrop;
    @BindView(R.id.bar_rating_bar1) View mBarRatingBar1;
    @BindView(R.id.bar_rating_bar10) View mBarRatingBar10;
    @BindView(R.id.bar_rating_bar2) View mBarRatingBar2;
    @BindView(R.id.bar_rating_bar3) View mBarRatingBar3;
    @BindView(R.id.bar_rating_bar4) View mBarRatingBar4;
    @BindView(R.id.bar_rating_bar5) View mBarRatingBar5;
    @BindView(R.id.bar_rating_bar6) View mBarRatingBar6;
    @BindView(R.id.bar_rating_bar7) View mBarRatingBar7;
    @BindView(R.id.bar_rating_bar8) View mBarRatingBar8;
    @BindView(R.id.bar_rating_bar9) View mBarRatingBar9;
    @BindView(R.id.bar_rating_box) LinearLayout mBarRatingBox;
    @BindView(R.id.bar_rating_votes1) TextView mBarRatingVotes1;
    @BindView(R.id.bar_rating_votes10) TextView mBarRatingVotes10;
    @BindView(R.id.bar_rating_votes2) TextView mBarRatingVotes2;
    @BindView(R.id.bar_rating_votes3) TextView mBarRatingVotes3;
    @BindView(R.id.bar_rating_votes4) TextView mBarRatingVotes4;
    @BindView(R.id.bar_rating_votes5) TextView mBarRatingVotes5;
    @BindView(R.id.bar_rating_votes6) TextView mBarRatingVotes6;
    @BindView(R.id.bar_rating_votes7) TextView mBarRatingVotes7;
    @BindView(R.id.bar_rating_votes8) TextView mBarRatingVotes8;
    @BindView(R.id.bar_rating_votes9) TextView mBarRatingVotes9;
    @BindView(R.id.blacklist) ImageButton mBlacklistButton;
    @BindView(R.id.budget) TextView mBudget;
    @BindView(R.id.budget_label) TextView mBudgetLabel;
    @BindView(R.id.cast_block) LinearLayout mCastBlock;
    @BindView(R.id.castRecyclerView) RecyclerView mCastRecyclerView;
    @BindView(R.id.toolbar_layout) CollapsingToolbarLayout mCollapsingToolbarLayout;
    @BindView(R.id.collection_movies_block) LinearLayout mCollectionBlock;
    @BindView(R.id.collectionMoviesRecyclerView) RecyclerView mCollectionRecyclerView;
    @BindView(R.id.companies) TextView mCompanies;
    @BindView(R.id.companies_label) TextView mCompaniesLabel;
    @BindView(R.id.countries) TextView mCountries;
    @BindView(R.id.directors_label) TextView mDirectorsLabel;
    @BindView(R.id.directorsRecyclerView) RecyclerView mDirectorsRecyclerView;
    @BindView(R.id.facts_block) LinearLayout mFactsBlock;
    @BindView(R.id.factsRecyclerView) RecyclerView mFactsRecyclerView;
    @BindView(R.id.favorite) ImageButton mFavorite;
    @BindView(R.id.btn_follow) Button mFollowButton;
    @BindView(R.id.friendsRating) RecyclerView mFriendsRating;
    @BindView(R.id.genres_label) TextView mGenresLabel;
    @BindView(R.id.genresRecyclerView) RecyclerView mGenresRecyclerView;
    @BindView(R.id.textview_movie_genres) TextView mGenresTextView;
    @BindView(R.id.gross_ua) TextView mGrossUa;
    @BindView(R.id.gross_ua_label) TextView mGrossUaLabel;
    @BindView(R.id.gross_us) TextView mGrossUs;
    @BindView(R.id.gross_us_label) TextView mGrossUsLabel;
    @BindView(R.id.gross_world) TextView mGrossWorld;
    @BindView(R.id.gross_world_label) TextView mGrossWorldLabel;
    @BindView(R.id.ratings_metacritic_icon) TextView mIconMetacritic;
    @BindView(R.id.ratings_tomato_critic_icon) ImageView mIconRt;
    @BindView(R.id.ratings_tomato_user_icon) ImageView mIconRtUser;
    @BindView(R.id.images_block) LinearLayout mImagesBlock;
    @BindView(R.id.imagesRecyclerView) RecyclerView mImagesRecyclerView;
    @BindView(R.id.ratings_imdb_wrapper) Group mImdbLayout;
    @BindView(R.id.ratings_imdb_rating) TextView mImdb_Rating;
    @BindView(R.id.ratings_imdb_votes) TextView mImdb_Votes;
    @BindView(R.id.keywords_label) TextView mKeywordsLabel;
    @BindView(R.id.keywordsRecyclerView) RecyclerView mKeywordsRecyclerView;
    @BindView(R.id.icon_valvilix) ImageView mValvilix_Icon;
    @BindView(R.id.ratings_valvilix_rating) TextView mValvilix_Rating;
    @BindView(R.id.ratings_valvilix_votes) TextView mValvilix_Votes;
    @BindView(R.id.lessDetailsButton) Button mLessDetailsButton;
    @BindView(R.id.listTextView1) Button mListTextView1;
    @BindView(R.id.listTextView2) Button mListTextView2;
    @BindView(R.id.listTextView3) Button mListTextView3;
    @BindView(R.id.lists_block) LinearLayout mListsBlock;
    @BindView(R.id.ratings_metacritic_wrapper) Group mMetaLayout;
    @BindView(R.id.ratings_metacritic_rating) TextView mMeta_Rating;
    @BindView(R.id.moreDetails) LinearLayout mMoreDetails;
    @BindView(R.id.moreDetailsButton) Button mMoreDetailsButton;
    @BindView(R.id.networks) TextView mNetworks;
    @BindView(R.id.networks_label) TextView mNetworksLabel;
    @BindView(R.id.review_no_reviews_yet) TextView mNoReviewsYet;
    @BindView(R.id.original_title) TextView mOriginalTitle;
    @BindView(R.id.plot) TextView mPlot;
    @BindView(R.id.poster) ImageView mPoster;
    @BindView(R.id.posts_label) TextView mPostsLabel;
    @BindView(R.id.postsRecyclerView) RecyclerView mPostsRecyclerView;
    @BindView(R.id.progressBarEpisodes) ProgressBar mProgressBarEpisodes;
    @BindView(R.id.rate) ImageButton mRate;
    @BindView(R.id.rate_box) LinearLayout mRateBox;
    @BindView(R.id.rateValue) TextView mRateValue;
    @BindView(R.id.rating_age) TextView mRatingAge;
    @BindView(R.id.rating_age_label) TextView mRatingAgeLabel;
    @BindView(R.id.textview_movie_rating_age) TextView mRatingAgeTextView;
    @BindView(R.id.rating_mpaa) TextView mRatingMpaa;
    @BindView(R.id.rating_mpaa_label) TextView mRatingMpaaLabel;
    @BindView(R.id.ratings_tomato_critic_votes) TextView mRatingsTomatoCriticVotes;
    @BindView(R.id.ratings_tomato_user_votes) TextView mRatingsTomatoUserVotes;
    @BindView(R.id.recommended_movies_block) LinearLayout mRecommendationsBlock;
    @BindView(R.id.recommendedMoviesRecyclerView) RecyclerView mRecommendationsRecyclerView;
    @BindView(R.id.releaseDatesRecyclerView) RecyclerView mReleasesRecyclerView;
    @BindView(R.id.hasSpoilers) TextView mReviewHasSpoilers;
    @BindView(R.id.review_author_date) TextView mReviewsAuthorDate;
    @BindView(R.id.review_content) TextView mReviewsContent;
    @BindView(R.id.review_rating) TextView mReviewsRating;
    @BindView(R.id.review_rating_suffix) TextView mReviewsRatingSuffix;
    @BindView(R.id.review_title) TextView mReviewsTitle;
    @BindView(R.id.runtime) TextView mRuntime;
    @BindView(R.id.runtime_label) TextView mRuntimeLabel;
    @BindView(R.id.btn_all_episodes) Button mSeasons;
    @BindView(R.id.seenlist) ImageButton mSeenlistButton;
    @BindView(R.id.textview_movie_details) TextView mSubtitleTextView;
    @BindView(R.id.textview_tagline) TextView mTextviewTagline;
    @BindView(R.id.textview_movie_title) TextView mTitleTextView;
    @BindView(R.id.ratings_tomato_critic_wrapper) Group mTomatoLayout;
    @BindView(R.id.ratings_tomato_user_wrapper) Group mTomatoUserLayout;
    @BindView(R.id.ratings_tomato_critic_rating) TextView mTomato_Meter;
    @BindView(R.id.ratings_tomato_user_rating) TextView mTomato_User_Meter;
    @BindView(R.id.trailer_button) Button mTrailerButtom;
    @BindView(R.id.videos_block) LinearLayout mVideosBlock;
    @BindView(R.id.watchedPercentage) TextView mWatchedPercentage;
    @BindView(R.id.watchlist) ImageButton mWatchlist;
    @BindView(R.id.writers_label) TextView mWritersLabel;
    @BindView(R.id.writersRecyclerView) RecyclerView mWritersRecyclerView;
    @BindView(R.id.videosRecyclerView) RecyclerView mYoutubeRecyclerView;
    /**
     * These adapters are created empty in onCreate and only filled in onTitleLoaded.
     * collectionAdapter is the exception: it is created in onTitleLoaded and stays null when the
     * title has no collection movies.
     */
    private GenreAdapter genresAdapter;
    private GenreAdapter keywordsAdapter;
    private HorizontalImageAdapter imagesAdapter;
    private HorizontalYoutubeAdapter youtubeAdapter;
    private PersonAdapter castAdapter;
    private ReleaseListAdapter releasesAdapter;
    private SimpleListAdapter directorsAdapter;
    private SimpleListAdapter writersAdapter;
    private TitleAdapter collectionAdapter;
    private TitleAdapter recommendationsAdapter;
    /**
     * The loaded title. Null until the loader delivers, and onTitleLoaded uses that null as a
     * once-only guard. loadImages, openPoster, openBackdrop, openTrailer and onOptionsItemSelected
     * check it first. The other handlers read it directly, so they need the load to have
     * completed.
     */
    private TitleDetails titleData;

    /**
     * Shows the critic meter only when it is nonzero; the icon depends on both the meter and the
     * vote count. Past the early returns, the count is written exactly when there are at least 5
     * votes: for getType() 2 the return has already excluded fewer, and otherwise the test checks
     * it. Example: a title of another type with meter 80 and 3 votes shows " 80%" but no count.
     */
    private void showTomatoMeter(int tomato_meter, int tomato_votes) {
        if (tomato_meter == 0) return;
        // getType() == 2 is the same value that picks the /tv/ TMDb path in
        // onOptionsItemSelected. In that mode a critic meter with fewer than 5 votes is not shown
        // at all.
        if ((titleData.getType() == 2) && (tomato_votes < 5)) return;

        mTomatoLayout.setVisibility(View.VISIBLE);
        mIconRt.setImageResource(RatingColors.criticsRatingIcon(tomato_meter, tomato_votes));
        mTomato_Meter.setText(" " + tomato_meter + "%");
        if (tomato_votes >= 5 || (titleData.getType() == 2)) {
            // Locale.FRANCE groups thousands with a space-like separator instead of a comma, so
            // 12345 reads as "12 345". Every grouped vote count on this screen uses the same
            // format.
            mRatingsTomatoCriticVotes.setText(String.format(Locale.FRANCE, "%,d", tomato_votes));
        }
    }

    /**
     * Works like the critic meter: a zero meter keeps the group hidden and the icon depends on the
     * meter alone. The count appears only above 1, so a single vote shows the percentage with no
     * count.
     */
    private void showTomatoUserMeter(int tomato_user_meter, int tomato_user_rating, int tomato_user_votes) {
        if (tomato_user_meter == 0) return;

        mTomatoUserLayout.setVisibility(View.VISIBLE);
        mIconRtUser.setImageResource(RatingColors.userRatingIcon(tomato_user_meter));
        mTomato_User_Meter.setText(" " + tomato_user_meter + "%");
        if (tomato_user_votes > 1) {
            mRatingsTomatoUserVotes.setText(String.format(Locale.FRANCE, "%,d", tomato_user_votes));
        }
    }

    /**
     * Gives the five Rotten Tomatoes values to the critic and audience groups. Each group decides
     * its own visibility, so one can show while the other stays hidden.
     */
    private void showTomatoRatings(int tomato_meter, int tomato_votes, int tomato_user_meter, int tomato_user_rating, int tomato_user_votes) {
        showTomatoMeter(tomato_meter, tomato_votes);
        showTomatoUserMeter(tomato_user_meter, tomato_user_rating, tomato_user_votes);
    }

    /**
     * Converts dp to pixels through dpToPx before applying the height. The cast needs the view's
     * parent to be a LinearLayout; params of any other type throw ClassCastException. Example: 26
     * dp at density 2.0 gives 52 px.
     */
    private void setViewHeight(View view, int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height = dpToPx(height);
        view.setLayoutParams(params);
    }

    /**
     * A null or empty text hides the label and the value together. A non-empty text is set but
     * visibility is not touched, so the pair shows only if the layout left it visible.
     */
    private void setTextOrHide(TextView label, TextView value, String text) {
        if ((text == null) || text.isEmpty()) {
            label.setVisibility(View.GONE);
            value.setVisibility(View.GONE);
        } else {
            value.setText(text);
        }
    }

    /**
     * Zero votes keep the IMDb group hidden, whatever the rating. Otherwise the rating goes
     * through Formatter.formatRating and the count gets French grouping, e.g. 250000 as "250 000".
     */
    private void showImdbRating(int rating, int votes) {
        if (votes == 0) return;

        mImdbLayout.setVisibility(View.VISIBLE);
        mImdb_Rating.setText(Formatter.formatRating(rating));
        mImdb_Votes.setText(String.format(Locale.FRANCE, "%,d", votes));
    }

    /**
     * Unlike the other rating blocks, this one always makes its icon visible, even with no votes.
     * Zero votes show the "no rating yet" string and an empty rating. It is called again by
     * rateTitle and removeRating to redraw the values they recalculate locally.
     */
    private void showValvilixRating(int rating, int votes) {
        mValvilix_Icon.setVisibility(View.VISIBLE);
        if (votes == 0) {
            mValvilix_Votes.setText(R.string.no_rating_yet);
            mValvilix_Rating.setText("");
        } else {
            mValvilix_Rating.setText(Formatter.formatRating(rating));
            // Only counts above 1000 are grouped: 1000 reads "1000" and 1001 reads "1 001".
            if (votes > 1000) {
                mValvilix_Votes.setText(String.format(Locale.FRANCE, "%,d", votes));
            } else {
                mValvilix_Votes.setText(String.valueOf(votes));
            }
        }
    }

    /**
     * Opens the person screen with slug, id and a name chosen by Formatter.preferNonEmpty from
     * getNameEn() and getNameUk(). onPersonClick and the CastMember onItemClick share it.
     */
    private void openPerson(CastMember person) {
        Intent intent = new Intent(this, PersonDetailActivity.class);
        intent.putExtra("extra.slug", person.getSlug());
        intent.putExtra("extra.title", Formatter.preferNonEmpty(person.getNameEn(), person.getNameUk()));
        intent.putExtra("extra.id", person.getId());
        startActivity(intent);
    }

    /**
     * A metascore of 0 keeps the group hidden. The score is written both as the rating text and
     * inside the icon, and RatingColors.metascoreColor picks the icon's background color resource
     * from the score.
     */
    private void showMetacriticRating(int metacritic) {
        if (metacritic == 0) return;

        mMetaLayout.setVisibility(View.VISIBLE);
        mMeta_Rating.setText(String.valueOf(metacritic));
        mIconMetacritic.setText(String.valueOf(metacritic));
        mIconMetacritic.setBackgroundColor(getResources().getColor(RatingColors.metascoreColor(metacritic)));
    }

    /**
     * Takes the slug from "extra.slug" when present. Otherwise it uses the intent's data URI,
     * taking the path segment after "titles", so a link to a title page also opens this screen.
     */
    private void loadTitle() {
        String slug = null;
        Intent intent = getIntent();

        if (intent.hasExtra("extra.slug")) {
            slug = intent.getStringExtra("extra.slug");
        } else {
            Uri data = intent.getData();
            if (data != null) {
                slug = Formatter.getPathSegmentAfter(data, "titles");
            }
        }

        // With no slug from either source, no loader starts and the screen keeps its unfilled
        // layout.
        if (slug == null) return;

        // A passed "extra.title" is shown at once, so the toolbar has text before the data
        // arrives.
        if (intent.hasExtra("extra.title")) {
            titleText = intent.getStringExtra("extra.title");
            setTitle(titleText);
        }

        // The slug reaches onCreateLoader in the args Bundle under "slug". initLoader with id 3
        // reuses an existing loader with that id instead of creating a new one, which lets a
        // loaded result be delivered again after a configuration change.
        LoaderManager loaderManager = getLoaderManager();
        Bundle args = new Bundle();
        args.putString("slug", slug);
        loaderManager.initLoader(3, args, this);

    }

    private void showSeasons() {
        // getNumberOfSeasons() is the season count. Zero leaves the seasons button,
        // the watched progress and the follow button all hidden.
        if (titleData.getNumberOfSeasons() == 0) return;

        // The progress bar and the percentage text both use getMyWatchedPercent(), so they show
        // the same value.
        mProgressBarEpisodes.setVisibility(View.VISIBLE);
        mProgressBarEpisodes.setProgress(titleData.getMyWatchedPercent());
        mWatchedPercentage.setText(String.format(getString(R.string.all_episodes_watched_percentage), titleData.getMyWatchedPercent()));
        mWatchedPercentage.setVisibility(View.VISIBLE);

        // The first plural is chosen by getNumberOfSeasons() and the second by
        // getNumberOfEpisodes(). Both are formatted into all_episodes_numbered in that order.
        mSeasons.setText(String.format(getString(R.string.all_episodes_numbered), getResources().getQuantityString(R.plurals.seasons, titleData.getNumberOfSeasons(), titleData.getNumberOfSeasons()), getResources().getQuantityString(R.plurals.episodes, titleData.getNumberOfEpisodes(), titleData.getNumberOfEpisodes())));
        mSeasons.setVisibility(View.VISIBLE);
        // The listener reads titleData at tap time and passes the season count and slug to the
        // seasons screen.
        mSeasons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TitleDetailActivity.this, SeasonsActivity.class);
                intent.putExtra("extra.seasons", titleData.getNumberOfSeasons());
                intent.putExtra("extra.slug", titleData.getSlug());
                startActivity(intent);
            }
        });

        // The follow button's selected state mirrors isMyFollow(), and followClick reads that
        // state to choose between follow and unfollow. The following label is set only for a title
        // already followed; otherwise the layout's text stays.
        mFollowButton.setVisibility(View.VISIBLE);
        mFollowButton.setSelected(titleData.isMyFollow());
        if (titleData.isMyFollow()) {
            mFollowButton.setText(R.string.following_label);
        }
    }

    /**
     * Fills up to three list buttons from getLists(); a null or empty result leaves the whole
     * block hidden. Each listener re-reads the list at tap time and parses the id with
     * Integer.valueOf, so a non-numeric id throws NumberFormatException when tapped.
     */
    private void showLists() {
        if ((titleData.getLists() == null) || titleData.getLists().isEmpty()) return;

        mListTextView1.setVisibility(View.VISIBLE);
        mListsBlock.setVisibility(View.VISIBLE);
        mListTextView1.setText(titleData.getLists().get(0).getTitle());
        mListTextView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openList(TitleDetailActivity.this, Integer.valueOf(titleData.getLists().get(0).getId()), titleData.getLists().get(0).getTitle());
            }
        });

        // The try ends at the first missing index. With two lists, get(1) succeeds and the second
        // button shows, then get(2) throws before the third button changes, so it stays hidden.
        // With one list, get(1) throws and neither extra button changes. More than three lists
        // show only the first three.
        try {
            mListTextView2.setText(titleData.getLists().get(1).getTitle());
            mListTextView2.setVisibility(View.VISIBLE);
            mListTextView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.openList(TitleDetailActivity.this, Integer.valueOf(titleData.getLists().get(1).getId()), titleData.getLists().get(1).getTitle());
                }
            });
            mListTextView3.setText(titleData.getLists().get(2).getTitle());
            mListTextView3.setVisibility(View.VISIBLE);
            mListTextView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.openList(TitleDetailActivity.this, Integer.valueOf(titleData.getLists().get(2).getId()), titleData.getLists().get(2).getTitle());
                }
            });
        } catch (IndexOutOfBoundsException ignored) {
        }
    }

    /**
     * The backdrop URL is built from the TMDb backdrop path at size index 4 from
     * ImageUrls.getBackdropSize. When that gives null and a trailer is set, the trailer's YouTube
     * thumbnail is used instead. An empty or null result loads nothing. Otherwise Picasso fit()
     * and centerCrop() scale the image to the view's bounds.
     */
    private void loadImages() {
        if (titleData == null) return;

        String image = ImageUrls.buildTmdbUrl(ImageUrls.getBackdropSize(this, 4), titleData.getBackdropTmdb());

        if ((image == null) && (titleData.getTrailer() != null) && !titleData.getTrailer().isEmpty()) {
            image = Formatter.youtubeThumbUrl(titleData.getTrailer());
        }

        if ((image != null) && !image.isEmpty()) {
            com.squareup.picasso.Picasso.with(this).load(image).fit().centerCrop().into(mBackdrop);
        }

        // The trailer button shows whenever a trailer is set, whichever source the backdrop came
        // from.
        if ((titleData.getTrailer() != null) && !titleData.getTrailer().isEmpty()) {
            mTrailerButtom.setVisibility(View.VISIBLE);
        }

        // The poster URL comes from ImageUrls.getImageUrl with the TMDb and Valvilix poster values
        // at size index 1; openPoster makes the same call at size index 2. Registering this
        // activity as the listener sends poster taps through onClick to openPoster.
        com.squareup.picasso.Picasso.with(this).load(ImageUrls.getImageUrl(ImageUrls.getPosterSize(this, 1), titleData.getPosterTmdb(), titleData.getPosterValvilix())).fit().centerCrop().into(mPoster);
        mPoster.setOnClickListener(this);
    }

    /**
     * visibility and textView pick the single view changed at the end. With a preview, that view
     * is the spoiler marker, shown only if isSpoilers(). Without one, it is the "no reviews yet"
     * text, made visible.
     */
    private void showReview() {
        int visibility = View.VISIBLE;
        TextView textView = mReviewHasSpoilers;

        if (titleData.getReviewPreview() != null) {
            mReviewsTitle.setVisibility(visibility);
            // A rating of 0 shows the title alone and hides the rating views with INVISIBLE, which
            // keeps their space. Otherwise the title gets a prefix of fifteen spaces, seventeen
            // when the rating is the two-digit 10, which moves its text right by that width.
            if (titleData.getReviewPreview().getRating() == 0) {
                mReviewsTitle.setText(titleData.getReviewPreview().getTitle());
                mReviewsRating.setVisibility(View.INVISIBLE);
                mReviewsRatingSuffix.setVisibility(View.INVISIBLE);
            } else {
                mReviewsRating.setVisibility(visibility);
                mReviewsRatingSuffix.setVisibility(visibility);
                String spaces = "               ";
                if (titleData.getReviewPreview().getRating() == 10) {
                    spaces = spaces + "  ";
                }
                mReviewsRating.setText(String.valueOf(titleData.getReviewPreview().getRating()));
                mReviewsTitle.setText(spaces + titleData.getReviewPreview().getTitle());
            }

            mReviewsContent.setVisibility(visibility);
            mReviewsContent.setText(titleData.getReviewPreview().getBody());

            mReviewsAuthorDate.setVisibility(visibility);
            // Formats the author name and a relative creation time from
            // Formatter.formatRelativeTime into comment_subtitle. getUser() must not be null here.
            mReviewsAuthorDate.setText(String.format(getString(R.string.comment_subtitle), titleData.getReviewPreview().getUser().getName(), Formatter.formatRelativeTime(titleData.getReviewPreview().getCreatedAt())));

            visibility = titleData.getReviewPreview().isSpoilers() ? View.VISIBLE : View.GONE;
            textView = mReviewHasSpoilers;
        } else {
            textView = mNoReviewsYet;
        }

        textView.setVisibility(visibility);
    }

    /**
     * A nonzero getMyReviewId() means the user already has a review, so the create button is
     * removed; zero leaves the button as laid out.
     */
    private void hideAddReviewButton() {
        if (titleData.getMyReviewId() != 0) {
            mAddReviewButton.setVisibility(View.GONE);
        }
    }

    /**
     * Each gross row hides its label and value when the Formatter result is null or empty. The
     * Ukrainian row combines the USD and UAH amounts with getTopGrossUa(); the world and US rows
     * use formatMoney on a single amount.
     */
    private void showGrosses() {
        setTextOrHide(mGrossUaLabel, mGrossUa, Formatter.formatGross(titleData.getGrossUaUsd(), titleData.getGrossUaUah(), titleData.getTopGrossUa(), this));
        setTextOrHide(mGrossWorldLabel, mGrossWorld, Formatter.formatMoney(titleData.getGross()));
        setTextOrHide(mGrossUsLabel, mGrossUs, Formatter.formatMoney(titleData.getGrossUs()));
    }

    private void showRatingBars() {

        // A missing breakdown and a getVotes() below 2 both leave the box GONE, and the division
        // below is never reached.
        if (titleData.getRatingBreakdown() == null) {
            mBarRatingBox.setVisibility(View.GONE);
            return;
        }

        if (titleData.getVotes() < 2) {
            mBarRatingBox.setVisibility(View.GONE);
            return;
        }

        // Each bar is its share of the total as a percentage, plus 1 dp, so a score with no votes
        // still draws a 1 dp bar. Example: 30 of 120 votes gives 30 * 100 / 120 = 25, a 26 dp bar.
        // Multiplying before dividing keeps the percentage when the counts are integers.
        mBarRatingBox.setVisibility(View.VISIBLE);
        int bar1 = Math.round(titleData.getRatingBreakdown().getVotesFor1() * 100 / titleData.getRatingBreakdown().getTotalVotes());
        int bar2 = Math.round(titleData.getRatingBreakdown().getVotesFor2() * 100 / titleData.getRatingBreakdown().getTotalVotes());
        int bar3 = Math.round(titleData.getRatingBreakdown().getVotesFor3() * 100 / titleData.getRatingBreakdown().getTotalVotes());
        int bar4 = Math.round(titleData.getRatingBreakdown().getVotesFor4() * 100 / titleData.getRatingBreakdown().getTotalVotes());
        int bar5 = Math.round(titleData.getRatingBreakdown().getVotesFor5() * 100 / titleData.getRatingBreakdown().getTotalVotes());
        int bar6 = Math.round(titleData.getRatingBreakdown().getVotesFor6() * 100 / titleData.getRatingBreakdown().getTotalVotes());
        int bar7 = Math.round(titleData.getRatingBreakdown().getVotesFor7() * 100 / titleData.getRatingBreakdown().getTotalVotes());
        int bar8 = Math.round(titleData.getRatingBreakdown().getVotesFor8() * 100 / titleData.getRatingBreakdown().getTotalVotes());
        int bar9 = Math.round(titleData.getRatingBreakdown().getVotesFor9() * 100 / titleData.getRatingBreakdown().getTotalVotes());
        int bar10 = Math.round(titleData.getRatingBreakdown().getVotesFor10() * 100 / titleData.getRatingBreakdown().getTotalVotes());

        setViewHeight(mBarRatingBar1, bar1 + 1);
        setViewHeight(mBarRatingBar2, bar2 + 1);
        setViewHeight(mBarRatingBar3, bar3 + 1);
        setViewHeight(mBarRatingBar4, bar4 + 1);
        setViewHeight(mBarRatingBar5, bar5 + 1);
        setViewHeight(mBarRatingBar6, bar6 + 1);
        setViewHeight(mBarRatingBar7, bar7 + 1);
        setViewHeight(mBarRatingBar8, bar8 + 1);
        setViewHeight(mBarRatingBar9, bar9 + 1);
        setViewHeight(mBarRatingBar10, bar10 + 1);

        // The labels under the bars show raw vote counts, not the percentages used for the
        // heights.
        mBarRatingVotes1.setText(String.valueOf(titleData.getRatingBreakdown().getVotesFor1()));
        mBarRatingVotes2.setText(String.valueOf(titleData.getRatingBreakdown().getVotesFor2()));
        mBarRatingVotes3.setText(String.valueOf(titleData.getRatingBreakdown().getVotesFor3()));
        mBarRatingVotes4.setText(String.valueOf(titleData.getRatingBreakdown().getVotesFor4()));
        mBarRatingVotes5.setText(String.valueOf(titleData.getRatingBreakdown().getVotesFor5()));
        mBarRatingVotes6.setText(String.valueOf(titleData.getRatingBreakdown().getVotesFor6()));
        mBarRatingVotes7.setText(String.valueOf(titleData.getRatingBreakdown().getVotesFor7()));
        mBarRatingVotes8.setText(String.valueOf(titleData.getRatingBreakdown().getVotesFor8()));
        mBarRatingVotes9.setText(String.valueOf(titleData.getRatingBreakdown().getVotesFor9()));
        mBarRatingVotes10.setText(String.valueOf(titleData.getRatingBreakdown().getVotesFor10()));
    }

    /**
     * vote_id and vote are parallel resource arrays: the same position gives the label shown and
     * the value sent. The watchlist preference is read on each tap, so a settings change applies
     * without reopening the screen. Dismissing right after the call lets the request finish in the
     * background.
     */
    private void showVoteDialog() {
        final int[] voteIds = getResources().getIntArray(R.array.vote_id);
        // Preselects the entry whose vote_id value equals the current personal rating, as found by
        // Formatter.indexOfValue.
        int selected = Formatter.indexOfValue(voteIds, titleData.getMyRating());

        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.label_vote))
                .setSingleChoiceItems(getResources().getStringArray(R.array.vote), selected, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        int vote = voteIds[which];
                        boolean removeFromWatchlistAfterRate = AuthUtils.isRemoveFromWatchlistAfterRate(getApplicationContext());

                        // 11 is the "remove rating" entry
                        if (vote == 11) {
                            removeRating();
                        } else {
                            rateTitle(vote, removeFromWatchlistAfterRate);
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Called by the add-to-list dialog. The position is not used. The change goes through the same
     * seenlist and unseenlist requests as the button, so the button's selected state follows the
     * server result.
     */
    @Override
    public void onSeenChanged(int position, boolean value) {
        if (value) {
            seenlist(mSeenlistButton);
        } else {
            unseenlist(mSeenlistButton);
        }
    }

    /**
     * Builds the whole screen from one TitleDetails. Only the first non-null delivery is applied;
     * any later delivery returns at once, so a redelivered result never redraws the screen.
     */
    public void onTitleLoaded(Loader<TitleDetails> loader, TitleDetails data) {
        if (titleData != null) return;

        // A null result shows the HTTP 500 error message and closes the screen, leaving titleData
        // null.
        if (data == null) {
            ErrorHandler.showHttpError(getApplicationContext(), 500);
            finish();
            return;
        }

        titleData = data;
        loadImages();
        // Each preference controls one action button. The seenlist and blacklist buttons are made
        // visible when enabled, while rate, favorite, watchlist and list are hidden when disabled.
        // Defaults come from string resources compared with "true".
        int actionButtonsCount = 0;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (sp.getBoolean(getString(R.string.pref_show_seenlist_btn), getString(R.string.pref_show_seenlist_btn_default).equals("true"))) {
            mSeenlistButton.setVisibility(View.VISIBLE);
            actionButtonsCount += 1;
        }
        if (sp.getBoolean(getString(R.string.pref_show_blacklist_btn), getString(R.string.pref_show_blacklist_btn_default).equals("true"))) {
            mBlacklistButton.setVisibility(View.VISIBLE);
            actionButtonsCount += 1;
        }
        if (sp.getBoolean(getString(R.string.pref_show_rate_btn), getString(R.string.pref_show_rate_btn_default).equals("true"))) {
            actionButtonsCount += 1;
        } else {
            mRate.setVisibility(View.GONE);
            mRateValue.setVisibility(View.GONE);
        }
        if (sp.getBoolean(getString(R.string.pref_show_favorite_btn), getString(R.string.pref_show_favorite_btn_default).equals("true"))) {
            actionButtonsCount += 1;
        } else {
            mFavorite.setVisibility(View.GONE);
        }
        if (sp.getBoolean(getString(R.string.pref_show_watchlist_btn), getString(R.string.pref_show_watchlist_btn_default).equals("true"))) {
            actionButtonsCount += 1;
        } else {
            mWatchlist.setVisibility(View.GONE);
        }
        if (sp.getBoolean(getString(R.string.pref_show_list_btn), getString(R.string.pref_show_list_btn_default).equals("true"))) {
            actionButtonsCount += 1;
        } else {
            mAddToList.setVisibility(View.GONE);
        }
        // The box shows when at least one button is enabled. Example: only favorite enabled gives
        // a count of 1 and a box holding just that button; all disabled gives 0 and leaves the box
        // as laid out.
        if (actionButtonsCount > 0) {
            mRateBox.setVisibility(View.VISIBLE);
        }

        // The chosen display name replaces the intent's extra, and the collapsing-toolbar listener
        // reads titleText to decide what to show.
        titleText = Formatter.preferNonEmpty(titleData.getNameEn(), titleData.getNameUk());
        setTitle(titleText);

        // A non-empty tagline is wrapped in guillemets, e.g. «Tagline»; a null or empty one hides
        // the view.
        if ((titleData.getTaglineUk() != null) && !titleData.getTaglineUk().isEmpty()) {
            mTextviewTagline.setText("«" + titleData.getTaglineUk() + "»");
        } else {
            mTextviewTagline.setVisibility(View.GONE);
        }

        showSeasons();

        // A positive personal rating swaps the rate button for the number; rateTitle and
        // removeRating swap them again later.
        if (titleData.getMyRating() > 0) {
            mRate.setVisibility(View.GONE);
            mRateValue.setVisibility(View.VISIBLE);
            mRateValue.setText(String.valueOf(titleData.getMyRating()));
        }

        // Each toggle button's selected state records current membership, and the click handlers
        // read isSelected() to choose add or remove.
        if (titleData.isMyWatchlist()) {
            mWatchlist.setSelected(true);
        }

        if (titleData.isMyFavorite()) {
            mFavorite.setSelected(true);
        }

        if (titleData.isMySeenlist()) {
            mSeenlistButton.setSelected(true);
        }

        if (titleData.isMyBlacklist()) {
            mBlacklistButton.setSelected(true);
        }

        // Formatter.buildReleases combines the Ukrainian, English, digital, DVD and Blu-ray dates
        // into the horizontal releases list.
        releasesAdapter.setItems(Formatter.buildReleases(titleData.getReleasedUa(), titleData.getReleasedEn(), titleData.getPremiereDigital(), titleData.getPremiereDvd(), titleData.getPremiereBluray(), getApplicationContext()));

        // getWriters, getDirectors, getGenres, getKeywords, getPosts, getFacts, getActors,
        // getImages, getVideos, getRecommendations and getCollectionMovies are called with
        // isEmpty() and no null check, so they must return lists. getLists and getFriendsRatings
        // are checked for null first.
        if (!titleData.getWriters().isEmpty()) {
            mWritersLabel.setVisibility(View.VISIBLE);
            writersAdapter.setItems(titleData.getWriters());
        }

        if (!titleData.getDirectors().isEmpty()) {
            mDirectorsLabel.setVisibility(View.VISIBLE);
            directorsAdapter.setItems(titleData.getDirectors());
        }

        if (!titleData.getGenres().isEmpty()) {
            mGenresLabel.setVisibility(View.VISIBLE);
            genresAdapter.setItems(titleData.getGenres());
        }

        if (!titleData.getKeywords().isEmpty()) {
            mKeywordsLabel.setVisibility(View.VISIBLE);
            keywordsAdapter.setItems(titleData.getKeywords());
        }

        // Posts, friends' ratings and facts get their RecyclerView set up here with a new vertical
        // adapter instead of in onCreate. Turning nested scrolling off leaves scrolling to the
        // outer container.
        if (!titleData.getPosts().isEmpty()) {
            mPostsLabel.setVisibility(View.VISIBLE);
            mPostsRecyclerView.setHasFixedSize(true);
            mPostsRecyclerView.setNestedScrollingEnabled(false);
            mPostsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            MiniPostAdapter adapter = new MiniPostAdapter(titleData.getPosts(), this);
            adapter.setHasStableIds(true);
            mPostsRecyclerView.setAdapter(adapter);
        }

        if ((titleData.getFriendsRatings() != null) && !titleData.getFriendsRatings().isEmpty()) {
            mFriendsRating.setVisibility(View.VISIBLE);
            mFriendsRating.setHasFixedSize(true);
            mFriendsRating.setNestedScrollingEnabled(false);
            mFriendsRating.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            FriendsAdapter adapter = new FriendsAdapter(titleData.getFriendsRatings(), this);
            adapter.setHasStableIds(true);
            mFriendsRating.setAdapter(adapter);
        }

        if (!titleData.getFacts().isEmpty()) {
            mFactsBlock.setVisibility(View.VISIBLE);
            mFactsRecyclerView.setHasFixedSize(true);
            mFactsRecyclerView.setNestedScrollingEnabled(false);
            mFactsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            TextListAdapter adapter = new TextListAdapter(titleData.getFacts());
            adapter.setHasStableIds(true);
            mFactsRecyclerView.setAdapter(adapter);
        }

        hideAddReviewButton();

        if (!titleData.getActors().isEmpty()) {
            mCastBlock.setVisibility(View.VISIBLE);
            castAdapter.setItems(titleData.getActors());
        }

        if (!titleData.getImages().isEmpty()) {
            mImagesBlock.setVisibility(View.VISIBLE);
            imagesAdapter.setImages(titleData.getImages());
        }

        if (!titleData.getVideos().isEmpty()) {
            mVideosBlock.setVisibility(View.VISIBLE);
            youtubeAdapter.setItems(titleData.getVideos());
        }

        if (!titleData.getRecommendations().isEmpty()) {
            mRecommendationsBlock.setVisibility(View.VISIBLE);
            recommendationsAdapter.setTitles(titleData.getRecommendations());
        }

        // The collection list gets its adapter only when there are collection movies; otherwise
        // the RecyclerView has none.
        if (!titleData.getCollectionMovies().isEmpty()) {
            mCollectionBlock.setVisibility(View.VISIBLE);
            mCollectionRecyclerView.setHasFixedSize(true);
            mCollectionRecyclerView.setNestedScrollingEnabled(false);
            mCollectionRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            collectionAdapter = new TitleAdapter(this, null, this);
            collectionAdapter.setHasStableIds(true);
            mCollectionRecyclerView.setAdapter(collectionAdapter);
            collectionAdapter.setTitles(titleData.getCollectionMovies());
        }

        // The long-press copy reads the view's text at press time, so it copies exactly the title
        // on screen.
        mTitleTextView.setText(Formatter.preferNonEmpty(titleData.getNameEn(), titleData.getNameUk()));
        mTitleTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The copied text is the displayed title followed by getYear() in parentheses,
                // the same form used for the web search.
                ClipData clip = ClipData.newPlainText(getString(R.string.search_hint_movie), mTitleTextView.getText().toString() + " (" + titleData.getYear() + ")");
                clipboard.setPrimaryClip(clip);
                ErrorHandler.showToast(getApplicationContext(), getString(R.string.copied));
                return true;
            }
        });

        // The subtitle line has three forms: with Ukrainian subtitles, with Ukrainian audio, or
        // plain. The marked forms need hasUkrTranslation() and the detail preference read through
        // Prefs, and isOnlySubtitles() picks subtitles over audio. Each marked form adds a tap
        // showing a longer explanation as a toast. All three format getYearsLabel() with the
        // runtime text.
        if (titleData.hasUkrTranslation() && Prefs.getBoolean(this, getString(R.string.show_has_ukr_translation_in_detail), getString(R.string.pref_show_has_ukr_translation_in_detail_default).equals("true"))) {
            if (titleData.isOnlySubtitles()) {
                mSubtitleTextView.setText(String.format(getString(R.string.title_subtitle_with_ukr_subtitles), titleData.getYearsLabel(), Formatter.formatRuntime(titleData.getRuntime(), this)));
                mSubtitleTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ErrorHandler.showToast(getApplicationContext(), getString(R.string.has_ukr_subtitles_long));
                    }
                });
            } else {
                mSubtitleTextView.setText(String.format(getString(R.string.title_subtitle_with_ukr_audio), titleData.getYearsLabel(), Formatter.formatRuntime(titleData.getRuntime(), this)));
                mSubtitleTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ErrorHandler.showToast(getApplicationContext(), getString(R.string.has_ukr_audio_long));
                    }
                });
            }
        } else {
            mSubtitleTextView.setText(String.format(getString(R.string.title_subtitle), titleData.getYearsLabel(), Formatter.formatRuntime(titleData.getRuntime(), this)));
        }
        mGenresTextView.setText(Formatter.joinNames(titleData.getGenres()));

        // Formatter.formatAge combines the age rating, the MPAA rating and its description. A null
        // result leaves the view untouched.
        String ratingAge = Formatter.formatAge(titleData.getRatingAge(), titleData.getRatingMpaa(), titleData.getRatingMpaaDescription());

        if (ratingAge != null) {
            mRatingAgeTextView.setText(ratingAge);
            mRatingAgeTextView.setVisibility(View.VISIBLE);
            // The description toast is attached only when an MPAA rating exists and there is no
            // age rating.
            if ((titleData.getRatingMpaa() != null) && (titleData.getRatingAge() == null)) {
                mRatingAgeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ErrorHandler.showLongToast(getApplicationContext(), titleData.getRatingMpaaDescription());
                    }
                });
            }
        }
        // The original name can be copied the same way as the main title, with the year in
        // parentheses.
        mOriginalTitle.setText(titleData.getNameOriginal());
        mOriginalTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getString(R.string.search_hint_movie), mOriginalTitle.getText().toString() + " (" + titleData.getYear() + ")");
                clipboard.setPrimaryClip(clip);
                ErrorHandler.showToast(getApplicationContext(), getString(R.string.copied));
                return true;
            }
        });
        mPlot.setText(titleData.getPlotUk());
        // In the details section, the runtime and MPAA rows hide when empty, and the age row hides
        // when the age is null. Otherwise the age shows with a plus sign, e.g. 16 as "16+".
        setTextOrHide(mRuntimeLabel, mRuntime, Formatter.formatRuntime(titleData.getRuntime(), this));

        if (titleData.getRatingAge() == null) {
            mRatingAgeLabel.setVisibility(View.GONE);
            mRatingAge.setVisibility(View.GONE);
        } else {
            mRatingAge.setText(titleData.getRatingAge() + "+");
        }
        setTextOrHide(mRatingMpaaLabel, mRatingMpaa, Formatter.joinWithDash(titleData.getRatingMpaa(), titleData.getRatingMpaaDescription()));

        // Each rating block decides its own visibility, and showRatingBars hides the histogram
        // when there are too few votes.
        showValvilixRating(titleData.getRating(), titleData.getVotes());
        showImdbRating(titleData.getImdbRating(), titleData.getImdbVotes());
        showTomatoRatings(titleData.getTomatoMeter(), titleData.getTomatoMeterCount(), titleData.getTomatoUserMeter(), titleData.getTomatoUserRating(), titleData.getTomatoUserCount());
        showMetacriticRating(titleData.getMetascore());
        showGrosses();
        showRatingBars();
        // Countries are written even when empty, unlike budget, companies and networks, which hide
        // their rows through setTextOrHide.
        mCountries.setText(Formatter.joinNames(titleData.getCountries()));
        setTextOrHide(mBudgetLabel, mBudget, Formatter.formatBudget(titleData.getBudget(), titleData.getBudgetNative(), titleData.getBudgetNativeCurrency(), getApplicationContext()));
        setTextOrHide(mCompaniesLabel, mCompanies, Formatter.joinNames(titleData.getCompanies()));
        setTextOrHide(mNetworksLabel, mNetworks, Formatter.joinNames(titleData.getNetworks()));

        showLists();

        showReview();

        // optionsMenu is only assigned in onCreateOptionsMenu. This step therefore depends on the
        // menu already existing when the title arrives; else onCreateOptionsMenu does it.
        if (optionsMenu == null) return;
        // An id of 0 means there is no linked record on that site, so the matching menu link is
        // hidden.
        if (titleData.getImdbId() == 0) {
            optionsMenu.findItem(R.id.open_imdb).setVisible(false);
        }

        if (titleData.getThemoviedbId() == 0) {
            optionsMenu.findItem(R.id.open_tmdb).setVisible(false);
        }
    }

    /**
     * On success the local flag, the passed button's selected state and its label change together,
     * so the next tap becomes unfollow. A response outside 2xx shows the error for its HTTP code,
     * and a network failure shows the internet error; neither changes anything.
     */
    public void follow(final Button button) {
        int id = titleData.getId();

        Call<SlugRef> call = apiService.followTitle(id);
        call.enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                if (response.isSuccessful()) {
                    titleData.setMyFollow(true);
                    button.setSelected(true);
                    button.setText(R.string.following_label);
                    ErrorHandler.showToast(getApplicationContext(), getString(R.string.followed));
                } else {
                    ErrorHandler.showHttpError(getApplicationContext(), response.code());
                }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getApplicationContext());
            }
        });
    }

    /**
     * Called by the videos list; the url goes straight to Navigator.openYoutube.
     */
    @Override
    public void onVideoClick(String url) {
        Navigator.openYoutube(url, this);
    }

    /**
     * A recommended or collection title opens another instance of this activity on top, with its
     * slug and display title.
     */
    @Override
    public void onTitleClick(TitleSummary title) {
        Intent intent = new Intent(this, TitleDetailActivity.class);
        intent.putExtra("extra.slug", title.getSlug());
        intent.putExtra("extra.title", title.getDisplayTitle());
        startActivity(intent);
    }

    /**
     * Opens the post detail screen from the post's slug and title.
     */
    @Override
    public void onItemClick(TitleSlug titleslug) {
        Intent intent = new Intent(this, PostDetailActivity.class);
        intent.putExtra("extra.slug", titleslug.getSlug());
        intent.putExtra("extra.title", titleslug.getTitle());
        startActivity(intent);
    }

    @Override
    public void onPersonClick(CastMember person) {
        openPerson(person);
    }

    /**
     * The genre id arrives as a string and is parsed with Integer.parseInt, so a non-numeric id
     * throws NumberFormatException. Genres and keywords open the same discover screen under
     * different extra keys.
     */
    @Override
    public void onGenreSelected(IdentifiedTitle genre) {
        Intent intent = new Intent(this, TitlesDiscoverActivity.class);
        intent.putExtra("genres.id", Integer.parseInt(genre.getId()));
        intent.putExtra("genres.name", genre.getTitle());
        startActivity(intent);
    }

    /**
     * Clicks reported by position have no action on this screen.
     */
    @Override
    public void onItemClick(int position) {
    }

    /**
     * Works like onSeenChanged for the blacklist: the dialog's toggle goes through the same
     * requests as the blacklist button.
     */
    @Override
    public void onBlacklistChanged(int position, boolean value) {
        if (value) {
            blacklist(mBlacklistButton);
        } else {
            unblacklist(mBlacklistButton);
        }
    }

    /**
     * Mirrors follow: only a successful response clears the flag, deselects the button and
     * restores its follow label.
     */
    public void unfollow(final Button button) {
        int id = titleData.getId();

        Call<SlugRef> call = apiService.unfollowTitle(id);
        call.enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                if (response.isSuccessful()) {
                    titleData.setMyFollow(false);
                    button.setSelected(false);
                    button.setText(R.string.follow_label);
                    ErrorHandler.showToast(getApplicationContext(), getString(R.string.unfollowed));
                } else {
                    ErrorHandler.showHttpError(getApplicationContext(), response.code());
                }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getApplicationContext());
            }
        });
    }

    /**
     * Opens the same person screen as onPersonClick.
     */
    @Override
    public void onItemClick(CastMember person) {
        openPerson(person);
    }

    /**
     * Keyword ids are parsed with Integer.parseInt like genre ids and sent under the "keywords."
     * keys.
     */
    @Override
    public void onKeywordSelected(IdentifiedTitle keyword) {
        Intent intent = new Intent(this, TitlesDiscoverActivity.class);
        intent.putExtra("keywords.id", Integer.parseInt(keyword.getId()));
        intent.putExtra("keywords.name", keyword.getTitle());
        startActivity(intent);
    }

    /**
     * Night mode is applied before super.onCreate so it is in place when the layout is inflated.
     * ButterKnife.bind must follow setContentView, because it looks the views up in the inflated
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.setNightMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_detail);
        ButterKnife.bind(this);

        // Created before any listener is attached, since every action request uses it.
        apiService = ApiClient.createAuthenticatedApi(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Example: with a total scroll range of 400, offset -400 gives 0 and shows titleText,
        // while -399 gives -1 and clears the title.
        AppBarLayout appbarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Show the title only when the toolbar is fully collapsed
                boolean isShow = (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange()) == 0;
                if (isShow) {
                    setTitle(titleText);
                } else {
                    setTitle("");
                }
            }
        });

        // A logged-out user is sent to login instead of the editor.
        mAddReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AuthUtils.isLoggedIn(TitleDetailActivity.this)) {
                    AuthUtils.openLogin(TitleDetailActivity.this);
                    return;
                }
                Intent intent = new Intent(TitleDetailActivity.this, EditReviewActivity.class);
                intent.putExtra("titles.id", titleData.getId());
                // The review editor receives getId() under "titles.id" and is started with
                // request code 4.
                startActivityForResult(intent, 4);
            }
        });
        // Each horizontal list is set up with a fixed size, nested scrolling off and an empty
        // stable-id adapter. onTitleLoaded only calls setItems on these adapters, so they must
        // exist before loadTitle.
        mReleasesRecyclerView.setHasFixedSize(true);
        mReleasesRecyclerView.setNestedScrollingEnabled(false);
        mReleasesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        releasesAdapter = new ReleaseListAdapter(this, null, this);
        releasesAdapter.setHasStableIds(true);
        mReleasesRecyclerView.setAdapter(releasesAdapter);

        mWritersRecyclerView.setHasFixedSize(true);
        mWritersRecyclerView.setNestedScrollingEnabled(false);
        mWritersRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        writersAdapter = new SimpleListAdapter(this, null, this);
        writersAdapter.setHasStableIds(true);
        mWritersRecyclerView.setAdapter(writersAdapter);

        mDirectorsRecyclerView.setHasFixedSize(true);
        mDirectorsRecyclerView.setNestedScrollingEnabled(false);
        mDirectorsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        directorsAdapter = new SimpleListAdapter(this, null, this);
        directorsAdapter.setHasStableIds(true);
        mDirectorsRecyclerView.setAdapter(directorsAdapter);

        mGenresRecyclerView.setHasFixedSize(true);
        mGenresRecyclerView.setNestedScrollingEnabled(false);
        mGenresRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Genres and keywords share GenreAdapter with this activity as the listener; the third
        // constructor argument is 1 here and 2 for keywords.
        genresAdapter = new GenreAdapter(this, this, 1);
        genresAdapter.setHasStableIds(true);
        mGenresRecyclerView.setAdapter(genresAdapter);

        mKeywordsRecyclerView.setHasFixedSize(true);
        mKeywordsRecyclerView.setNestedScrollingEnabled(false);
        mKeywordsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        keywordsAdapter = new GenreAdapter(this, this, 2);
        keywordsAdapter.setHasStableIds(true);
        mKeywordsRecyclerView.setAdapter(keywordsAdapter);

        mCastRecyclerView.setHasFixedSize(true);
        mCastRecyclerView.setNestedScrollingEnabled(false);
        mCastRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        castAdapter = new PersonAdapter(this, this);
        castAdapter.setHasStableIds(true);
        mCastRecyclerView.setAdapter(castAdapter);

        mImagesRecyclerView.setHasFixedSize(true);
        mImagesRecyclerView.setNestedScrollingEnabled(false);
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imagesAdapter = new HorizontalImageAdapter(this, null, this);
        imagesAdapter.setHasStableIds(true);
        mImagesRecyclerView.setAdapter(imagesAdapter);

        mYoutubeRecyclerView.setHasFixedSize(true);
        mYoutubeRecyclerView.setNestedScrollingEnabled(false);
        mYoutubeRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        youtubeAdapter = new HorizontalYoutubeAdapter(this, this);
        youtubeAdapter.setHasStableIds(true);
        mYoutubeRecyclerView.setAdapter(youtubeAdapter);

        mRecommendationsRecyclerView.setHasFixedSize(true);
        mRecommendationsRecyclerView.setNestedScrollingEnabled(false);
        mRecommendationsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recommendationsAdapter = new TitleAdapter(this, null, this);
        recommendationsAdapter.setHasStableIds(true);
        mRecommendationsRecyclerView.setAdapter(recommendationsAdapter);

        // Runs last, once every adapter exists, because delivered data goes straight to
        // onTitleLoaded.
        loadTitle();
    }

    /**
     * The loader id is not checked; only the "slug" string put in by loadTitle is used.
     */
    @Override
    public Loader<TitleDetails> onCreateLoader(int id, Bundle bundle) {
        return new TitleLoader(this, bundle.getString("slug"));
    }

    /**
     * Returning true shows the inflated menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.popup_resource_activity, menu);
        optionsMenu = menu;
        // A title delivered before the menu existed (e.g. after a rotation) hides its links here.
        if (titleData != null && titleData.getImdbId() == 0) menu.findItem(R.id.open_imdb).setVisible(false);
        if (titleData != null && titleData.getThemoviedbId() == 0) menu.findItem(R.id.open_tmdb).setVisible(false);
        return true;
    }

    /**
     * With the raw LoaderCallbacks type, data arrives as Object. The cast assumes the one loader
     * started here yields TitleDetails.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onTitleLoaded(loader, (TitleDetails) data);
    }

    /**
     * Nothing is released: titleData keeps the first delivery for the activity's lifetime.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Every handled item returns true, and unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // While the title loads, the items that need its data do nothing.
        if (titleData == null && (id == R.id.open || id == R.id.share || id == R.id.open_tmdb || id == R.id.open_imdb || id == R.id.google_search)) return true;
        if (id == R.id.open) {
            Navigator.openUrl(titleData.getValvilixUrl(), this);
            return true;
        } else if (id == R.id.share) {
            Navigator.share(titleData.getValvilixUrl(), this);
            return true;
        } else if (id == R.id.open_tmdb) {
            // The movie or tv pattern is filled with getThemoviedbId(); the menu item is hidden
            // when that id is 0.
            String pattern = "https://www.themoviedb.org/movie/%s";
            // getType() == 2 switches TMDb from the movie path to the tv path.
            if (titleData.getType() == 2) {
                pattern = "https://www.themoviedb.org/tv/%s";
            }
            Navigator.openUrl(String.format(pattern, titleData.getThemoviedbId()), this);
            return true;
        } else if (id == R.id.open_imdb) {
            // IMDb ids are zero-padded to seven digits: 123 gives "tt0000123", and longer ids
            // print in full.
            Navigator.openUrl(String.format("https://www.imdb.com/title/tt%07d/", titleData.getImdbId()), this);
            return true;
        } else if (id == R.id.google_search) {
            try {
                // The query is the visible title and the year, URL-encoded as UTF-8, e.g. "Dune
                // (2021)" becomes "Dune+%282021%29", followed by a fixed lr parameter. Java
                // platforms must support UTF-8, so the catch only shows the exception message.
                Navigator.openUrl("https://www.google.com.ua/search?q=" + URLEncoder.encode(mTitleTextView.getText().toString() + " (" + titleData.getYear() + ")", "UTF-8") + "&lr=-lang_ru", this);
            } catch (UnsupportedEncodingException e) {
                ErrorHandler.showToast(this, e.getMessage());
            }
            return true;
        } else if (id == R.id.home_action) {
            Navigator.openHome(this);
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only the poster registers this activity as its click listener; any other view id does
     * nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.poster) {
            openPoster(view);
        }
    }

    /**
     * Example: images [a, b, c] with backdrop b give position 1, so the gallery opens at b. A null
     * or empty backdrop opens nothing.
     */
    public void openBackdrop(View view) {
        int position = 0;
        // The backdrop opens the gallery at the image equal to getBackdropTmdb(). If no image
        // matches, position stays 0 and the gallery starts at the first image.
        if ((titleData == null) || (titleData.getBackdropTmdb() == null) || titleData.getBackdropTmdb().isEmpty()) {
            return;
        }
        int i = 0;
        for (String image : titleData.getImages()) {
            if (titleData.getBackdropTmdb().equals(image)) {
                position = i;
                break;
            }
            i++;
        }
        onImageClick(position);
    }

    /**
     * The cast, collection, lists, recommendations and reviews screens all receive titleText and
     * the title id.
     */
    public void openCast(View view) {
        Intent intent = new Intent(this, CastActivity.class);
        intent.putExtra("extra.title", titleText);
        intent.putExtra("extra.id", titleData.getId());
        startActivity(intent);
    }

    /**
     * Collection and recommendations share RelatedTitlesActivity and differ only in "extra.type",
     * 25 here and 24 for recommendations.
     */
    public void openCollection(View view) {
        Intent intent = new Intent(this, RelatedTitlesActivity.class);
        intent.putExtra("extra.title", titleText);
        intent.putExtra("extra.id", titleData.getId());
        intent.putExtra("extra.type", 25);
        startActivity(intent);
    }

    /**
     * Builds the same IMDb address as the menu item and does nothing when the id is 0.
     */
    @SuppressLint("DefaultLocale")
    public void openImdb(View view) {
        if (titleData.getImdbId() == 0) return;
        Navigator.openUrl(String.format("https://www.imdb.com/title/tt%07d/", titleData.getImdbId()), this);
    }

    /**
     * Opens getValvilixUrl(), the same address the menu's open item uses.
     */
    public void openValvilix(View view) {
        Navigator.openUrl(titleData.getValvilixUrl(), this);
    }

    /**
     * Opens the screen of lists that contain this title.
     */
    public void openLists(View view) {
        Intent intent = new Intent(this, ListsActivity.class);
        intent.putExtra("extra.title", titleText);
        intent.putExtra("extra.id", titleData.getId());
        startActivity(intent);
    }

    @SuppressLint("DefaultLocale")
    public void openMetacritic(View view) {
        if ((titleData.getMetaslug() != null) && !titleData.getMetaslug().isEmpty()) {
            // getMetaslug() supplies the path appended to the Metacritic host. Without it, a web
            // search for the English name, year and "metacritic" opens instead.
            Navigator.openUrl(String.format("http://www.metacritic.com%s", titleData.getMetaslug()), this);
            return;
        }
        // The fallback search encodes the English name, the year in parentheses and the word
        // metacritic, with the same lr parameter as the menu search.
        try {
            Navigator.openUrl("https://www.google.com.ua/search?q=" + URLEncoder.encode(titleData.getNameEn() + " (" + titleData.getYear() + ") metacritic", "UTF-8") + "&lr=-lang_ru", this);
        } catch (UnsupportedEncodingException e) {
            ErrorHandler.showToast(this, e.getMessage());
        }
    }

    /**
     * The poster gallery gets a one-element list at position 0, using size index 2. A null URL
     * from getImageUrl opens nothing.
     */
    public void openPoster(View view) {
        if (titleData == null) return;

        String posterSize = ImageUrls.getPosterSize(this, 2);
        String url = ImageUrls.getImageUrl(posterSize, titleData.getPosterTmdb(), titleData.getPosterValvilix());
        // KEY_TYPE is 3 here and 1 in onImageClick, so the gallery can tell a single poster from
        // the image set.
        if (url == null) return;

        Intent intent = new Intent(this, ViewPagerActivity.class);
        Bundle b = new Bundle();
        ArrayList<String> list = new ArrayList<>();
        list.add(url);
        b.putStringArrayList("KEY_IMAGES", list);
        b.putInt("KEY_POSITION", 0);
        b.putInt("KEY_TYPE", 3);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Passes "extra.type" 24 to the same screen that openCollection opens with 25.
     */
    public void openRecommendations(View view) {
        Intent intent = new Intent(this, RelatedTitlesActivity.class);
        intent.putExtra("extra.title", titleText);
        intent.putExtra("extra.id", titleData.getId());
        intent.putExtra("extra.type", 24);
        startActivity(intent);
    }

    /**
     * Also passes the personal rating under "extra.rating".
     */
    public void openReviews(View view) {
        Intent intent = new Intent(this, ReviewsActivity.class);
        intent.putExtra("extra.title", titleText);
        intent.putExtra("extra.id", titleData.getId());
        intent.putExtra("extra.rating", titleData.getMyRating());
        startActivity(intent);
    }

    public void openRottenTomatoes(View view) {
        // getTomatoUrl() supplies the path appended to the Rotten Tomatoes host. A null or
        // empty value makes the tap do nothing.
        if ((titleData.getTomatoUrl() == null) || titleData.getTomatoUrl().isEmpty()) return;
        Navigator.openUrl(String.format("https://www.rottentomatoes.com%s", titleData.getTomatoUrl()), this);
    }

    /**
     * Does nothing until the title is loaded or when there is no trailer.
     */
    public void openTrailer(View view) {
        if ((titleData == null) || (titleData.getTrailer() == null) || titleData.getTrailer().isEmpty()) {
            return;
        }
        Navigator.openYoutube(titleData.getTrailer(), this);
    }

    /**
     * Logged-out users go to login; only logged-in users get the vote dialog.
     */
    public void rateClick(View view) {
        if (!AuthUtils.isLoggedIn(this)) {
            AuthUtils.openLogin(this);
            return;
        }
        showVoteDialog();
    }

    /**
     * Only a successful response sets the flag, selects the view and shows the toast.
     */
    public void seenlist(final View view) {
        int id = titleData.getId();

        Call<SlugRef> call = apiService.addToSeenlist(id);
        call.enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                if (response.isSuccessful()) {
                    titleData.setMySeenlist(true);
                    view.setSelected(true);
                    ErrorHandler.showToast(getApplicationContext(), getString(R.string.seenlisted));
                } else {
                    ErrorHandler.showHttpError(getApplicationContext(), response.code());
                }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getApplicationContext());
            }
        });
    }

    /**
     * The button's selected state picks the direction, and onTitleLoaded and the success callbacks
     * keep it in step with titleData.
     */
    public void seenlistClick(View view) {
        if (!AuthUtils.isLoggedIn(this)) {
            AuthUtils.openLogin(this);
            return;
        }
        if (view.isSelected()) {
            unseenlist(view);
        } else {
            seenlist(view);
        }
    }

    /**
     * Undoes showMoreDetails, bringing the more-details button back through its field.
     */
    public void showLessDetails(View view) {
        mMoreDetails.setVisibility(View.GONE);
        mLessDetailsButton.setVisibility(View.GONE);
        mMoreDetailsButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides whichever view was tapped, expected to be the more-details button, and shows the
     * less-details button in its place.
     */
    public void showMoreDetails(View view) {
        mMoreDetails.setVisibility(View.VISIBLE);
        mLessDetailsButton.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
    }

    /**
     * Mirrors blacklist: on success the flag and the view's selection are cleared.
     */
    public void unblacklist(final View view) {
        int id = titleData.getId();

        Call<SlugRef> call = apiService.removeFromBlacklist(id);
        call.enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                if (response.isSuccessful()) {
                    titleData.setMyBlacklist(false);
                    view.setSelected(false);
                    ErrorHandler.showToast(getApplicationContext(), getString(R.string.unblacklisted));
                } else {
                    ErrorHandler.showHttpError(getApplicationContext(), response.code());
                }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getApplicationContext());
            }
        });
    }

    /**
     * Only a successful response clears the favorite flag and the selection.
     */
    public void unfavorite(final View view) {
        int id = titleData.getId();

        Call<SlugRef> call = apiService.unfavoriteTitle(id);
        call.enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                if (response.isSuccessful()) {
                    titleData.setMyFavorite(false);
                    view.setSelected(false);
                    ErrorHandler.showToast(getApplicationContext(), getString(R.string.unfavorited));
                } else {
                    ErrorHandler.showHttpError(getApplicationContext(), response.code());
                }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getApplicationContext());
            }
        });
    }

    /**
     * Removal is refused while a personal rating exists. rateTitle marks the title as seen when
     * rating, so the rating has to be removed first.
     */
    public void unseenlist(final View view) {
        int id = titleData.getId();

        if (titleData.getMyRating() != 0) {
            ErrorHandler.showToast(getApplicationContext(), getString(R.string.error_remove_rating_first));
            return;
        }

        Call<SlugRef> call = apiService.removeFromSeenlist(id);
        call.enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                if (response.isSuccessful()) {
                    titleData.setMySeenlist(false);
                    view.setSelected(false);
                    ErrorHandler.showToast(getApplicationContext(), getString(R.string.unseenlisted));
                } else {
                    ErrorHandler.showHttpError(getApplicationContext(), response.code());
                }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getApplicationContext());
            }
        });
    }

    /**
     * On success the local watchlist flag and the view's selection are cleared together.
     */
    public void unwatchlist(final View view) {
        int id = titleData.getId();

        Call<SlugRef> call = apiService.removeFromWatchlist(id);
        call.enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                if (response.isSuccessful()) {
                    titleData.setMyWatchlist(false);

                    view.setSelected(false);
                    ErrorHandler.showToast(getApplicationContext(), getString(R.string.unwatchlisted));
                } else {
                    ErrorHandler.showHttpError(getApplicationContext(), response.code());
                }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getApplicationContext());
            }
        });
    }

    /**
     * On success the local watchlist flag and the view's selection are set together.
     */
    public void watchlist(final View view) {
        int id = titleData.getId();

        Call<SlugRef> call = apiService.addToWatchlist(id);
        call.enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                if (response.isSuccessful()) {
                    titleData.setMyWatchlist(true);
                    view.setSelected(true);
                    ErrorHandler.showToast(getApplicationContext(), getString(R.string.watchlisted));
                } else {
                    ErrorHandler.showHttpError(getApplicationContext(), response.code());
                }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getApplicationContext());
            }
        });
    }

    /**
     * Toggles on the button's selected state after the login check, like the other toggles.
     */
    public void watchlistClick(View view) {
        if (!AuthUtils.isLoggedIn(this)) {
            AuthUtils.openLogin(this);
            return;
        }
        if (view.isSelected()) {
            unwatchlist(view);
        } else {
            watchlist(view);
        }
    }

    /**
     * The dialog receives the title id and the current seenlist and blacklist flags; its toggles
     * come back through onSeenChanged and onBlacklistChanged.
     */
    public void listClick(View view) {
        if (!AuthUtils.isLoggedIn(this)) {
            AuthUtils.openLogin(this);
            return;
        }

        AddToListDialogFragment dialogFragment = AddToListDialogFragment.newInstance("title", titleData.getId(), 0, titleData.isMySeenlist(), titleData.isMyBlacklist());
        dialogFragment.show(getSupportFragmentManager(), "TITLE_ADD_TO_LIST_DIALOG_TAG");
    }

    /**
     * Checks login here as well, since the vote dialog calls this method directly.
     */
    public void removeRating() {
        int id = titleData.getId();

        if (!AuthUtils.isLoggedIn(this)) {
            AuthUtils.openLogin(this);
            return;
        }

        Call<SlugRef> call = apiService.unrateTitle(id);
        call.enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                if (response.isSuccessful()) {
                    // Skips the recalculation when no personal rating is known locally. Ratings
                    // are stored as ten times the vote on the 1 to 10 scale, hence the factor of
                    // 10.
                    if (titleData.getMyRating() != 0) {
                        if (titleData.getVotes() == 1) {
                            titleData.setVotes(0);
                            titleData.setRating(0);
                        } else {
                            // Example: 5 votes averaging 70 with a personal vote of 5 gives (350 -
                            // 50) / 4 = 75 over 4 votes. A single vote is reset to zero instead,
                            // since votes - 1 would be 0.
                            titleData.setRating(((titleData.getRating() * titleData.getVotes()) - (titleData.getMyRating() * 10)) / (titleData.getVotes() - 1));
                            titleData.setVotes(titleData.getVotes() - 1);
                        }
                    }

                    showValvilixRating(titleData.getRating(), titleData.getVotes());

                    // The personal rating is cleared only after the recalculation, which needs the
                    // old value.
                    titleData.setMyRating(0);

                    mRateValue.setVisibility(View.GONE);
                    mRate.setVisibility(View.VISIBLE);

                    ErrorHandler.showToast(getApplicationContext(), getString(R.string.unrated));
                } else {
                    ErrorHandler.showHttpError(getApplicationContext(), response.code());
                }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getApplicationContext());
            }
        });
    }

    /**
     * Updates the stored average locally instead of reloading the title. There are three cases:
     * the first vote overall, a first personal vote added to others, and a changed personal vote.
     */
    public void rateTitle(final int rating, final boolean removeFromWatchlistAfterRate) {
        int id = titleData.getId();

        Call<SlugRef> call = apiService.rateTitle(id, rating);
        call.enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                if (response.isSuccessful()) {
                    if (titleData.getVotes() == 0) {
                        titleData.setVotes(1);
                        titleData.setRating(rating * 10);
                    } else if (titleData.getMyRating() == 0) {
                        // Example: 3 votes averaging 70 plus a new vote of 9 gives (210 + 90) / 4
                        // = 75 over 4 votes.
                        titleData.setRating(((titleData.getRating() * titleData.getVotes()) + (rating * 10)) / (titleData.getVotes() + 1));
                        titleData.setVotes(titleData.getVotes() + 1);
                    } else {
                        // A changed vote keeps the count and swaps old for new: 4 votes averaging
                        // 75, changed from 8 to 6, gives (300 - 80 + 60) / 4 = 70.
                        titleData.setRating(((titleData.getRating() * titleData.getVotes()) - (titleData.getMyRating() * 10) + (rating * 10)) / titleData.getVotes());
                    }

                    showValvilixRating(titleData.getRating(), titleData.getVotes());

                    // Set after the recalculation, because the formulas read the previous personal
                    // rating. Rating also marks the title as seen locally, matching the seenlist
                    // button selected below.
                    titleData.setMyRating(rating);
                    titleData.setMySeenlist(true);

                    mRate.setVisibility(View.GONE);
                    mRateValue.setText(String.valueOf(rating));
                    mRateValue.setVisibility(View.VISIBLE);
                    // Only the watchlist button's selection changes here, and only when the
                    // preference read in the vote dialog is on.
                    if (removeFromWatchlistAfterRate) {
                        mWatchlist.setSelected(false);
                    }
                    mSeenlistButton.setSelected(true);

                    ErrorHandler.showToast(getApplicationContext(), getString(R.string.rated));
                } else {
                    ErrorHandler.showHttpError(getApplicationContext(), response.code());
                }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getApplicationContext());
            }
        });
    }

    /**
     * Toggles on the button's selected state, after the login check.
     */
    public void blacklistClick(View view) {
        if (!AuthUtils.isLoggedIn(this)) {
            AuthUtils.openLogin(this);
            return;
        }
        if (view.isSelected()) {
            unblacklist(view);
        } else {
            blacklist(view);
        }
    }

    /**
     * Only a successful response sets the blacklist flag and the selection.
     */
    public void blacklist(final View view) {
        int id = titleData.getId();

        Call<SlugRef> call = apiService.addToBlacklist(id);
        call.enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                if (response.isSuccessful()) {
                    titleData.setMyBlacklist(true);
                    view.setSelected(true);
                    ErrorHandler.showToast(getApplicationContext(), getString(R.string.blacklisted));
                } else {
                    ErrorHandler.showHttpError(getApplicationContext(), response.code());
                }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getApplicationContext());
            }
        });
    }

    /**
     * Opens the gallery over every title image at the given position. The cast needs getImages()
     * to be an ArrayList; any other List type throws ClassCastException.
     */
    @Override
    public void onImageClick(int position) {
        Intent intent = new Intent(this, ViewPagerActivity.class);
        Bundle b = new Bundle();
        b.putStringArrayList("KEY_IMAGES", (ArrayList<String>) titleData.getImages());
        b.putInt("KEY_POSITION", position);
        b.putInt("KEY_TYPE", 1);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Only a successful response sets the favorite flag and the selection.
     */
    public void favorite(final View view) {
        int id = titleData.getId();

        Call<SlugRef> call = apiService.favoriteTitle(id);
        call.enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                if (response.isSuccessful()) {
                    titleData.setMyFavorite(true);
                    view.setSelected(true);
                    ErrorHandler.showToast(getApplicationContext(), getString(R.string.favorited));
                } else {
                    ErrorHandler.showHttpError(getApplicationContext(), response.code());
                }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getApplicationContext());
            }
        });
    }

    /**
     * Toggles on the button's selected state, after the login check.
     */
    public void favoriteClick(View view) {
        if (!AuthUtils.isLoggedIn(this)) {
            AuthUtils.openLogin(this);
            return;
        }
        if (view.isSelected()) {
            unfavorite(view);
        } else {
            favorite(view);
        }
    }

    /**
     * Casts the view to Button for the label change, so it must only be wired to a Button.
     */
    public void followClick(View view) {
        if (!AuthUtils.isLoggedIn(this)) {
            AuthUtils.openLogin(this);
            return;
        }
        if (view.isSelected()) {
            unfollow((Button) view);
        } else {
            follow((Button) view);
        }
    }

    /**
     * Example: 26 dp at density 1.5 gives 39 px, and 25 dp gives 37.5, which Math.round turns into
     * 38.
     */
    public int dpToPx(int dp) {
        return Math.round((float) dp * getResources().getDisplayMetrics().density);
    }
}
