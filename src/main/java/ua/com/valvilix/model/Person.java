/*
 * Models one person's profile as Gson parses it: IMDb and TMDB ids, names and birthplaces under
 * _en and _uk keys, dates kept as strings, lists of credits and image paths, and a favorite flag.
 * setFavorite changes that flag in memory only. getPersonUrl builds a page address from the slug.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Person {

    @Expose
    @SerializedName("id")
    private int id;
    /**
     * Parsed from imdb_id as an int, as tmdbId is from themoviedb_id. A missing key leaves 0.
     */
    @Expose
    @SerializedName("imdb_id")
    private int imdbId;
    @Expose
    @SerializedName("themoviedb_id")
    private int tmdbId;
    @Expose
    @SerializedName("slug")
    private String slug;
    @Expose
    @SerializedName("name_en")
    private String nameEn;
    @Expose
    @SerializedName("name_uk")
    private String nameUk;
    @Expose
    @SerializedName("biography")
    private String biography;
    @Expose
    @SerializedName("poster_tmdb")
    private String posterTmdb;
    @Expose
    @SerializedName("poster_valvilix")
    private String posterSite;
    /**
     * birthday and deathday stay as the strings the JSON gives, with no date parsing here.
     * deathday is null when its key is absent.
     */
    @Expose
    @SerializedName("birthday")
    private String birthday;
    @Expose
    @SerializedName("deathday")
    private String deathday;
    @Expose
    @SerializedName("age")
    private int age;
    @Expose
    @SerializedName("height")
    private int height;
    @Expose
    @SerializedName("zodiac")
    private String zodiac;
    @Expose
    @SerializedName("birthplace_uk")
    private String birthplaceUk;
    @Expose
    @SerializedName("birthplace_en")
    private String birthplaceEn;
    @Expose
    @SerializedName("my_favorite")
    private boolean favorite;
    /**
     * Filled from the posts key, with each entry a title and slug pair. It stays null rather than
     * empty when the key is missing.
     */
    @Expose
    @SerializedName("posts")
    private List<TitleSlug> credits = null;
    @Expose
    @SerializedName("posters")
    private List<String> posters = null;
    @Expose
    @SerializedName("backdrops")
    private List<String> backdrops = null;

    public int getId() {
        return id;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameUk() {
        return nameUk;
    }

    public String getPosterTmdb() {
        return posterTmdb;
    }

    public String getPosterSite() {
        return posterSite;
    }

    public int getAge() {
        return age;
    }

    public String getDeathday() {
        return deathday;
    }

    public String getBirthday() {
        return birthday;
    }

    public List<TitleSlug> getCredits() {
        return credits;
    }

    public int getHeight() {
        return height;
    }

    public String getZodiac() {
        return zodiac;
    }

    public String getBirthplaceUk() {
        return birthplaceUk;
    }

    public String getBirthplaceEn() {
        return birthplaceEn;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public String getBiography() {
        return biography;
    }

    public List<String> getPosters() {
        return posters;
    }

    public List<String> getBackdrops() {
        return backdrops;
    }

    public String getPersonUrl() {
        return String.format("https://films.example/persons/%s", slug);
    }

    public int getImdbId() {
        return imdbId;
    }

    public int getTmdbId() {
        return tmdbId;
    }
}
