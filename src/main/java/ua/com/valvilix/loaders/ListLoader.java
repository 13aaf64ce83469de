/*
 * Fetches one user list by slug through the authenticated API on the loader's background thread
 * and delivers the response body, or null. onStartLoading forces a load, and loadInBackground runs
 * it by delegating to loadList; the slug is fixed at construction.
 */
package ua.com.valvilix.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.io.IOException;

import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.model.UserCollection;

/**
 * Loads a user list by its slug as a UserCollection. The result type is unchecked
 * Object because the raw AsyncTaskLoader is used.
 */
public class ListLoader extends AsyncTaskLoader {

    /**
     * Set once by the constructor; each forced load reuses it, so a different list needs a new
     * loader.
     */
    private String slug;

    public ListLoader(Context context, String slug) {
        super(context);
        this.slug = slug;
    }

    public UserCollection loadList() {
        // A null or empty slug never reaches the network and yields null, so callers must treat
        // null as "nothing loaded".
        if (slug != null && !slug.equals("")) {
            // Besides the two null cases below, a response with an error status also yields null,
            // since Retrofit's body() is null for it.
            try {
                // The call is synchronous, which is acceptable only because this runs on the
                // loader's worker thread.
                return ApiClient.createAuthenticatedApi(getContext()).getListDetails(slug).execute().body();
            } catch (IOException e) {
                // A network failure is logged and also yields null, so callers cannot tell it
                // apart from a missing slug.
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public Object loadInBackground() {
        return loadList();
    }

    @Override
    protected void onStartLoading() {
        // Every start forces a fresh request; a previously delivered result is never reused.
        forceLoad();
    }
}
