/*
 * Loads one Person by slug for the Android loader framework. Each start calls forceLoad, so every
 * start sends a new request. loadInBackground runs loadPerson on the worker thread and hands back
 * its result as a raw Object.
 */
package ua.com.valvilix.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.io.IOException;

import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.model.Person;

public class PersonLoader extends AsyncTaskLoader {

    private String slug;

    public PersonLoader(Context context, String slug) {
        super(context);
        this.slug = slug;
    }

    public Person loadPerson() {
        // A null or empty slug skips the request. A caught IOException is only printed. Both cases
        // return null, so the receiver has to cast the result and check it for null.
        if (slug != null && !slug.equals("")) {
            try {
                return ApiClient.createAuthenticatedApi(getContext()).getPerson(slug).execute().body();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public Object loadInBackground() {
        return loadPerson();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
