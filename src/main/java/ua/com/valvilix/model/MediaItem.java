/*
 * Describes one media entry in a list. Gson fills id, type, title, slug, two poster paths and a
 * time value from JSON, and the class exposes them only through getters.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MediaItem {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("type")
    private int type;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("slug")
    private String slug;
    @Expose
    @SerializedName("poster_tmdb")
    private String posterTmdb;
    /**
     * Read from the poster_valvilix key, while posterTmdb above comes from poster_tmdb. Either is
     * null when its key is absent.
     */
    @Expose
    @SerializedName("poster_valvilix")
    private String posterSite;
    @Expose
    @SerializedName("time")
    private int time;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getPosterTmdb() {
        return posterTmdb;
    }

    public String getPosterSite() {
        return posterSite;
    }

    public int getTime() {
        return time;
    }

    public String getSlug() {
        return slug;
    }
}
