/*
 * Holds one forum thread as decoded by Gson from a threads page, using SerializedName to map JSON
 * keys such as created_at to fields. The constructor builds a thread by hand and sets the latest
 * comment time equal to the creation time. getUrl derives a web address from the slug.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ForumThread {

	@Expose	@SerializedName("id") private int		id;
	@Expose	@SerializedName("slug") private String	slug;
	@Expose	@SerializedName("title") private String	title;
	@Expose	@SerializedName("type") private int		type;
	@Expose	@SerializedName("created_at") private int createdAt;
	@Expose	@SerializedName("latest_comment_time") private int latestCommentTime;
	@Expose	@SerializedName("user") private Author	user;
	@Expose	@SerializedName("comments_count") private int commentsCount;
	@Expose	@SerializedName("closed") private int closed;
	@Expose	@SerializedName("pinned") private int pinned;
	@Expose	@SerializedName("mySubscribed") private boolean mySubscribed;

	/**
	 * Sets latestCommentTime to createdAt, so a thread built here reads as having had no later
	 * comment; for example, createdAt 1000 also gives latestCommentTime 1000.
	 */
	public ForumThread(int id, String slug, String title, int type, int createdAt, Author user, int commentsCount, int closed, int pinned, boolean mySubscribed) {
		this.id = id;
		this.slug = slug;
		this.title = title;
		this.type = type;
		this.createdAt = createdAt;
		this.latestCommentTime = createdAt;
		this.user = user;
		this.commentsCount = commentsCount;
		this.closed = closed;
		this.pinned = pinned;
		this.mySubscribed = mySubscribed;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public int getCreatedAt() {
		return createdAt;
	}

	public Author getUser() {
		return user;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	/**
	 * Inserts the slug as given, without URL-encoding; a null slug yields the text "null" at the
	 * end of the address.
	 */
	public String getUrl() {
		return String.format("https://filmcatalog.example/forum/threads/%s", slug);
	}

	public String getSlug() {
		return slug;
	}
}
