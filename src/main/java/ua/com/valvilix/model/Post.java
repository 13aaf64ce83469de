/*
 * Holds one post from JSON with its counts and the caller's own vote. setLikes, setDislikes and
 * setMyVote let a caller update those three in memory, and getPostUrl turns the slug into a page
 * address.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Post {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("slug")
    private String slug;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("source")
    private String source;
    @Expose
    @SerializedName("created_at")
    private int createdAt;
    /**
     * Read from comments_count. It has no setter, so it keeps the parsed value.
     */
    @Expose
    @SerializedName("comments_count")
    private int commentsCount;
    @Expose
    @SerializedName("type")
    private int type;
    @Expose
    @SerializedName("likes")
    private int likes;
    @Expose
    @SerializedName("dislikes")
    private int dislikes;
    /**
     * Mapped from the key my. Each of the three vote setters writes one field and never recomputes
     * the others.
     */
    @Expose
    @SerializedName("my")
    private int myVote;

    public int getId() {
        return id;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getTitle() {
        return title;
    }

    public void setDislikes(int dislikes) {
        this.dislikes = dislikes;
    }

    public String getSlug() {
        return slug;
    }

    public void setMyVote(int myVote) {
        this.myVote = myVote;
    }

    public String getImage() {
        return image;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public int getCommentsCount() {
        return commentsCount;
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

    public String getPostUrl() {
        return String.format("https://films.example/posts/%s", slug);
    }

    public String getSource() {
        return source;
    }

    public int getType() {
        return type;
    }
}
