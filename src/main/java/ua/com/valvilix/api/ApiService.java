/*
 * Declares the catalog API's HTTP endpoints as a Retrofit interface. ApiClient turns it into a
 * working object, resolving each relative path against its base URL and decoding JSON replies with
 * Gson. Reads use GET with their filters as query parameters. Most state-changing actions use POST
 * and return either a SlugRef or fresh VoteCounts. Each method returns a Call that sends nothing
 * until execute or enqueue runs, and a Call runs only once. Only the three login methods send
 * form-encoded bodies; other POSTs carry their data in the path or the URL query string.
 */
package ua.com.valvilix.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;

import ua.com.valvilix.model.Article;
import ua.com.valvilix.model.CastList;
import ua.com.valvilix.model.CollectionOption;
import ua.com.valvilix.model.CommentList;
import ua.com.valvilix.model.EpisodeList;
import ua.com.valvilix.model.MediaItemList;
import ua.com.valvilix.model.Person;
import ua.com.valvilix.model.PostList;
import ua.com.valvilix.model.ReviewList;
import ua.com.valvilix.model.SlugRef;
import ua.com.valvilix.model.ThreadPage;
import ua.com.valvilix.model.TitleDetails;
import ua.com.valvilix.model.TitleSearchResponse;
import ua.com.valvilix.model.UserAccount;
import ua.com.valvilix.model.UserCollection;
import ua.com.valvilix.model.UserCollectionList;
import ua.com.valvilix.model.VoteCounts;

/**
 * Methods without a token parameter rely on the client for credentials: when built by
 * ApiClient.createAuthenticatedApi, the interceptor adds a bearer header to each call if a token
 * is stored.
 */
public interface ApiService {

    /**
     * Retrofit always writes int and boolean query parameters, even as 0 or false, but drops
     * String and list parameters that are null. Passing the rating, vote, year and age bounds as
     * Strings therefore lets a caller leave a bound out by passing null. A genre list such as [3,
     * 7] is expanded into repeated keys, genres[]=3&genres[]=7, and an empty list adds nothing.
     */
    @GET("titles")
    Call<TitleSearchResponse> searchTitles(
        @Query("page") int page,
        @Query("list_type") int listType,
        @Query("list_id") int listId,
        @Query("type") int type,
        @Query("q") String query,
        @Query("genres[]") List<Integer> genres,
        @Query("exclude_genres[]") List<Integer> excludeGenres,
        @Query("country") int country,
        @Query("ys") String yearStart,
        @Query("ye") String yearEnd,
        @Query("friends_rating") String friendsRatingMin,
        @Query("friends_rating_max") String friendsRatingMax,
        @Query("friends_votes") String friendsVotesMin,
        @Query("rating") String ratingMin,
        @Query("rating_max") String ratingMax,
        @Query("votes") String votesMin,
        @Query("imdb_rating") String imdbRatingMin,
        @Query("imdb_rating_max") String imdbRatingMax,
        @Query("imdb_votes") String imdbVotesMin,
        @Query("metacritic_min") String metacriticMin,
        @Query("metacritic_max") String metacriticMax,
        @Query("tomato_min") String tomatoMin,
        @Query("tomato_max") String tomatoMax,
        @Query("keyword") int keyword,
        @Query("age_min") String ageMin,
        @Query("age_max") String ageMax,
        @Query("dont_show_my") boolean dontShowMy,
        @Query("show_my") boolean showMy,
        @Query("dont_show_my_watchlist") boolean dontShowMyWatchlist,
        @Query("with_my_actors") boolean withMyActors,
        @Query("only_translated") boolean onlyTranslated,
        @Query("genres_exact") boolean genresExact,
        @Query("exclude_genres_exact") boolean excludeGenresExact,
        @Query("show_blacklisted") boolean showBlacklisted,
        @Query("person_id") long personId,
        @Query("related_id") long relatedId,
        @Query("premiere_year") int premiereYear,
        @Query("premiere_month") int premiereMonth,
        @Query("order_by") String orderBy
    );

    /**
     * The slug is the only parameter that can be left out; passing null drops it, while id, type
     * and by are always sent.
     */
    @GET("comments")
    Call<CommentList> getComments(
            @Query("id") int id,
            @Query("type") int type,
            @Query("by") int by,
            @Query("slug") String slug
    );

