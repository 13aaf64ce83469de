/*
 * Writes a review for a title, either creating it or updating an existing one, and returns the
 * saved values to the caller. onCreate reads the review id, the title id under titles.id,
 * position, spoiler flag, body and title from the intent and fills the form. submit validates,
 * captures the spoiler checkbox, cancels when nothing changed, and otherwise calls updateReview
 * for a nonzero id or createReview; both success callbacks end in finishWithResult.
 */
package ua.com.valvilix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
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

/**
 * Controller for editing review.
 */
public class EditReviewActivity extends AppCompatActivity {
    private EditText titleInput;
    private EditText bodyInput;

    private CheckBox spoilersCheckBox;

    private ApiService api;

    private String body = ""; // Existing or new body of review
    private String title = ""; // Existing or new title of review
    private String slug = ""; // Slug of new review
    /**
     * Set only when the intent carries extra.type, otherwise false; compared with hasSpoilers in
     * submit.
     */
    private boolean originalSpoilers; // Spoiler flag as passed in
    /**
     * Read from the checkbox in submit and sent to the server as 1 or 0.
     */
    private boolean hasSpoilers;
    private int reviewId; // id of review (0 if not yet created)
    private int titleId; // id of title review is for
    private int position; // position of list to resume on return

    private boolean isBodyValid(String body) {
        // Callers pass trimmed text, so this rejects empty and whitespace-only bodies.
        return body.length() >= 1;
      }

    private void createReview()
    {
        // When signed out, login opens and nothing is sent; the form stays open for another try.
        if (!AuthUtils.isLoggedIn(this))
            AuthUtils.openLogin(this);
        else
        {

            Call<SlugRef> call = api.addReview(titleId, title, hasSpoilers ? 1 : 0, body);
            call.enqueue(new Callback<SlugRef>() {
                @Override
                public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {

                    if (response.isSuccessful())
                    {
                        // Stored before finishWithResult, which reads the id and slug from these
                        // fields.
                        reviewId = response.body().getId();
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

    private void updateReview()
    {
        if (!AuthUtils.isLoggedIn(this))
            AuthUtils.openLogin(this);
        else
        {
            // Nothing in this class sets slug on the update path, so its result carries an empty
            // slug.
            Call<SlugRef> call = api.updateReview(reviewId, title, hasSpoilers ? 1 : 0, body);
            call.enqueue(new Callback<SlugRef>() {
                @Override
                public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {

                    if (response.isSuccessful())
                    {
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

        String newBody = bodyInput.getText().toString().trim();
        String newTitle = titleInput.getText().toString().trim();

        if (TextUtils.isEmpty(newTitle)) {
            titleInput.setError(getString(R.string.error_field_required));
            titleInput.requestFocus();
            return;
        }

        if (!isBodyValid(newBody)) {
            bodyInput.setError(getString(R.string.error_field_short));
            bodyInput.requestFocus();
            return;
        }

        // The checkbox is read only now, so its state at send time is all that counts.
        hasSpoilers = spoilersCheckBox.isChecked();

        // Example: a review loaded with title "Good", body "Long read" and no spoilers, sent back
        // unchanged, returns RESULT_CANCELED with no request. A new review with no title extra
        // starts from an empty title, and since a blank new title is rejected above, it never
        // matches and always goes to the server.
        if (newBody.equals(body) && newTitle.equals(title) && hasSpoilers == originalSpoilers) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
            return;
        }

        // Replaced only after the comparison, so it still saw the loaded values; the request
        // methods and result read these fields.
        body = newBody;
        title = newTitle;

        if (reviewId != 0) {
            updateReview();
        } else {
            createReview();
        }
    }

    private void finishWithResult()
    {
        Intent intent = new Intent();
        intent.putExtra("extra.body", body);
        intent.putExtra("extra.title", title);
        // The spoiler flag travels as a boolean under extra.type, the same key onCreate reads it
        // from.
        intent.putExtra("extra.type", hasSpoilers);
        intent.putExtra("extra.slug", slug);
        intent.putExtra("extra.id", reviewId);
        intent.putExtra("extra.position", position);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.setNightMode(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_review);
        api = ApiClient.createAuthenticatedApi(this);

        Intent intent = getIntent();
        reviewId = intent.getIntExtra("extra.id", 0);
        // Needed only by createReview; a missing extra gives 0.
        titleId = intent.getIntExtra("titles.id", 0);
        // A zero id means a new review, so the screen title switches to the add-review text.
        if (reviewId == 0) {
            setTitle(getString(R.string.add_review_title));
        }

        // Caller's list position, passed back unchanged.
        position = intent.getIntExtra("extra.position", 0);

        if (intent.hasExtra("extra.type")) {
            hasSpoilers = intent.getBooleanExtra("extra.type", false);
            originalSpoilers = hasSpoilers;
        }

        if (intent.hasExtra("extra.body")) {
            body = intent.getStringExtra("extra.body");
        }

        if (intent.hasExtra("extra.title")) {
            title = intent.getStringExtra("extra.title");
        }

        bodyInput = (EditText) findViewById(R.id.body);
        titleInput = (EditText) findViewById(R.id.title);

        titleInput.setText(title);
        bodyInput.setText(body);

        spoilersCheckBox = (CheckBox) findViewById(R.id.hasSpoilers);

        // The checkbox shows the loaded flag, so an untouched box compares equal in submit.
        spoilersCheckBox.setChecked(hasSpoilers);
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
