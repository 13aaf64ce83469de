/*
 * Holds the account data Gson reads from JSON: a token string, avatar, email, name, an int id and
 * the remove_watchlist_after_rate flag. It has getters only, so an instance keeps what the
 * response contained. A missing flag reads as false, and a missing id reads as 0.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserAccount {
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("avatar")
    @Expose
    private String avatar;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("remove_watchlist_after_rate")
    @Expose
    private boolean removeWatchlistAfterRate;
    @SerializedName("id")
    @Expose
    private int id;

    public String getToken() {
        return token;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public boolean isRemoveWatchlistAfterRate() {
        return removeWatchlistAfterRate;
    }

    public int getId() {
        return id;
    }
}
