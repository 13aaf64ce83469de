/*
 * Wraps the data array of a comments response. getComments returns null when that key is absent.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentList {

    @Expose
    @SerializedName("data")
    private List<Comment> comments = null;

    public List<Comment> getComments() {
        return comments;
    }
}
