/*
 * Describes one cast entry parsed by Gson, with names under the name_en and name_uk keys and two
 * poster paths. Its favorite flag is the only field a caller can change after parsing, through
 * setFavorite.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CastMember {

    @Expose
    @SerializedName("id")
    private int id;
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
    @SerializedName("poster_tmdb")
    private String posterTmdb;
    /**
     * Filled from the poster_valvilix key, not from a key named like the field, while posterTmdb
     * comes from poster_tmdb. Either is null when its key is missing.
     */
    @Expose
    @SerializedName("poster_valvilix")
    private String posterSite;
    @Expose
    @SerializedName("episodes")
    private int episodes;
    @Expose
    @SerializedName("character")
    private String character;
    /**
     * jobs arrives as a JSON array of ints. getJobs returns this same array, so a caller that
     * writes into it changes this object.
     */
    @Expose
    @SerializedName("jobs")
    private int[] jobs;
    @Expose
    @SerializedName("birthday")
    private String birthday;
    @Expose
    @SerializedName("age")
    private int age;
    /**
     * Read from my_favorite. setFavorite overwrites it in memory only.
     */
    @Expose
    @SerializedName("my_favorite")
    private boolean favorite;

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

    public int getEpisodes() {
        return episodes;
    }

    public String getSlug() {
        return slug;
    }

    public String getCharacter() {
        return character;
    }

    public int getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public int[] getJobs() {
        return jobs;
    }
}
