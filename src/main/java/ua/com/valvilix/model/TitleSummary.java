/*
 * Holds the short form of a title, used for search results in TitleSearchResponse and for the
 * recommendation, collection and director lists in TitleDetails. Gson fills each field from the
 * JSON key in its @SerializedName. Setters for myRating and the watchlist, favorite, seen and
 * blacklist flags let an item in a list be updated in place. getDisplayTitle builds a one-line
 * label from the name fields and the year.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TitleSummary {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("slug")
    @Expose
    private String slug;
    @SerializedName("name_uk")
    @Expose
    private String nameUk;
    @SerializedName("name_en")
    @Expose
    private String nameEn;
    @SerializedName("year")
    @Expose
    private int year;
    @SerializedName("poster_tmdb")
    @Expose
    private String posterTmdb;
    @SerializedName("poster_valvilix")
    @Expose
    private String posterValvilix;
    @SerializedName("imdb_rating")
    @Expose
    private int imdbRating;
    @SerializedName("rating")
    @Expose
    private int rating;
    /**
     * Both flags arrive as ints, and the two readers near the end of the class test them
     * differently.
     */
    @SerializedName("has_ukr_translation")
    @Expose
    private int ukrTranslation;
    @SerializedName("has_only_subtitles")
    @Expose
    private int onlySubtitles;
    @SerializedName("myRating")
    @Expose
    private int myRating;
    @SerializedName("myWatchlist")
    @Expose
    private boolean myWatchlist;
    @SerializedName("myFavorite")
    @Expose
    private boolean myFavorite;
    @SerializedName("mySeenlist")
    @Expose
    private boolean mySeenlist;
    @SerializedName("myBlacklist")
    @Expose
    private boolean myBlacklist;

    public int getId() {
        return id;
    }

    /**
     * This setter and the other setters here only change this object. They do not touch rating or
     * anything else.
     */
    public void setMyRating(int rating) {
        myRating = rating;
    }

    public void setMyWatchlist(boolean myWatchlist) {
        this.myWatchlist = myWatchlist;
    }

    public String getSlug() {
        return slug;
    }

    public void setMyFavorite(boolean myFavorite) {
        this.myFavorite = myFavorite;
    }

    public String getNameUk() {
        return nameUk;
    }

    public void setMySeenlist(boolean mySeenlist) {
        this.mySeenlist = mySeenlist;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setMyBlacklist(boolean myBlacklist) {
        this.myBlacklist = myBlacklist;
    }

    public int getYear() {
        return year;
    }

    public String getPosterTmdb() {
        return posterTmdb;
    }

    public int getImdbRating() {
        return imdbRating;
    }

    public int getRating() {
        return rating;
    }

    /**
     * An empty or null nameUk falls back to nameEn. For example, nameUk "" with nameEn "Alien" and
     * year 1979 gives "Alien (1979)". If both names are null, the label reads "null (1979)". A
     * missing year shows as "(0)".
     */
    public String getDisplayTitle() {
        return ((nameUk != null) && (!nameUk.isEmpty()) ? nameUk : nameEn) + " (" + year + ")";
    }

    public int getMyRating() {
        return myRating;
    }

    /**
     * These fields, declared after the methods, still bind by key. When a key is missing, the
     * strings and jobs stay null and the numbers stay 0.
     */
    @SerializedName("released_en")
    @Expose
    private String releasedEn;
    @SerializedName("released_ua")
    @Expose
    private String releasedUa;
    @SerializedName("jobs")
    @Expose
    private int[] jobs;
    @SerializedName("character")
    @Expose
    private String character;
    @SerializedName("episodes")
    @Expose
    private int episodes;
    @SerializedName("myEpisodes")
    @Expose
    private int myEpisodes;
    @SerializedName("gross_ua_usd")
    @Expose
    private long grossUaUsd;
    @SerializedName("gross_us")
    @Expose
    private long grossUs;
    @SerializedName("gross")
    @Expose
    private long gross;

    public String getPosterValvilix() {
        return posterValvilix;
    }

    public boolean isMyWatchlist() {
        return myWatchlist;
    }

    public boolean isMyFavorite() {
        return myFavorite;
    }

    public String getReleasedEn() {
        return releasedEn;
    }

    public String getReleasedUa() {
        return releasedUa;
    }

    public String getCharacter() {
        return character;
    }

    public int getEpisodes() {
        return episodes;
    }

    /**
     * Returns the stored array itself, not a copy, so writes into it change this object. The
     * result is null when jobs was absent.
     */
    public int[] getJobs() {
        return jobs;
    }

    public long getGrossUaUsd() {
        return grossUaUsd;
    }

    public long getGrossUs() {
        return grossUs;
    }

    public long getGross() {
        return gross;
    }

    public boolean isMySeenlist() {
        return mySeenlist;
    }

    public boolean isMyBlacklist() {
        return myBlacklist;
    }

    /**
     * Any nonzero value gives true; only 0 or a missing key gives false.
     */
    public boolean hasUkrTranslation() {
        return this.ukrTranslation != 0;
    }

    /**
     * Only exactly 1 gives true, so 2 gives false, unlike hasUkrTranslation.
     */
    public boolean isOnlySubtitles() {
        return this.onlySubtitles == 1;
    }

    public int getMyEpisodes() {
        return myEpisodes;
    }
}
