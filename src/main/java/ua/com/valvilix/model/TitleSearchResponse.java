/*
 * Wraps a search reply: an int total and a data list of TitleSummary items. total is read
 * separately from the list, and data stays null if its key is missing.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TitleSearchResponse {
    @SerializedName("total")
    @Expose
    private int total;
    @SerializedName("data")
    @Expose
    private List<TitleSummary> data = null;

    public int getTotal() {
        return total;
    }

    public List<TitleSummary> getData() {
        return data;
    }
}