    /**
     * Shares its parameter shape with getThreads, so the same paging and filter values can drive
     * either list.
     */
    @GET("lists")
    Call<UserCollectionList> getLists(
            @Query("page") int page,
            @Query("type") int type,
            @Query("by") int by,
            @Query("by_type") int byType,
            @Query("order_by") String orderBy
    );


    /**
     * Unlike the other list calls, order_by is sent here as an int rather than a String.
     */
    @GET("posts")
    Call<PostList> getPosts(
            @Query("page") int page,
            @Query("q") String query,
            @Query("category") int category,
            @Query("order_by") int orderBy
    );

    /**
     * The age and height bounds use camelCase keys, unlike the snake_case keys in searchTitles.
     * Each bound is a String, so null leaves it out of the query.
     */
    @GET("persons")
    Call<CastList> searchPersons(
            @Query("page") int page,
            @Query("q") String query,
            @Query("list_type") int listType,
            @Query("list_id") int listId,
            @Query("title_id") int titleId,
            @Query("related_id") int relatedId,
            @Query("order_by") String orderBy,
            @Query("gender") int gender,
            @Query("type") int type,
            @Query("ageMin") String ageMin,
            @Query("ageMax") String ageMax,
            @Query("heightMin") String heightMin,
            @Query("heightMax") String heightMax
    );

    /**
     * Decodes into ThreadPage, which gives the total and the ForumThread items of one page.
     */
    @GET("threads")
    Call<ThreadPage> getThreads(
            @Query("page") int page,
            @Query("type") int type,
            @Query("by") int by,
            @Query("by_type") int byType,
            @Query("order_by") String orderBy
    );

    /**
     * Both filters are ints, so both are always sent, even when one is 0.
     */
    @GET("reviews")
    Call<ReviewList> getReviews(
            @Query("by") int by,
            @Query("title_id") int titleId
    );

    /**
     * Takes no parameters, so the request carries only what the client adds, such as the
     * interceptor's header.
     */
    @GET("history")
    Call<MediaItemList> getHistory();

    /**
     * Retrofit URL-encodes the slug before putting it into the path, so a slash inside it does not
     * add a path segment.
     */
    @GET("titles/{slug}")
    Call<TitleDetails> getTitle(@Path("slug") String slug);

    @GET("persons/{slug}")
    Call<Person> getPerson(@Path("slug") String slug);

    /**
     * The style value goes into the query string, for example getPost("news", 2) requests
     * posts/news?style=2.
     */
    @GET("posts/{slug}")
    Call<Article> getPost(@Path("slug") String slug, @Query("style") int style);

    /**
     * The title is given as a String path value, while the season number goes into the query.
     */
    @GET("titles/{title}/episodes")
    Call<EpisodeList> getEpisodes(@Path("title") String title, @Query("season") int season);

    // ═══════════════════════════════════════════════════════════════
    // AUTH
    // ═══════════════════════════════════════════════════════════════

    @FormUrlEncoded
    @POST("login")
    Call<UserAccount> login(@Field("email") String email, @Field("password") String password);

    /**
     * The Google and Facebook logins post a single form field named token and decode the same
     * UserAccount as the email and password login.
     */
    @FormUrlEncoded
    @POST("login/google")
    Call<UserAccount> loginGoogle(@Field("token") String token);

    @FormUrlEncoded
    @POST("login/facebook")
    Call<UserAccount> loginFacebook(@Field("token") String token);

    /**
     * The caller passes the whole Authorization header value; Retrofit leaves the header off when
     * the value is null.
     */
    @GET("me")
    Call<UserAccount> getCurrentUser(@Header("Authorization") String authToken);

    // ═══════════════════════════════════════════════════════════════
    // TITLE ACTIONS
    // ═══════════════════════════════════════════════════════════════

    @POST("titles/{id}/favorite")
    Call<SlugRef> favoriteTitle(@Path("id") int id);

    /**
     * Each title action below posts to titles/{id}/<verb> with an empty body and returns a
     * SlugRef, so a toggle such as favorite and unfavorite is two separate calls rather than one
     * flag.
     */
    @POST("titles/{id}/unfavorite")
    Call<SlugRef> unfavoriteTitle(@Path("id") int id);

    @POST("titles/{id}/follow")
    Call<SlugRef> followTitle(@Path("id") int id);

    @POST("titles/{id}/unfollow")
    Call<SlugRef> unfollowTitle(@Path("id") int id);

