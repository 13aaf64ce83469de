/*
 * Models one user-made collection as Gson parses it: its text, type, privacy code, author, counts
 * and the caller's vote. Setters let a caller change the title, body, privacy and the three vote
 * fields in memory, while the comment and item counts stay as parsed. getCollectionUrl builds the
 * page address from the slug.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserCollection {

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
    @SerializedName("type")
    private int type;
    @Expose
    @SerializedName("poster_tmdb")
    private String posterTmdb;
    /**
     * An int code read from the privacy key. setPrivacy stores any int without checking it.
     */
    @Expose
    @SerializedName("privacy")
    private int privacy;
    @Expose
    @SerializedName("created_at")
    private int createdAt;
    @Expose
    @SerializedName("user")
    private Author user;
    @Expose
    @SerializedName("comments_count")
    private int commentsCount;
    @Expose
    @SerializedName("items_count")
    private int itemsCount;
    @Expose
    @SerializedName("likes")
    private int likes;
    @Expose
    @SerializedName("dislikes")
    private int dislikes;
    /**
     * Mapped from the key my. setLikes, setDislikes and setMyVote each change one field and leave
     * the others as they were.
     */
    @Expose
    @SerializedName("my")
    private int myVote;

    public int getId() {
        return id;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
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

    public int getType() {
        return type;
    }

    public void setMyVote(int myVote) {
        this.myVote = myVote;
    }

    public String getPosterTmdb() {
        return posterTmdb;
    }

    public int getPrivacy() {
        return privacy;
    }

    public int getCreatedAt() {
        return createdAt;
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

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public String getCollectionUrl() {
        return String.format("https://films.example/lists/%s", slug);
    }

    public String getSlug() {
        return slug;
    }
}
