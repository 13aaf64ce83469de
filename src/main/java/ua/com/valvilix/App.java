/*
 * On application start this enables vector drawables from resources and, if a stored access token
 * exists and the network is available, asks the API for the current user's account. A successful
 * reply stores the returned account, an HTTP error reply shows the status and clears stored auth,
 * and a transport failure only shows an internet error.
 */
package ua.com.valvilix;

import android.app.Application;
import android.support.v7.app.AppCompatDelegate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.model.UserAccount;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.ErrorHandler;
import ua.com.valvilix.util.NetworkUtils;

public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		fetchAccount();
	}

	private void fetchAccount() {
		final String token = AuthUtils.getAccessToken(getApplicationContext());
		// An empty token means nobody is signed in, so no request is made.
		if (token.isEmpty()) {
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(this)) {
			return;
		}

		// The stored token is sent with a "Bearer " prefix, and enqueue runs the call
		// asynchronously, so the callbacks arrive after onCreate has returned.
		ApiClient.createApi().getCurrentUser("Bearer " + token).enqueue(new Callback<UserAccount>() {
			@Override
			public void onResponse(Call<UserAccount> call, Response<UserAccount> response) {
				if (response.isSuccessful()) {
					AuthUtils.saveUser(response.body(), getApplicationContext());
				} else {
					// Any non-successful status is treated as a rejected session: the code is
					// shown to the user and the stored auth is cleared.
					ErrorHandler.showHttpError(getApplicationContext(), response.code());
					AuthUtils.clearAuth(getApplicationContext());
				}
			}

			@Override
			public void onFailure(Call<UserAccount> call, Throwable t) {
				// A transport failure keeps stored auth: the token may still be valid.
				ErrorHandler.showInternetError(getApplicationContext());
			}
		});

	}
}
