/*
 * Creates a new list or edits an existing one on the server, then returns the saved values to the
 * caller. onCreate seeds the fields from the intent and fills the form; a nonzero list id means
 * edit, otherwise the type radio group is shown for creation. submit validates and compares
 * against the loaded values, then calls updateList or createList, whose success callbacks both end
 * in finishWithResult. The privacy checkbox and type radio write straight into the shared fields
 * that those requests read.
 */
package ua.com.valvilix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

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
 * Controller for editing list.
 */
public class EditListActivity extends AppCompatActivity {
    private ApiService api;
    private String body = ""; // Existing or new body of list
    private String title = ""; // Existing or new title of list
    private String slug = ""; // Slug of list
    private int type = 1; // New or existing type of list (ignored on edit!)
    /**
     * 0 is the value set when the private checkbox is checked and 1 when it is cleared.
     */
    private int privacy = 1; // New or existing privacy mode.
    /**
     * Privacy as received, compared in submit to decide whether anything changed; it is set only
     * when the intent carries a privacy extra.
     */
    private int originalPrivacy = 0;
    private int listId; // id of list (0 if not yet created)
    /**
     * Caller's list position, passed back unchanged in the result.
     */
    private int position;
    private EditText bodyInput;
    private EditText titleInput;

    private void createList() {
        // When signed out, login opens and nothing is sent; the form stays open.
        if (!AuthUtils.isLoggedIn(this)) {
            AuthUtils.openLogin(this);
        } else {
            Call<SlugRef> call = api.createListWithBody(title, privacy, body, type);
            call.enqueue(new Callback<SlugRef>() {
                @Override
                public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                    if (response.isSuccessful()) {
                        // The new id is kept so the result tells the caller which list was
                        // created.
                        listId = response.body().getId();
                        finishWithResult();
                    } else {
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

    private void updateList() {
        if (!AuthUtils.isLoggedIn(this)) {
            AuthUtils.openLogin(this);
        } else {
            // Only title, privacy and body are sent for an existing list.
            Call<SlugRef> call = api.updateList(listId, title, privacy, body);
            call.enqueue(new Callback<SlugRef>() {
                @Override
                public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                    if (response.isSuccessful()) {
                        finishWithResult();
                    } else {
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
        String body = bodyInput.getText().toString().trim();
        String title = titleInput.getText().toString().trim();

        // Trimmed input means whitespace-only titles are rejected; an empty body is allowed.
        if (TextUtils.isEmpty(title)) {
            titleInput.setError(getString(R.string.error_field_required));
            titleInput.requestFocus();
            return;
        }

        // Example: loading title "Films" with privacy 1 and sending it back untouched cancels with
        // no request; toggling the checkbox alone is enough to go to the server.
        if (body.equals(this.body) && title.equals(this.title) && privacy == originalPrivacy) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
            return;
        }

        // The form values replace the loaded ones only now, so the comparison above still sees the
        // originals; the request methods and the result read these fields.
        this.body = body;
        this.title = title;

        if (listId != 0) {
            updateList();
        } else {
            createList();
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("extra.body", body);
        intent.putExtra("extra.title", title);
        // The privacy goes back under extra.privacy, the key ListsFragment reads.
        intent.putExtra("extra.privacy", privacy);
        intent.putExtra("extra.id", listId);
        intent.putExtra("extra.position", position);
        // The slug is whatever came in with the intent, or empty; no server response here changes
        // it.
        intent.putExtra("extra.slug", slug);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.setNightMode(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_list);
        api = ApiClient.createAuthenticatedApi(this);

        Intent intent = getIntent();
        // A missing id yields 0, which switches the screen into create mode.
        listId = intent.getIntExtra("extra.id", 0);

        position = intent.getIntExtra("extra.position", 0);

        if (intent.hasExtra("extra.privacy")) {
            privacy = intent.getIntExtra("extra.privacy", 0);
            originalPrivacy = intent.getIntExtra("extra.privacy", 0);
        }

        if (intent.hasExtra("extra.type")) {
            type = intent.getIntExtra("extra.type", 0);
        }

        if (intent.hasExtra("extra.body")) {
            body = intent.getStringExtra("extra.body");
        }

        if (intent.hasExtra("extra.title")) {
            title = intent.getStringExtra("extra.title");
        }

        if (intent.hasExtra("extra.slug")) {
            slug = intent.getStringExtra("extra.slug");
        }

        bodyInput = (EditText) findViewById(R.id.body);
        titleInput = (EditText) findViewById(R.id.title);

        // Fields start from the extras or stay empty, so a new list opens with a blank form.
        titleInput.setText(title);
        bodyInput.setText(body);

        CheckBox privateList = (CheckBox) findViewById(R.id.private_list);
        privateList.setChecked(privacy == 0);

        // The listener rewrites privacy on every toggle; originalPrivacy stays fixed for the
        // comparison in submit.
        privateList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    privacy = 0;
                } else {
                    privacy = 1;
                }
            }
        });

        // The type choice is offered only when creating, because the update request has no type.
        if (listId == 0) {
            RadioGroup radio = (RadioGroup) findViewById(R.id.type_radio);
            TextView radioLabel = (TextView) findViewById(R.id.type_radio_label);

            radioLabel.setVisibility(View.VISIBLE);
            radio.setVisibility(View.VISIBLE);

            radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // typeMovie selects 1 and typePerson 2; any other id leaves the type as it
                    // was.
                    switch (checkedId) {
                        case R.id.typeMovie:
                            type=1;
                            break;
                        case R.id.typePerson:
                            type=2;
                            break;
                    }
                }
            });
        }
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
