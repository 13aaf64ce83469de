/*
 * Wraps one page of posts: total comes from the total key and the post list from data, which stays
 * null if that key is absent.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostList {

    @Expose
    @SerializedName("total")
    private int total;
    @Expose
    @SerializedName("data")
    private List<Post> posts = null;

    public int getTotal() {
        return total;
    }

    public List<Post> getPosts() {
        return posts;
    }
}
