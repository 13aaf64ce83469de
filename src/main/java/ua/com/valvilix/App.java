package ua.com.valvilix;

import android.app.Application;
import android.support.v7.app.AppCompatDelegate;

import d.b_2;
import d.d_2;
import d.l;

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

	/**
	 * Refreshes the stored account from the server. It sends nothing when no token is stored or
	 * when there is no network.
	 */
	private void fetchAccount() {
		final String token = AuthUtils.getStoredToken(getApplicationContext());
		if (token.isEmpty()) {
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(App.this)) {
			return;
		}

		// The stored token is sent with the "Bearer " prefix.
		ApiClient.createApi().getAccount("Bearer " + token).a(new d_2<UserAccount>() {
			@Override
			public void a(b_2<UserAccount> call, l<UserAccount> response) {
				if (response.b()) {
					AuthUtils.saveAccount(response.c(), getApplicationContext());
				} else {
					// Any unsuccessful response clears stored auth, whatever its status code.
					ErrorHandler.handleResponseError(getApplicationContext(), response.a());
					AuthUtils.clearAuth(getApplicationContext());
				}
			}

			@Override
			public void a(b_2<UserAccount> call, Throwable t) {
				// A transport failure also clears stored auth before the error is reported.
				AuthUtils.clearAuth(getApplicationContext());
				ErrorHandler.handleFailure(getApplicationContext());
			}
		});

	}
}