    /**
     * The star count is sent in the query, for example rateTitle(10, 4) posts to
     * titles/10/rate?stars=4.
     */
    @POST("titles/{id}/rate")
    Call<SlugRef> rateTitle(@Path("id") int id, @Query("stars") int stars);

    @POST("titles/{id}/unrate")
    Call<SlugRef> unrateTitle(@Path("id") int id);

    @POST("titles/{id}/watchlist")
    Call<SlugRef> addToWatchlist(@Path("id") int id);

    @POST("titles/{id}/unwatchlist")
    Call<SlugRef> removeFromWatchlist(@Path("id") int id);

    @POST("titles/{id}/blacklist")
    Call<SlugRef> addToBlacklist(@Path("id") int id);

    @POST("titles/{id}/unblacklist")
    Call<SlugRef> removeFromBlacklist(@Path("id") int id);

    @POST("titles/{id}/seenlist")
    Call<SlugRef> addToSeenlist(@Path("id") int id);

    @POST("titles/{id}/unseenlist")
    Call<SlugRef> removeFromSeenlist(@Path("id") int id);

    // ═══════════════════════════════════════════════════════════════
    // EPISODE ACTIONS
    // ═══════════════════════════════════════════════════════════════

    @POST("episodes/{id}/watch")
    Call<SlugRef> watchEpisode(@Path("id") int id);

    @POST("episodes/{id}/unwatch")
    Call<SlugRef> unwatchEpisode(@Path("id") int id);

    @POST("episodes/{id}/latest")
    Call<SlugRef> markEpisodeLatest(@Path("id") int id);

    /**
     * Unlike the single-episode calls, which take a numeric episode id, the season calls address
     * the title by slug and the season by number, e.g. titles/dark/season/2/watch.
     */
    @POST("titles/{slug}/season/{season}/watch")
    Call<SlugRef> watchSeason(@Path("slug") String slug, @Path("season") int season);

    @POST("titles/{slug}/season/{season}/unwatch")
    Call<SlugRef> unwatchSeason(@Path("slug") String slug, @Path("season") int season);

    // ═══════════════════════════════════════════════════════════════
    // PERSON ACTIONS
    // ═══════════════════════════════════════════════════════════════

    @POST("persons/{id}/favorite")
    Call<SlugRef> favoritePerson(@Path("id") int id);

    @POST("persons/{id}/unfavorite")
    Call<SlugRef> unfavoritePerson(@Path("id") int id);

    // ═══════════════════════════════════════════════════════════════
    // COLLECTION ACTIONS
    // ═══════════════════════════════════════════════════════════════

    @GET("lists/{list}")
    Call<UserCollection> getListDetails(@Path("list") String list);

    /**
     * Retrofit matches path values by name, not by parameter order, so getListsByTitle(42,
     * "movie") requests lists/movie/42. The reply is a bare JSON array decoded as a list of
     * CollectionOption.
     */
    @GET("lists/{type}/{title}")
    Call<List<CollectionOption>> getListsByTitle(@Path("title") int titleId, @Path("type") String titleType);

    /**
     * Path values are filled by name, so addToList(5, "movie", 42) posts to lists/5/movie/42.
     */
    @POST("lists/{list}/{type}/{title}")
    Call<SlugRef> addToList(@Path("list") int listId, @Path("type") String titleType, @Path("title") int titleId);

    /**
     * The second path value is named item, not title, so the removal takes an item id rather than
     * the title id that addToList uses.
     */
    @POST("lists/{list}/remove/{item}")
    Call<SlugRef> removeFromList(@Path("list") int listId, @Path("item") int itemId);

    @POST("lists/{list}/delete")
    Call<SlugRef> deleteList(@Path("list") int listId);

    /**
     * Title and body travel in the URL query string, not in the request body, so long text makes
     * the URL long; a null title or body is dropped from the query.
     */
    @POST("lists/{list}/update")
    Call<SlugRef> updateList(
        @Path("list") int listId,
        @Query("title") String title,
        @Query("privacy") int privacy,
        @Query("body") String body
    );

    /**
     * Posts to the same lists path as createList but sends body and an int type, whereas
     * createList sends a String type and an id.
     */
    @POST("lists")
    Call<SlugRef> createListWithBody(
        @Query("title") String title,
        @Query("privacy") int privacy,
        @Query("body") String body,
        @Query("type") int type
    );

