/*
 * Signs the user in by email and password, by a Google ID token or by a Facebook access token; all
 * three are sent through the unauthenticated API to one shared callback. On a successful response
 * the callback stores the returned account as the session through AuthUtils and closes the screen.
 * Otherwise it shows a toast and the screen stays. The social buttons only reuse an account or
 * token the SDKs already hold and start no sign-in flow of their own.
 */
package ua.com.valvilix.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ua.com.valvilix.R;
import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.model.UserAccount;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.ErrorHandler;
import ua.com.valvilix.util.ThemeHelper;

/**
 * Controller for logging in by email and password, or with a Google or Facebook token.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText emailInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.setNightMode(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        emailInput = findViewById(R.id.login_email);
        passwordInput = findViewById(R.id.login_password);

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        findViewById(R.id.login_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when no Google account has signed in to the app, which shows the
                // social-login error instead of sending a request.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(LoginActivity.this);
                if (account == null) {
                    ErrorHandler.showToast(LoginActivity.this, getString(R.string.error_login_social));
                    return;
                }
                ApiClient.createApi().loginGoogle(account.getIdToken()).enqueue(callback);
            }
        });

        findViewById(R.id.login_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token == null) {
                    ErrorHandler.showToast(LoginActivity.this, getString(R.string.error_login_social));
                    return;
                }
                ApiClient.createApi().loginFacebook(token.getToken()).enqueue(callback);
            }
        });
    }

    private void login() {
        // The email is trimmed but the password is not, so spaces in a password are sent as typed.
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // Checks stop at the first empty field, so an empty email hides a missing password until
        // the next tap.
        if (TextUtils.isEmpty(email)) {
            emailInput.setError(getString(R.string.error_field_required));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordInput.setError(getString(R.string.error_field_required));
            return;
        }
        ApiClient.createApi().login(email, password).enqueue(callback);
    }

    /**
     * A field initializer, so it exists before onCreate wires the buttons; their listeners read it
     * only at click time.
     */
    private final Callback<UserAccount> callback = new Callback<UserAccount>() {
        @Override
        public void onResponse(Call<UserAccount> call, Response<UserAccount> response) {
            if (!response.isSuccessful()) {
                ErrorHandler.showToast(LoginActivity.this, getString(R.string.error_login));
                return;
            }
            AuthUtils.saveSession(response.body(), LoginActivity.this);
            finish();
        }

        @Override
        public void onFailure(Call<UserAccount> call, Throwable t) {
            // Reached on network or conversion errors rather than on error statuses; no session is
            // stored.
            ErrorHandler.showInternetError(LoginActivity.this);
        }
    };
}
