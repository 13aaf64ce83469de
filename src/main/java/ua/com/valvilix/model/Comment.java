/*
 * Models one comment: Gson fills its fields from JSON keys such as my and link, or code builds one
 * through the constructor. The vote setters and setBody then change it in place, and getCommentUrl
 * joins the link and id into a page address.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class Comment {

    @Expose
    @SerializedName("id")
    private int commentId;
    @Expose
    @SerializedName("body")
    private String body;
    @Expose
    @SerializedName("likes")
    private int likes;
    @Expose
    @SerializedName("dislikes")
    private int dislikes;
    /**
     * Mapped from the key my. setMyVote overwrites it, and setLikes and setDislikes likewise write
     * only their own field, so none of the three adjusts the others.
     */
    @Expose
    @SerializedName("my")
    private int myVote;
    @Expose
    @SerializedName("created_at")
    private int createdAt;
    @Expose
    @SerializedName("user")
    private Author user;
    @Expose
    @SerializedName("link")
    private String link;
    @Expose
    @SerializedName("level")
    private int level;

    /**
     * Takes every mapped field, but in its own order, with user third rather than last. Gson does
     * not call a constructor with parameters, so JSON parsing does not pass through here.
     */
    public Comment(int commentId, String body, Author user, int likes, int dislikes, int myVote, int createdAt, String link, int level) {
        this.commentId = commentId;
        this.body = body;
        this.likes = likes;
        this.dislikes = dislikes;
        this.myVote = myVote;
        this.createdAt = createdAt;
        this.user = user;
        this.link = link;
        this.level = level;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setDislikes(int dislikes) {
        this.dislikes = dislikes;
    }

    public int getLevel() {
        return level;
    }

    public void setMyVote(int myVote) {
        this.myVote = myVote;
    }

    public Author getUser() {
        return user;
    }

    public int getLikes() {
        return likes;
    }

    public int getDislikes() {
        return dislikes;
    }

    public int getMyVote() {
        return myVote;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    // The link is a site-relative path; the anchor points at this comment on the page.
    public String getCommentUrl() {
        return String.format(Locale.getDefault(), "https://films.example%s#comment_%d", link, commentId);
    }
}
