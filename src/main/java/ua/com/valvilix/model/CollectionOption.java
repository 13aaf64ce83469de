/*
 * Carries one selectable collection from JSON with its id, title, privacy code and an in_list
 * flag. setInList lets a caller flip that flag locally without reparsing.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CollectionOption {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("privacy")
    private int privacy;
    /**
     * Filled from the in_list key, and false when the key is absent.
     */
    @Expose
    @SerializedName("in_list")
    private boolean inList;
    @Expose
    @SerializedName("title")
    private String title;

    public int getId() {
        return id;
    }

    public void setInList(boolean inList) {
        this.inList = inList;
    }

    public String getTitle() {
        return title;
    }

    public int getPrivacy() {
        return privacy;
    }

    public boolean isInList() {
        return inList;
    }
}
