/*
 * Holds one user's rating with a display name and avatar path, read from the rating, name and
 * avatar keys and exposed only through getters.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Rater {

    @Expose
    @SerializedName("rating")
    private int rating;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("avatar")
    private String avatar;

    public int getRating() {
        return rating;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
