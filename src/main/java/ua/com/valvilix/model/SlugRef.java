/*
 * Pairs an int id with a slug, read from the id and slug keys. It has no setters, so both stay as
 * parsed.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SlugRef {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("slug")
    private String slug;

    public int getId() {
        return id;
    }

    public String getSlug() {
        return slug;
    }
}
