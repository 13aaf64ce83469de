/*
 * Models one review with its text, spoiler flag, rating, author and vote counts. Gson fills it
 * from JSON, or code builds one through the constructor. Setters then edit the title, body,
 * spoilers flag and the three vote fields, and getReviewUrl turns the slug into a page address.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Review {

    @Expose
    @SerializedName("likes")
    private int likes;
    @Expose
    @SerializedName("dislikes")
    private int dislikes;
    /**
     * Mapped from the key my. setMyVote overwrites it without touching likes or dislikes.
     */
    @Expose
    @SerializedName("my")
    private int myVote;
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("slug")
    private String slug;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("body")
    private String body;
    @Expose
    @SerializedName("spoilers")
    private boolean spoilers;
    @Expose
    @SerializedName("created_at")
    private int createdAt;
    @Expose
    @SerializedName("user")
    private Author user;
    @Expose
    @SerializedName("rating")
    private int rating;

    /**
     * The parameters come in a different order from the fields, with slug last. likes, dislikes
     * and myVote are not taken and start at 0.
     */
    public Review(int id, String title, String body, boolean spoilers, int createdAt, Author user, int rating, String slug) {
        this.id = id;
        this.slug = slug;
        this.title = title;
        this.body = body;
        this.spoilers = spoilers;
        this.createdAt = createdAt;
        this.user = user;
        this.rating = rating;
    }

    public int getId() {
        return id;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSpoilers(boolean spoilers) {
        this.spoilers = spoilers;
    }

    public String getTitle() {
        return title;
    }

    public void setDislikes(int dislikes) {
        this.dislikes = dislikes;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setMyVote(int myVote) {
        this.myVote = myVote;
    }

    public boolean isSpoilers() {
        return spoilers;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public Author getUser() {
        return user;
    }

    public int getRating() {
        return rating;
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

    public String getReviewUrl() {
        return String.format("https://films.example/reviews/%s", slug);
    }
}
