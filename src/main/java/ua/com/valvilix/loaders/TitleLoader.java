/*
 * Loads one TitleDetails by slug for the Android loader framework. Each start calls forceLoad, so
 * every start sends a new request. loadInBackground runs loadTitle on the worker thread and hands
 * back its result as a raw Object.
 */
package ua.com.valvilix.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.io.IOException;

import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.model.TitleDetails;

public class TitleLoader extends AsyncTaskLoader {

    private String slug;

    public TitleLoader(Context context, String slug) {
        super(context);
        this.slug = slug;
    }

    public TitleDetails loadTitle() {
        // A null or empty slug skips the request. A caught IOException is only printed. Both cases
        // return null, so the receiver has to cast the result and check it for null.
        if (slug != null && !slug.equals("")) {
            try {
                return ApiClient.createAuthenticatedApi(getContext()).getTitle(slug).execute().body();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public Object loadInBackground() {
        return loadTitle();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
