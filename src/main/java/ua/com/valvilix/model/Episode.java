/*
 * Holds one episode parsed from JSON: its id, episode number, title, release_date as an int, and a
 * my_watched flag that setWatched changes locally.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Episode {

    @Expose
    @SerializedName("id")
    private int episodeId;
    /**
     * The episode key fills episodeNumber, while the id key fills episodeId; the two are separate
     * values.
     */
    @Expose
    @SerializedName("episode")
    private int episodeNumber;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("release_date")
    private int releaseDate;
    @Expose
    @SerializedName("my_watched")
    private boolean watched;

    public int getEpisodeId() {
        return episodeId;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public String getTitle() {
        return title;
    }

    public int getReleaseDate() {
        return releaseDate;
    }

    public boolean isWatched() {
        return watched;
    }
}
