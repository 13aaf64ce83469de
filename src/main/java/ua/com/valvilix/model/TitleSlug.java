/*
 * Pairs a title with a slug from the title and slug keys. Person holds a list of these under its
 * posts key.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TitleSlug {

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("slug")
    private String slug;

    public String getTitle() {
        return title;
    }

    public String getSlug() {
        return slug;
    }
}
