/*
 * Shows the app's preference screen and keeps one preference, the watchlist-after-rating flag, in
 * sync with the server. The checkbox takes its new value at once, the value is sent through the
 * authenticated API, and the box is turned back if the request does not succeed.
 */
package ua.com.valvilix.ui;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.MenuItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ua.com.valvilix.R;
import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.model.SlugRef;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.ErrorHandler;
import ua.com.valvilix.util.ThemeHelper;

/**
 * The settings screen: every preference the app reads (res/xml/preferences.xml). MainActivity
 * follows the changes through its preference listener.
 */
public class SettingsActivityNew extends DelegatingPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.setNightMode(this);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.settings_title);
        addPreferencesFromResource(R.xml.preferences);

        // The account holds this flag (AuthUtils stores it at login), so a change is sent to the
        // server, and the box goes back when the server does not take it.
        Preference removeFromWatchlist = findPreference(getString(R.string.pref_remove_from_watchlist_after_rate_key));
        // Disabled when logged out, since the request goes through the authenticated API; the
        // preference must exist in R.xml.preferences or this line throws NullPointerException.
        removeFromWatchlist.setEnabled(AuthUtils.isLoggedIn(this));
        removeFromWatchlist.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                // The cast assumes a checkbox preference, whose new value is a Boolean.
                final boolean value = (Boolean) newValue;
                ApiClient.createAuthenticatedApi(SettingsActivityNew.this).removeFromWatchlistFlag(value).enqueue(new Callback<SlugRef>() {
                    @Override
                    public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                        if (!response.isSuccessful()) {
                            // Retrofit runs these callbacks on the main thread, so the preference
                            // can be changed here directly; setChecked does not go through the
                            // change listener, so the revert sends no new request.
                            ErrorHandler.showHttpError(SettingsActivityNew.this, response.code());
                            ((CheckBoxPreference) preference).setChecked(!value);
                        }
                    }

                    @Override
                    public void onFailure(Call<SlugRef> call, Throwable t) {
                        ErrorHandler.showInternetError(SettingsActivityNew.this);
                        ((CheckBoxPreference) preference).setChecked(!value);
                    }
                });
                // Accepting at once stores the new value before the answer arrives; the callbacks
                // undo it on an error status or a failed request.
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
