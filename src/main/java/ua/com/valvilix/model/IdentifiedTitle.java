/*
 * Pairs a string id with a title. Unlike the other models here, its id is a String, and it can be
 * built directly through the constructor as well as filled from the id and title keys.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IdentifiedTitle {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("title")
    private String title;

    public IdentifiedTitle(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
