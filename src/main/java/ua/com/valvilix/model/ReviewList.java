/*
 * Wraps the data array of a reviews response. getReviews returns null when that key is missing.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReviewList {

    @Expose
    @SerializedName("data")
    private List<Review> reviews = null;

    public List<Review> getReviews() {
        return reviews;
    }
}
