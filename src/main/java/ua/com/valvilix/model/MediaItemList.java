/*
 * Wraps the data array of a media listing. getItems returns null when that key is missing.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MediaItemList {

    @Expose
    @SerializedName("data")
    private List<MediaItem> items = null;

    public List<MediaItem> getItems() {
        return items;
    }
}
