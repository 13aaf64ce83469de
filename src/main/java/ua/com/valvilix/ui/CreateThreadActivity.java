/*
 * Collects a title and body for a new thread, posts them through the authenticated API and returns
 * the server's id and slug to the caller. The send menu item runs submit, which validates and
 * stores the trimmed fields; createThread then either opens login or enqueues the request. A
 * successful response fills threadId and slug before finishWithResult packs every field into the
 * result intent. Failures only show an error and keep the screen open for another try.
 */
package ua.com.valvilix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.com.valvilix.R;
import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.api.ApiService;
import ua.com.valvilix.model.SlugRef;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.ErrorHandler;
import ua.com.valvilix.util.ThemeHelper;

public class CreateThreadActivity extends AppCompatActivity {
    private ApiService api;
    private String slug;
    private int threadId;
    private String body;
    private String title;
    private EditText bodyInput;
    private EditText titleInput;
    /**
     * Thread type sent to the server and echoed back in the result; nothing in this class changes
     * it from 1.
     */
    private int type = 1;

    private void createThread()
    {
        // When signed out, login opens and nothing is sent, so the user can send again after
        // logging in.
        if (!AuthUtils.isLoggedIn(this))
            AuthUtils.openLogin(this);
        else
        {
            Call<SlugRef> call = api.createThread(title, body, type);
            call.enqueue(new Callback<SlugRef>() {
                @Override
                public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {

                    if (response.isSuccessful())
                    {
                        // The id and slug must be stored before finishWithResult, which reads them
                        // from these fields.
                        threadId = response.body().getId();
                        slug = response.body().getSlug();
                        finishWithResult();
                    }
                    else
                    {
                        ErrorHandler.showHttpError(getApplicationContext(), response.code());
                    }
                }

                @Override
                public void onFailure(Call<SlugRef> call, Throwable t) {
                    ErrorHandler.showInternetError(getApplicationContext());
                }
            });
        }
    }

    private void submit() {

        // Both fields are trimmed, so input made only of whitespace counts as empty.
        String body = bodyInput.getText().toString().trim();

        String title = titleInput.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            titleInput.setError(getString(R.string.error_field_required));
            titleInput.requestFocus();
            return;
        }

        // The title is checked first, so with both fields blank only the title shows an error.
        if (TextUtils.isEmpty(body)) {
            bodyInput.setError(getString(R.string.error_field_short));
            bodyInput.requestFocus();
            return;
        }

        // Stored only after both checks pass, because createThread and finishWithResult read these
        // fields rather than parameters.
        this.body = body;
        this.title = title;

        createThread();
    }

    private void finishWithResult()
    {
        Intent intent = new Intent();
        intent.putExtra("extra.body", body);
        intent.putExtra("extra.title", title);
        intent.putExtra("extra.slug", slug);
        intent.putExtra("extra.type", type);
        intent.putExtra("extra.id", threadId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.setNightMode(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_thread);
        // Created once here and reused for every send.
        api = ApiClient.createAuthenticatedApi(this);

        bodyInput = (EditText) findViewById(R.id.body);
        titleInput = (EditText) findViewById(R.id.title);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_resource, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
            case R.id.action_settings:
                // go back
                super.onBackPressed();
                return true;
            case R.id.nav_send:
                submit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
