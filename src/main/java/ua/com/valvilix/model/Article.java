/*
 * Holds one article as Gson reads it from JSON. Each field is filled from the key named in its
 * @SerializedName, and callers read it back through getters only, since nothing in the class
 * changes a field after parsing.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Article {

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
    @SerializedName("body")
    private String body;
    @Expose
    @SerializedName("user")
    private Author user;
    /**
     * Filled from created_at as a plain int. When the key is absent, Gson leaves it at 0, as it
     * does for id and type.
     */
    @Expose
    @SerializedName("created_at")
    private int createdAt;
    @Expose
    @SerializedName("source")
    private String source;
    @Expose
    @SerializedName("type")
    private int type;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSlug() {
        return slug;
    }

    public String getBody() {
        return body;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public Author getUser() {
        return user;
    }

    public String getSource() {
        return source;
    }

    public int getType() {
        return type;
    }
}
