/*
 * Copies references to the views of the title detail screen into fields of a TitleDetailActivity,
 * and later clears them again. The constructor takes the activity and a root view. It looks up
 * each view by its resource id under that root, checks its class and stores it in the matching
 * activity field. unbind sets the same fields back to null. Between the two calls the binding
 * keeps the activity in its one field, and that field being null marks the bindings as already
 * cleared, so the expected order is one constructor call followed by at most one unbind.
 */
package ua.com.valvilix.ui;

import android.support.constraint.Group;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ua.com.valvilix.R;

/**
 * Implements Butter Knife's Unbinder, so whoever holds this object can release all the view fields
 * through the single unbind call without knowing which fields exist.
 */
public class TitleDetailActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. It is set in the constructor and nulled at the start of
   * unbind, which uses that null as its guard against a second call.
   */
  private TitleDetailActivity target;

  /**
   * The root view must already contain the detail layout when this runs, because every lookup
   * below is required. Butter Knife's Utils.findRequiredViewAsType throws an IllegalStateException
   * when the id is absent or the found view is not of the given class, and the quoted string names
   * the field in that message. Lookups run top to bottom: if, say, the lookup for R.id.plot fails,
   * the fields assigned before it stay set and all later ones stay unassigned.
   */
  public TitleDetailActivity_ViewBinding(TitleDetailActivity target, View view) {
    this.target = target;

    // Each line pairs a layout id with an activity field, and the class argument is the type the
    // field receives. Changing a field's declared type in TitleDetailActivity means changing that
    // argument here too. A renamed or removed id in the layout fails here at bind time rather than
    // later.
    target.mCastRecyclerView = Utils.findRequiredViewAsType(view, R.id.castRecyclerView, "field 'mCastRecyclerView'", RecyclerView.class);
    target.mImagesRecyclerView = Utils.findRequiredViewAsType(view, R.id.imagesRecyclerView, "field 'mImagesRecyclerView'", RecyclerView.class);
    target.mBackdrop = Utils.findRequiredViewAsType(view, R.id.backdrop, "field 'mBackdrop'", ImageView.class);
    target.mYoutubeRecyclerView = Utils.findRequiredViewAsType(view, R.id.videosRecyclerView, "field 'mYoutubeRecyclerView'", RecyclerView.class);
    target.mRecommendationsRecyclerView = Utils.findRequiredViewAsType(view, R.id.recommendedMoviesRecyclerView, "field 'mRecommendationsRecyclerView'", RecyclerView.class);
    // Header text views. These and most rating views that follow are looked up as TextView, so
    // changing one of them in the layout to a class that is not a TextView makes binding fail.
    target.mOriginalTitle = Utils.findRequiredViewAsType(view, R.id.original_title, "field 'mOriginalTitle'", TextView.class);
    target.mPlot = Utils.findRequiredViewAsType(view, R.id.plot, "field 'mPlot'", TextView.class);
    target.mRuntimeLabel = Utils.findRequiredViewAsType(view, R.id.runtime_label, "field 'mRuntimeLabel'", TextView.class);
    target.mRuntime = Utils.findRequiredViewAsType(view, R.id.runtime, "field 'mRuntime'", TextView.class);
    target.mRatingMpaa = Utils.findRequiredViewAsType(view, R.id.rating_mpaa, "field 'mRatingMpaa'", TextView.class);
    target.mRatingMpaaLabel = Utils.findRequiredViewAsType(view, R.id.rating_mpaa_label, "field 'mRatingMpaaLabel'", TextView.class);
    target.mRatingAge = Utils.findRequiredViewAsType(view, R.id.rating_age, "field 'mRatingAge'", TextView.class);
    target.mRatingAgeLabel = Utils.findRequiredViewAsType(view, R.id.rating_age_label, "field 'mRatingAgeLabel'", TextView.class);
    // Rating sources come as sets of icon, rating and votes views. The icons are mostly ImageView,
    // but the Metacritic icon is bound as a TextView, so its layout view must be a TextView or a
    // subclass.
    target.mValvilix_Icon = Utils.findRequiredViewAsType(view, R.id.icon_valvilix, "field 'mValvilix_Icon'", ImageView.class);
    target.mValvilix_Rating = Utils.findRequiredViewAsType(view, R.id.ratings_valvilix_rating, "field 'mValvilix_Rating'", TextView.class);
    target.mValvilix_Votes = Utils.findRequiredViewAsType(view, R.id.ratings_valvilix_votes, "field 'mValvilix_Votes'", TextView.class);
    target.mImdb_Rating = Utils.findRequiredViewAsType(view, R.id.ratings_imdb_rating, "field 'mImdb_Rating'", TextView.class);
    target.mImdb_Votes = Utils.findRequiredViewAsType(view, R.id.ratings_imdb_votes, "field 'mImdb_Votes'", TextView.class);
    target.mTomato_Meter = Utils.findRequiredViewAsType(view, R.id.ratings_tomato_critic_rating, "field 'mTomato_Meter'", TextView.class);
    target.mTomato_User_Meter = Utils.findRequiredViewAsType(view, R.id.ratings_tomato_user_rating, "field 'mTomato_User_Meter'", TextView.class);
    target.mIconRt = Utils.findRequiredViewAsType(view, R.id.ratings_tomato_critic_icon, "field 'mIconRt'", ImageView.class);
    target.mIconRtUser = Utils.findRequiredViewAsType(view, R.id.ratings_tomato_user_icon, "field 'mIconRtUser'", ImageView.class);
    target.mIconMetacritic = Utils.findRequiredViewAsType(view, R.id.ratings_metacritic_icon, "field 'mIconMetacritic'", TextView.class);
    target.mMeta_Rating = Utils.findRequiredViewAsType(view, R.id.ratings_metacritic_rating, "field 'mMeta_Rating'", TextView.class);
    // These four wrappers are ConstraintLayout Group objects, which draw nothing themselves and
    // refer to other views by id; setting visibility on a Group applies it to every view it refers
    // to.
    target.mTomatoLayout = Utils.findRequiredViewAsType(view, R.id.ratings_tomato_critic_wrapper, "field 'mTomatoLayout'", Group.class);
    target.mTomatoUserLayout = Utils.findRequiredViewAsType(view, R.id.ratings_tomato_user_wrapper, "field 'mTomatoUserLayout'", Group.class);
    target.mMetaLayout = Utils.findRequiredViewAsType(view, R.id.ratings_metacritic_wrapper, "field 'mMetaLayout'", Group.class);
    target.mImdbLayout = Utils.findRequiredViewAsType(view, R.id.ratings_imdb_wrapper, "field 'mImdbLayout'", Group.class);
    // The age rating gets its own view here besides mRatingAge above, and both ids must exist in
    // the layout for binding to succeed.
    target.mTitleTextView = Utils.findRequiredViewAsType(view, R.id.textview_movie_title, "field 'mTitleTextView'", TextView.class);
    target.mGenresTextView = Utils.findRequiredViewAsType(view, R.id.textview_movie_genres, "field 'mGenresTextView'", TextView.class);
    target.mSubtitleTextView = Utils.findRequiredViewAsType(view, R.id.textview_movie_details, "field 'mSubtitleTextView'", TextView.class);
    target.mRatingAgeTextView = Utils.findRequiredViewAsType(view, R.id.textview_movie_rating_age, "field 'mRatingAgeTextView'", TextView.class);
    target.mPoster = Utils.findRequiredViewAsType(view, R.id.poster, "field 'mPoster'", ImageView.class);
    // Money and production values, each with a separate label view bound a few lines below. A
    // value and its label are distinct views, so hiding one does not hide the other.
    target.mBudget = Utils.findRequiredViewAsType(view, R.id.budget, "field 'mBudget'", TextView.class);
    target.mGrossWorld = Utils.findRequiredViewAsType(view, R.id.gross_world, "field 'mGrossWorld'", TextView.class);
    target.mGrossUs = Utils.findRequiredViewAsType(view, R.id.gross_us, "field 'mGrossUs'", TextView.class);
    target.mGrossUa = Utils.findRequiredViewAsType(view, R.id.gross_ua, "field 'mGrossUa'", TextView.class);
    target.mCountries = Utils.findRequiredViewAsType(view, R.id.countries, "field 'mCountries'", TextView.class);
    target.mCompanies = Utils.findRequiredViewAsType(view, R.id.companies, "field 'mCompanies'", TextView.class);
    target.mCompaniesLabel = Utils.findRequiredViewAsType(view, R.id.companies_label, "field 'mCompaniesLabel'", TextView.class);
    target.mBudgetLabel = Utils.findRequiredViewAsType(view, R.id.budget_label, "field 'mBudgetLabel'", TextView.class);
    target.mGrossUaLabel = Utils.findRequiredViewAsType(view, R.id.gross_ua_label, "field 'mGrossUaLabel'", TextView.class);
    target.mGrossWorldLabel = Utils.findRequiredViewAsType(view, R.id.gross_world_label, "field 'mGrossWorldLabel'", TextView.class);
    target.mGrossUsLabel = Utils.findRequiredViewAsType(view, R.id.gross_us_label, "field 'mGrossUsLabel'", TextView.class);
    // Lists of release dates, people, genres and keywords are RecyclerView instances. Binding only
    // finds them; each still needs a layout manager and an adapter set by the activity before it
    // shows anything.
    target.mReleasesRecyclerView = Utils.findRequiredViewAsType(view, R.id.releaseDatesRecyclerView, "field 'mReleasesRecyclerView'", RecyclerView.class);
    target.mDirectorsRecyclerView = Utils.findRequiredViewAsType(view, R.id.directorsRecyclerView, "field 'mDirectorsRecyclerView'", RecyclerView.class);
    target.mWritersRecyclerView = Utils.findRequiredViewAsType(view, R.id.writersRecyclerView, "field 'mWritersRecyclerView'", RecyclerView.class);
    target.mGenresRecyclerView = Utils.findRequiredViewAsType(view, R.id.genresRecyclerView, "field 'mGenresRecyclerView'", RecyclerView.class);
    target.mKeywordsRecyclerView = Utils.findRequiredViewAsType(view, R.id.keywordsRecyclerView, "field 'mKeywordsRecyclerView'", RecyclerView.class);
    target.mKeywordsLabel = Utils.findRequiredViewAsType(view, R.id.keywords_label, "field 'mKeywordsLabel'", TextView.class);
    target.mNetworksLabel = Utils.findRequiredViewAsType(view, R.id.networks_label, "field 'mNetworksLabel'", TextView.class);
    target.mNetworks = Utils.findRequiredViewAsType(view, R.id.networks, "field 'mNetworks'", TextView.class);
    target.mCollectionRecyclerView = Utils.findRequiredViewAsType(view, R.id.collectionMoviesRecyclerView, "field 'mCollectionRecyclerView'", RecyclerView.class);
    // Section containers are bound as LinearLayout, so the layout's view for each must be a
    // LinearLayout or a subclass.
    target.mCastBlock = Utils.findRequiredViewAsType(view, R.id.cast_block, "field 'mCastBlock'", LinearLayout.class);
    target.mImagesBlock = Utils.findRequiredViewAsType(view, R.id.images_block, "field 'mImagesBlock'", LinearLayout.class);
    target.mVideosBlock = Utils.findRequiredViewAsType(view, R.id.videos_block, "field 'mVideosBlock'", LinearLayout.class);
    target.mRecommendationsBlock = Utils.findRequiredViewAsType(view, R.id.recommended_movies_block, "field 'mRecommendationsBlock'", LinearLayout.class);
    target.mCollectionBlock = Utils.findRequiredViewAsType(view, R.id.collection_movies_block, "field 'mCollectionBlock'", LinearLayout.class);
    target.mGenresLabel = Utils.findRequiredViewAsType(view, R.id.genres_label, "field 'mGenresLabel'", TextView.class);
    target.mDirectorsLabel = Utils.findRequiredViewAsType(view, R.id.directors_label, "field 'mDirectorsLabel'", TextView.class);
    target.mWritersLabel = Utils.findRequiredViewAsType(view, R.id.writers_label, "field 'mWritersLabel'", TextView.class);
    // Its class must match CollapsingToolbarLayout from the design support library imported above,
    // not another toolbar type.
    target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(view, R.id.toolbar_layout, "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
    // User action buttons bound as ImageButton; mRate sits next to the separate mRateValue text
    // view.
    target.mWatchlist = Utils.findRequiredViewAsType(view, R.id.watchlist, "field 'mWatchlist'", ImageButton.class);
    target.mFavorite = Utils.findRequiredViewAsType(view, R.id.favorite, "field 'mFavorite'", ImageButton.class);
    target.mRate = Utils.findRequiredViewAsType(view, R.id.rate, "field 'mRate'", ImageButton.class);
    target.mRateValue = Utils.findRequiredViewAsType(view, R.id.rateValue, "field 'mRateValue'", TextView.class);
    target.mPostsLabel = Utils.findRequiredViewAsType(view, R.id.posts_label, "field 'mPostsLabel'", TextView.class);
    target.mPostsRecyclerView = Utils.findRequiredViewAsType(view, R.id.postsRecyclerView, "field 'mPostsRecyclerView'", RecyclerView.class);
    target.mFactsBlock = Utils.findRequiredViewAsType(view, R.id.facts_block, "field 'mFactsBlock'", LinearLayout.class);
    target.mFactsRecyclerView = Utils.findRequiredViewAsType(view, R.id.factsRecyclerView, "field 'mFactsRecyclerView'", RecyclerView.class);
    // Episode controls, a progress bar and a percentage text. Because every lookup is required,
    // these ids must exist in the layout even when the shown title has no episodes.
    target.mSeasons = Utils.findRequiredViewAsType(view, R.id.btn_all_episodes, "field 'mSeasons'", Button.class);
    target.mFollowButton = Utils.findRequiredViewAsType(view, R.id.btn_follow, "field 'mFollowButton'", Button.class);
    target.mProgressBarEpisodes = Utils.findRequiredViewAsType(view, R.id.progressBarEpisodes, "field 'mProgressBarEpisodes'", ProgressBar.class);
    target.mWatchedPercentage = Utils.findRequiredViewAsType(view, R.id.watchedPercentage, "field 'mWatchedPercentage'", TextView.class);
    target.mTextviewTagline = Utils.findRequiredViewAsType(view, R.id.textview_tagline, "field 'mTextviewTagline'", TextView.class);
    target.mRateBox = Utils.findRequiredViewAsType(view, R.id.rate_box, "field 'mRateBox'", LinearLayout.class);
    target.mTrailerButtom = Utils.findRequiredViewAsType(view, R.id.trailer_button, "field 'mTrailerButtom'", Button.class);
    // The three list entries are looked up as Button, so the layout views with these ids must be
    // Button instances or subclasses.
    target.mListTextView1 = Utils.findRequiredViewAsType(view, R.id.listTextView1, "field 'mListTextView1'", Button.class);
    target.mListTextView2 = Utils.findRequiredViewAsType(view, R.id.listTextView2, "field 'mListTextView2'", Button.class);
    target.mListTextView3 = Utils.findRequiredViewAsType(view, R.id.listTextView3, "field 'mListTextView3'", Button.class);
    target.mListsBlock = Utils.findRequiredViewAsType(view, R.id.lists_block, "field 'mListsBlock'", LinearLayout.class);
    // Views for one review preview, plus a no-reviews text and a spoiler marker. All are required,
    // so the layout must hold the review views and the no-review view at the same time.
    target.mReviewsTitle = Utils.findRequiredViewAsType(view, R.id.review_title, "field 'mReviewsTitle'", TextView.class);
    target.mReviewsAuthorDate = Utils.findRequiredViewAsType(view, R.id.review_author_date, "field 'mReviewsAuthorDate'", TextView.class);
    target.mReviewsRating = Utils.findRequiredViewAsType(view, R.id.review_rating, "field 'mReviewsRating'", TextView.class);
    target.mReviewsRatingSuffix = Utils.findRequiredViewAsType(view, R.id.review_rating_suffix, "field 'mReviewsRatingSuffix'", TextView.class);
    target.mReviewsContent = Utils.findRequiredViewAsType(view, R.id.review_content, "field 'mReviewsContent'", TextView.class);
    target.mNoReviewsYet = Utils.findRequiredViewAsType(view, R.id.review_no_reviews_yet, "field 'mNoReviewsYet'", TextView.class);
    target.mReviewHasSpoilers = Utils.findRequiredViewAsType(view, R.id.hasSpoilers, "field 'mReviewHasSpoilers'", TextView.class);
    target.mAddReviewButton = Utils.findRequiredViewAsType(view, R.id.btnCreateReview, "field 'mAddReviewButton'", Button.class);
    // More action buttons; like the earlier ones, each must be an ImageButton in the layout.
    target.mSeenlistButton = Utils.findRequiredViewAsType(view, R.id.seenlist, "field 'mSeenlistButton'", ImageButton.class);
    target.mBlacklistButton = Utils.findRequiredViewAsType(view, R.id.blacklist, "field 'mBlacklistButton'", ImageButton.class);
    target.mAddToList = Utils.findRequiredViewAsType(view, R.id.list, "field 'mAddToList'", ImageButton.class);
    target.mFriendsRating = Utils.findRequiredViewAsType(view, R.id.friendsRating, "field 'mFriendsRating'", RecyclerView.class);
    target.mRatingsTomatoCriticVotes = Utils.findRequiredViewAsType(view, R.id.ratings_tomato_critic_votes, "field 'mRatingsTomatoCriticVotes'", TextView.class);
    target.mRatingsTomatoUserVotes = Utils.findRequiredViewAsType(view, R.id.ratings_tomato_user_votes, "field 'mRatingsTomatoUserVotes'", TextView.class);
    // The details container and its two toggle buttons are found independently. Nothing here links
    // them, so showing or hiding the container is left to the activity.
    target.mMoreDetails = Utils.findRequiredViewAsType(view, R.id.moreDetails, "field 'mMoreDetails'", LinearLayout.class);
    target.mMoreDetailsButton = Utils.findRequiredViewAsType(view, R.id.moreDetailsButton, "field 'mMoreDetailsButton'", Button.class);
    target.mLessDetailsButton = Utils.findRequiredViewAsType(view, R.id.lessDetailsButton, "field 'mLessDetailsButton'", Button.class);
    // The ten bar views use Utils.findRequiredView, which has no class check, so each field
    // receives a plain View and any view type in the layout is accepted. The vote counts next to
    // them are still checked as TextView. Bars and votes are bound in pairs numbered 1 to 10, and
    // unbind clears the same pairs.
    target.mBarRatingBar1 = Utils.findRequiredView(view, R.id.bar_rating_bar1, "field 'mBarRatingBar1'");
    target.mBarRatingVotes1 = Utils.findRequiredViewAsType(view, R.id.bar_rating_votes1, "field 'mBarRatingVotes1'", TextView.class);
    target.mBarRatingBar2 = Utils.findRequiredView(view, R.id.bar_rating_bar2, "field 'mBarRatingBar2'");
    target.mBarRatingVotes2 = Utils.findRequiredViewAsType(view, R.id.bar_rating_votes2, "field 'mBarRatingVotes2'", TextView.class);
    target.mBarRatingBar3 = Utils.findRequiredView(view, R.id.bar_rating_bar3, "field 'mBarRatingBar3'");
    target.mBarRatingVotes3 = Utils.findRequiredViewAsType(view, R.id.bar_rating_votes3, "field 'mBarRatingVotes3'", TextView.class);
    target.mBarRatingBar4 = Utils.findRequiredView(view, R.id.bar_rating_bar4, "field 'mBarRatingBar4'");
    target.mBarRatingVotes4 = Utils.findRequiredViewAsType(view, R.id.bar_rating_votes4, "field 'mBarRatingVotes4'", TextView.class);
    target.mBarRatingBar5 = Utils.findRequiredView(view, R.id.bar_rating_bar5, "field 'mBarRatingBar5'");
    target.mBarRatingVotes5 = Utils.findRequiredViewAsType(view, R.id.bar_rating_votes5, "field 'mBarRatingVotes5'", TextView.class);
    target.mBarRatingBar6 = Utils.findRequiredView(view, R.id.bar_rating_bar6, "field 'mBarRatingBar6'");
    target.mBarRatingVotes6 = Utils.findRequiredViewAsType(view, R.id.bar_rating_votes6, "field 'mBarRatingVotes6'", TextView.class);
    target.mBarRatingBar7 = Utils.findRequiredView(view, R.id.bar_rating_bar7, "field 'mBarRatingBar7'");
    target.mBarRatingVotes7 = Utils.findRequiredViewAsType(view, R.id.bar_rating_votes7, "field 'mBarRatingVotes7'", TextView.class);
    target.mBarRatingBar8 = Utils.findRequiredView(view, R.id.bar_rating_bar8, "field 'mBarRatingBar8'");
    target.mBarRatingVotes8 = Utils.findRequiredViewAsType(view, R.id.bar_rating_votes8, "field 'mBarRatingVotes8'", TextView.class);
    target.mBarRatingBar9 = Utils.findRequiredView(view, R.id.bar_rating_bar9, "field 'mBarRatingBar9'");
    target.mBarRatingVotes9 = Utils.findRequiredViewAsType(view, R.id.bar_rating_votes9, "field 'mBarRatingVotes9'", TextView.class);
    target.mBarRatingBar10 = Utils.findRequiredView(view, R.id.bar_rating_bar10, "field 'mBarRatingBar10'");
    target.mBarRatingVotes10 = Utils.findRequiredViewAsType(view, R.id.bar_rating_votes10, "field 'mBarRatingVotes10'", TextView.class);
    // The box holding all ten bar pairs is bound last, so a failure in any earlier lookup leaves
    // it unassigned.
    target.mBarRatingBox = Utils.findRequiredViewAsType(view, R.id.bar_rating_box, "field 'mBarRatingBox'", LinearLayout.class);
  }

  /**
   * Releases every view reference taken in the constructor, so afterwards the activity holds none
   * of them.
   */
  @Override
  public void unbind() {
    // Reads the field into a local first, so the clearing below can keep using the activity after
    // the field itself has been set to null.
    TitleDetailActivity target = this.target;
    // A second call finds the field already null and throws, so unbind can succeed only once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the view fields; from here on this binding counts as released.
    this.target = null;

    // Fields are cleared in the same order they were assigned. Any field added to or removed from
    // the constructor needs the same change here, or its view stays referenced after unbind.
    target.mCastRecyclerView = null;
    target.mImagesRecyclerView = null;
    target.mBackdrop = null;
    target.mYoutubeRecyclerView = null;
    target.mRecommendationsRecyclerView = null;
    target.mOriginalTitle = null;
    target.mPlot = null;
    target.mRuntimeLabel = null;
    target.mRuntime = null;
    target.mRatingMpaa = null;
    target.mRatingMpaaLabel = null;
    target.mRatingAge = null;
    target.mRatingAgeLabel = null;
    target.mValvilix_Icon = null;
    target.mValvilix_Rating = null;
    target.mValvilix_Votes = null;
    target.mImdb_Rating = null;
    target.mImdb_Votes = null;
    target.mTomato_Meter = null;
    target.mTomato_User_Meter = null;
    target.mIconRt = null;
    target.mIconRtUser = null;
    target.mIconMetacritic = null;
    target.mMeta_Rating = null;
    target.mTomatoLayout = null;
    target.mTomatoUserLayout = null;
    target.mMetaLayout = null;
    target.mImdbLayout = null;
    target.mTitleTextView = null;
    target.mGenresTextView = null;
    target.mSubtitleTextView = null;
    target.mRatingAgeTextView = null;
    target.mPoster = null;
    target.mBudget = null;
    target.mGrossWorld = null;
    target.mGrossUs = null;
    target.mGrossUa = null;
    target.mCountries = null;
    target.mCompanies = null;
    target.mCompaniesLabel = null;
    target.mBudgetLabel = null;
    target.mGrossUaLabel = null;
    target.mGrossWorldLabel = null;
    target.mGrossUsLabel = null;
    target.mReleasesRecyclerView = null;
    target.mDirectorsRecyclerView = null;
    target.mWritersRecyclerView = null;
    target.mGenresRecyclerView = null;
    target.mKeywordsRecyclerView = null;
    target.mKeywordsLabel = null;
    target.mNetworksLabel = null;
    target.mNetworks = null;
    target.mCollectionRecyclerView = null;
    target.mCastBlock = null;
    target.mImagesBlock = null;
    target.mVideosBlock = null;
    target.mRecommendationsBlock = null;
    target.mCollectionBlock = null;
    target.mGenresLabel = null;
    target.mDirectorsLabel = null;
    target.mWritersLabel = null;
    target.mCollapsingToolbarLayout = null;
    target.mWatchlist = null;
    target.mFavorite = null;
    target.mRate = null;
    target.mRateValue = null;
    target.mPostsLabel = null;
    target.mPostsRecyclerView = null;
    target.mFactsBlock = null;
    target.mFactsRecyclerView = null;
    target.mSeasons = null;
    target.mFollowButton = null;
    target.mProgressBarEpisodes = null;
    target.mWatchedPercentage = null;
    target.mTextviewTagline = null;
    target.mRateBox = null;
    target.mTrailerButtom = null;
    target.mListTextView1 = null;
    target.mListTextView2 = null;
    target.mListTextView3 = null;
    target.mListsBlock = null;
    target.mReviewsTitle = null;
    target.mReviewsAuthorDate = null;
    target.mReviewsRating = null;
    target.mReviewsRatingSuffix = null;
    target.mReviewsContent = null;
    target.mNoReviewsYet = null;
    target.mReviewHasSpoilers = null;
    target.mAddReviewButton = null;
    target.mSeenlistButton = null;
    target.mBlacklistButton = null;
    target.mAddToList = null;
    target.mFriendsRating = null;
    target.mRatingsTomatoCriticVotes = null;
    target.mRatingsTomatoUserVotes = null;
    target.mMoreDetails = null;
    target.mMoreDetailsButton = null;
    target.mLessDetailsButton = null;
    // The untyped bar views and their vote labels are cleared in the same numbered pairs in which
    // they were bound.
    target.mBarRatingBar1 = null;
    target.mBarRatingVotes1 = null;
    target.mBarRatingBar2 = null;
    target.mBarRatingVotes2 = null;
    target.mBarRatingBar3 = null;
    target.mBarRatingVotes3 = null;
    target.mBarRatingBar4 = null;
    target.mBarRatingVotes4 = null;
    target.mBarRatingBar5 = null;
    target.mBarRatingVotes5 = null;
    target.mBarRatingBar6 = null;
    target.mBarRatingVotes6 = null;
    target.mBarRatingBar7 = null;
    target.mBarRatingVotes7 = null;
    target.mBarRatingBar8 = null;
    target.mBarRatingVotes8 = null;
    target.mBarRatingBar9 = null;
    target.mBarRatingVotes9 = null;
    target.mBarRatingBar10 = null;
    target.mBarRatingVotes10 = null;
    // Last field cleared; after this the activity keeps no view reference from this binding.
    target.mBarRatingBox = null;
  }
}