    /**
     * The id value is always sent, even as 0, because it is an int.
     */
    @POST("lists")
    Call<SlugRef> createList(
        @Query("title") String title,
        @Query("type") String type,
        @Query("privacy") int privacy,
        @Query("id") int id
    );

    // ═══════════════════════════════════════════════════════════════
    // THREAD ACTIONS
    // ═══════════════════════════════════════════════════════════════

    @POST("threads")
    Call<SlugRef> createThread(
        @Query("title") String title,
        @Query("body") String body,
        @Query("type") int type
    );

    /**
     * Creating a thread sends title, body and type in the query string; deleting it needs only the
     * numeric thread id.
     */
    @POST("threads/{thread}/delete")
    Call<SlugRef> deleteThread(@Path("thread") int threadId);

    // ═══════════════════════════════════════════════════════════════
    // COMMENT ACTIONS
    // ═══════════════════════════════════════════════════════════════

    @POST("{type}/{id}/comments")
    Call<SlugRef> addComment(
        @Path("type") String parentType,
        @Path("id") int parentId,
        @Query("body") String body,
        @Query("parent_id") int parentCommentId
    );

    /**
     * The vote calls for comments, reviews, posts and lists all return VoteCounts; each unvote
     * variant sends the vote value under the same vote key as its vote call.
     */
    @POST("comments/{id}/vote")
    Call<VoteCounts> voteComment(@Path("id") int id, @Query("vote") int vote);

    /**
     * The unvote call needs the vote value to send, so the caller must keep the vote it sent
     * before.
     */
    @POST("comments/{id}/unvote")
    Call<VoteCounts> unvoteComment(@Path("id") int id, @Query("vote") int previousVote);

    @POST("comments/{comment}/delete")
    Call<SlugRef> deleteComment(@Path("comment") int id);

    /**
     * The new body replaces the old one through the query string; a null body is dropped from the
     * query.
     */
    @POST("comments/{comment}/update")
    Call<SlugRef> updateComment(@Path("comment") int commentId, @Query("body") String body);

    // ═══════════════════════════════════════════════════════════════
    // REVIEW ACTIONS
    // ═══════════════════════════════════════════════════════════════

    @POST("reviews/{id}/vote")
    Call<VoteCounts> voteReview(@Path("id") int id, @Query("vote") int vote);

    @POST("reviews/{id}/unvote")
    Call<VoteCounts> unvoteReview(@Path("id") int id, @Query("vote") int previousVote);

    @POST("reviews/{review}/update")
    Call<SlugRef> updateReview(
        @Path("review") int id,
        @Query("title") String title,
        @Query("spoilers") int spoilers,
        @Query("body") String body
    );

    @POST("reviews/{review}/delete")
    Call<SlugRef> deleteReview(@Path("review") int id);

    /**
     * The review is attached by path to the numeric title id, with spoilers sent as an int.
     */
    @POST("titles/{titleId}/reviews")
    Call<SlugRef> addReview(
        @Path("titleId") int titleId,
        @Query("title") String title,
        @Query("spoilers") int spoilers,
        @Query("body") String body
    );

    // ═══════════════════════════════════════════════════════════════
    // POST ACTIONS
    // ═══════════════════════════════════════════════════════════════

    @POST("posts/{id}/vote")
    Call<VoteCounts> votePost(@Path("id") int id, @Query("vote") int vote);

    @POST("posts/{id}/unvote")
    Call<VoteCounts> unvotePost(@Path("id") int id, @Query("vote") int previousVote);

    // ═══════════════════════════════════════════════════════════════
    // LIST ACTIONS
    // ═══════════════════════════════════════════════════════════════

    @POST("lists/{id}/vote")
    Call<VoteCounts> voteList(@Path("id") int id, @Query("vote") int vote);

    /**
     * Mirrors voteList and returns the updated VoteCounts in the same shape.
     */
    @POST("lists/{id}/unvote")
    Call<VoteCounts> unvoteList(@Path("id") int id, @Query("vote") int previousVote);

    // ═══════════════════════════════════════════════════════════════
    // USER ACTIONS
    // ═══════════════════════════════════════════════════════════════

    @POST("me/removeFromWatchlist")
    Call<SlugRef> removeFromWatchlistFlag(@Query("removeFromWatchlist") boolean removeFromWatchlist);
}
