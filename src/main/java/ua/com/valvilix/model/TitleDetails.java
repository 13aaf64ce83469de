/*
 * Holds the full record of one title that TitleLoader returns, with each field bound by
 * @SerializedName to its JSON key. When a key is missing, Gson leaves primitives at 0 or false,
 * and leaves nested objects, lists and the boxed ratingAge at null. Getters hand back the stored
 * values as they are. A few setters let the rating counters and the my-prefixed flags change on
 * the object after it is loaded. getYearsLabel, hasUkrTranslation and isOnlySubtitles turn raw
 * ints into display values.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TitleDetails {

    @SerializedName("poster_valvilix")
    @Expose
    private String posterValvilix;
    @SerializedName("poster_tmdb")
    @Expose
    private String posterTmdb;
    @SerializedName("backdrop_tmdb")
    @Expose
    private String backdropTmdb;
    /**
     * getYearsLabel compares type with 1 only. Every other value, including the 0 left by a
     * missing key, goes on to the end-year checks.
     */
    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("metascore")
    @Expose
    private int metascore;
    @SerializedName("metaslug")
    @Expose
    private String metaslug;
    @SerializedName("imdb_rating")
    @Expose
    private int imdbRating;
    @SerializedName("imdb_votes")
    @Expose
    private int imdbVotes;
    @SerializedName("rating")
    @Expose
    private int rating;
    @SerializedName("votes")
    @Expose
    private int votes;
    @SerializedName("tomato_meter")
    @Expose
    private int tomatoMeter;
    @SerializedName("tomato_meter_count")
    @Expose
    private int tomatoMeterCount;
    @SerializedName("tomato_user_meter")
    @Expose
    private int tomatoUserMeter;
    @SerializedName("tomato_user_rating")
    @Expose
    private int tomatoUserRating;
    @SerializedName("tomato_user_count")
    @Expose
    private int tomatoUserCount;
    @SerializedName("tomato_url")
    @Expose
    private String tomatoUrl;
    @SerializedName("premiere_dvd")
    @Expose
    private String premiereDvd;
    @SerializedName("premiere_bluray")
    @Expose
    private String premiereBluray;
    @SerializedName("premiere_digital")
    @Expose
    private String premiereDigital;
    @SerializedName("number_of_seasons")
    @Expose
    private int numberOfSeasons;
    @SerializedName("number_of_episodes")
    @Expose
    private int numberOfEpisodes;
    @SerializedName("id")
    @Expose
    private int id;
    /**
     * Both flags arrive as ints, not booleans. hasUkrTranslation and isOnlySubtitles read them,
     * and they test the values differently.
     */
    @SerializedName("has_ukr_translation")
    @Expose
    private int ukrTranslation;
    @SerializedName("has_only_subtitles")
    @Expose
    private int onlySubtitles;
    @SerializedName("reviewPreview")
    @Expose
    private Review reviewPreview;
    /**
     * The my-prefixed fields default to 0 or false when the response omits them. Most of them have
     * setters further down, so a change made after loading can be shown on this object.
     */
    @SerializedName("myRating")
    @Expose
    private int myRating;
    @SerializedName("myWatchlist")
    @Expose
    private boolean myWatchlist;
    @SerializedName("myFavorite")
    @Expose
    private boolean myFavorite;
    @SerializedName("myFollow")
    @Expose
    private boolean myFollow;
    @SerializedName("mySeenlist")
    @Expose
    private boolean mySeenlist;
    @SerializedName("myBlacklist")
    @Expose
    private boolean myBlacklist;
    @SerializedName("myWatchedPercent")
    @Expose
    private int myWatchedPercent;
    @SerializedName("myReviewId")
    @Expose
    private int myReviewId;

    @SerializedName("rating_breakdown")
    @Expose
    private RatingDistribution ratingBreakdown;

    public RatingDistribution getRatingBreakdown() {
        return ratingBreakdown;
    }

    /**
     * This setter and the other setters in the class only change this in-memory object. Nothing
     * here sends the value anywhere.
     */
    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setMyWatchlist(boolean myWatchlist) {
        this.myWatchlist = myWatchlist;
    }

    /**
     * Each list starts as null and Gson replaces it only when its key is present, so a getter can
     * return null as well as an empty list. The getters return the stored list itself, so changing
     * the list a getter returns also changes this object.
     */
    @SerializedName("friendsRatings")
    @Expose
    private List<Rater> friendsRatings = null;

    @SerializedName("posts")
    @Expose
    private List<TitleSlug> posts = null;

    @SerializedName("lists")
    @Expose
    private List<IdentifiedTitle> lists = null;

    @SerializedName("keywords")
    @Expose
    private List<IdentifiedTitle> keywords = null;

    @SerializedName("companies")
    @Expose
    private List<IdentifiedTitle> companies = null;

    @SerializedName("countries")
    @Expose
    private List<IdentifiedTitle> countries = null;

    @SerializedName("genres")
    @Expose
    private List<IdentifiedTitle> genres = null;

    @SerializedName("actors")
    @Expose
    private List<CastMember> actors = null;

    @SerializedName("directors")
    @Expose
    private List<CastMember> directors = null;

    @SerializedName("writers")
    @Expose
    private List<CastMember> writers = null;

    @SerializedName("recommendations")
    @Expose
    private List<TitleSummary> recommendations = null;

    @SerializedName("collectionMovies")
    @Expose
    private List<TitleSummary> collectionMovies = null;

    @SerializedName("directorMovies")
    @Expose
    private List<TitleSummary> directorMovies = null;

    @SerializedName("images")
    @Expose
    private List<String> images = null;

    @SerializedName("videos")
    @Expose
    private List<Video> videos = null;

    @SerializedName("facts")
    @Expose
    private List<String> facts = null;

    @SerializedName("networks")
    @Expose
    private List<IdentifiedTitle> networks = null;

    /**
     * year and yearEnd feed getYearsLabel. A missing year_end reads as 0, which that method treats
     * as "no end year".
     */
    @SerializedName("year")
    @Expose
    private int year;
    @SerializedName("year_end")
    @Expose
    private int yearEnd;
    @SerializedName("imdb_id")
    @Expose
    private int imdbId;
    @SerializedName("themoviedb_id")
    @Expose
    private int themoviedbId;
    @SerializedName("released_ua")
    @Expose
    private String releasedUa;
    @SerializedName("released_en")
    @Expose
    private String releasedEn;
    @SerializedName("name_uk")
    @Expose
    private String nameUk;
    @SerializedName("name_en")
    @Expose
    private String nameEn;
    @SerializedName("name_original")
    @Expose
    private String nameOriginal;
    @SerializedName("tagline_uk")
    @Expose
    private String taglineUk;
    @SerializedName("plot_uk")
    @Expose
    private String plotUk;
    /**
     * budget, budgetNative and budgetNativeCurrency are ints, so they hold at most 2147483647. The
     * gross fields below are longs and can hold larger numbers.
     */
    @SerializedName("budget")
    @Expose
    private int budget;
    @SerializedName("budget_native")
    @Expose
    private int budgetNative;
    @SerializedName("budget_native_currency")
    @Expose
    private int budgetNativeCurrency;
    @SerializedName("gross")
    @Expose
    private long gross;
    @SerializedName("gross_ua_usd")
    @Expose
    private long grossUaUsd;
    @SerializedName("gross_ua_uah")
    @Expose
    private long grossUaUah;
    @SerializedName("gross_us")
    @Expose
    private long grossUs;
    @SerializedName("top_gross_ua")
    @Expose
    private int topGrossUa;
    @SerializedName("runtime")
    @Expose
    private int runtime;
    @SerializedName("trailer")
    @Expose
    private String trailer;
    @SerializedName("rating_mpaa")
    @Expose
    private String ratingMpaa;
    @SerializedName("rating_mpaa_description")
    @Expose
    private String ratingMpaaDescription;
    /**
     * ratingAge is a boxed Integer, unlike the other numbers. It stays null when the key is
     * missing or null, where an int would read as 0. Callers should check for null before
     * unboxing.
     */
    @SerializedName("rating_age")
    @Expose
    private Integer ratingAge;

    public int getYear() {
        return year;
    }

    /**
     * This getter is private. Within the class, only getYearsLabel reads yearEnd through it.
     */
    private int getYearEnd() {
        return yearEnd;
    }

    public int getImdbId() {
        return imdbId;
    }

    public int getThemoviedbId() {
        return themoviedbId;
    }

    public String getReleasedUa() {
        return releasedUa;
    }

    public String getReleasedEn() {
        return releasedEn;
    }

    public String getNameUk() {
        return nameUk;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameOriginal() {
        return nameOriginal;
    }

    public String getTaglineUk() {
        return taglineUk;
    }

    public String getPlotUk() {
        return plotUk;
    }

    public int getBudget() {
        return budget;
    }

    public int getBudgetNative() {
        return budgetNative;
    }

    public int getBudgetNativeCurrency() {
        return budgetNativeCurrency;
    }

    public long getGross() {
        return gross;
    }

    public long getGrossUaUsd() {
        return grossUaUsd;
    }

    public long getGrossUaUah() {
        return grossUaUah;
    }

    public long getGrossUs() {
        return grossUs;
    }

    public int getTopGrossUa() {
        return topGrossUa;
    }

    public int getRuntime() {
        return runtime;
    }

    public String getTrailer() {
        return trailer;
    }

    public String getRatingMpaa() {
        return ratingMpaa;
    }

    public String getRatingMpaaDescription() {
        return ratingMpaaDescription;
    }

    public Integer getRatingAge() {
        return ratingAge;
    }

    public String getPosterValvilix() {
        return posterValvilix;
    }

    public String getPosterTmdb() {
        return posterTmdb;
    }

    public String getBackdropTmdb() {
        return backdropTmdb;
    }

    public int getType() {
        return type;
    }

    public int getMetascore() {
        return metascore;
    }

    public String getMetaslug() {
        return metaslug;
    }

    public int getImdbRating() {
        return imdbRating;
    }

    public int getImdbVotes() {
        return imdbVotes;
    }

    public int getRating() {
        return rating;
    }

    public int getVotes() {
        return votes;
    }

    public int getTomatoMeter() {
        return tomatoMeter;
    }

    public int getTomatoMeterCount() {
        return tomatoMeterCount;
    }

    public int getTomatoUserMeter() {
        return tomatoUserMeter;
    }

    public int getTomatoUserRating() {
        return tomatoUserRating;
    }

    public int getTomatoUserCount() {
        return tomatoUserCount;
    }

    public String getTomatoUrl() {
        return tomatoUrl;
    }

    public String getPremiereDvd() {
        return premiereDvd;
    }

    public String getPremiereBluray() {
        return premiereBluray;
    }

    public String getPremiereDigital() {
        return premiereDigital;
    }

    public int getNumberOfSeasons() {
        return numberOfSeasons;
    }

    public int getNumberOfEpisodes() {
        return numberOfEpisodes;
    }

    public List<TitleSlug> getPosts() {
        return posts;
    }

    public List<IdentifiedTitle> getKeywords() {
        return keywords;
    }

    public List<IdentifiedTitle> getCompanies() {
        return companies;
    }

    public List<IdentifiedTitle> getCountries() {
        return countries;
    }

    public List<IdentifiedTitle> getGenres() {
        return genres;
    }

    public List<CastMember> getActors() {
        return actors;
    }

    public List<CastMember> getDirectors() {
        return directors;
    }

    public List<CastMember> getWriters() {
        return writers;
    }

    public List<TitleSummary> getRecommendations() {
        return recommendations;
    }

    public List<TitleSummary> getCollectionMovies() {
        return collectionMovies;
    }

    public List<String> getImages() {
        return images;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public List<String> getFacts() {
        return facts;
    }

    public List<IdentifiedTitle> getNetworks() {
        return networks;
    }

    public Review getReviewPreview() {
        return reviewPreview;
    }

    public int getMyRating() {
        return myRating;
    }

    public boolean isMyWatchlist() {
        return myWatchlist;
    }

    public boolean isMyFavorite() {
        return myFavorite;
    }

    public boolean isMyFollow() {
        return myFollow;
    }

    public int getMyWatchedPercent() {
        return myWatchedPercent;
    }

    public String getValvilixUrl() {
        // String.format puts the slug field, declared further down, into a fixed address. If slug
        // is null, %s writes the text null in its place.
        return String.format("https://films.example/titles/%s", slug);
    }

    public List<IdentifiedTitle> getLists() {
        return lists;
    }

    public int getMyReviewId() {
        return myReviewId;
    }

    public boolean isMyBlacklist() {
        return myBlacklist;
    }

    public boolean isMySeenlist() {
        return mySeenlist;
    }

    // Type 1 titles, titles without a distinct end year show only the start year
    public String getYearsLabel() {
        // Type 1 returns the start year whatever yearEnd holds. For example, type 1 with year 2010
        // and yearEnd 2014 still gives 2010.
        if (getType() == 1) {
            return String.valueOf(getYear());
        } else if (getYearEnd() == getYear()) {
            return String.valueOf(getYear());
        } else if (getYearEnd() == 0) {
            return String.valueOf(getYear());
        } else {
            // The range uses an em dash with no spaces, so year 2010 with yearEnd 2014 gives
            // 2010—2014. No branch compares the two years' order.
            return getYear() + "—" + getYearEnd();
        }
    }

    public List<Rater> getFriendsRatings() {
        return friendsRatings;
    }

    public boolean hasUkrTranslation() {
        // Any nonzero value counts as true here, so 1 and 2 both give true. Only 0 or a missing
        // key gives false.
        return this.ukrTranslation != 0;
    }

    public boolean isOnlySubtitles() {
        // Only exactly 1 gives true, so a value of 2 gives false. That differs from
        // hasUkrTranslation's nonzero test.
        return this.onlySubtitles == 1;
    }

    public int getId() {
        return id;
    }

    /**
     * Gson maps by key, not by where a field is declared, so declaring slug after the methods
     * still fills it. getValvilixUrl and getSlug both read this field.
     */
    @SerializedName("slug")
    @Expose
    private String slug;

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public void setMyFavorite(boolean myFavorite) {
        this.myFavorite = myFavorite;
    }

    public String getSlug() {
        return slug;
    }

    /**
     * setMyRating leaves rating and votes unchanged. Those have their own setters, setRating and
     * setVotes.
     */
    public void setMyRating(int myRating) {
        this.myRating = myRating;
    }

    public void setMyFollow(boolean myFollow) {
        this.myFollow = myFollow;
    }

    public void setMyBlacklist(boolean myBlacklist) {
        this.myBlacklist = myBlacklist;
    }

    public void setMySeenlist(boolean mySeenlist) {
        this.mySeenlist = mySeenlist;
    }
}
