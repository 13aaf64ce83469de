/*
 * Carries only the vote fields, my, likes and dislikes, that Post, Review, Comment and
 * UserCollection also hold, and exposes them read-only through getters.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoteCounts {

    @Expose
    @SerializedName("my")
    private int myVote;
    @Expose
    @SerializedName("likes")
    private int likes;
    @Expose
    @SerializedName("dislikes")
    private int dislikes;

    public int getMyVote() {
        return myVote;
    }

    public int getLikes() {
        return likes;
    }

    public int getDislikes() {
        return dislikes;
    }

}
