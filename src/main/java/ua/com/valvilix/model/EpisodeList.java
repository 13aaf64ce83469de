/*
 * Wraps the data array of an episodes response. getEpisodes returns null when that key is missing.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EpisodeList {

    @Expose
    @SerializedName("data")
    private List<Episode> episodes = null;

    public List<Episode> getEpisodes() {
        return episodes;
    }
}
