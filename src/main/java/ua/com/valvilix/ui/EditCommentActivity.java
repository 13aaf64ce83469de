/*
 * Lets the user edit a comment's text locally and hands the result back to the caller; nothing is
 * sent to a server here. onCreate loads the comment id, list position and body from the intent
 * into the editor. The send menu item runs saveComment, which returns RESULT_OK with the new body,
 * id and position, or RESULT_CANCELED when the text did not change.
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

import ua.com.valvilix.R;
import ua.com.valvilix.util.ThemeHelper;

/**
 * Controller for editing comment.
 */
public class EditCommentActivity extends AppCompatActivity {
    private EditText bodyInput;
    private int commentId;
    private int position;
    private String originalBody;

    private void saveComment() {
        String body = bodyInput.getText().toString().trim();
        // Trimming first means whitespace-only text is rejected here and the screen stays open.
        if (TextUtils.isEmpty(body)) {
            bodyInput.setError(getString(R.string.error_field_required));
            return;
        }
        // Compared after trimming, so adding only leading or trailing spaces counts as unchanged.
        if (body.equals(originalBody)) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("extra.body", body);
        intent.putExtra("extra.id", commentId);
        intent.putExtra("extra.position", position);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.setNightMode(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_comment);

        Intent intent = getIntent();
        // Without both an id and a body extra, or with an id of 0, setup stops before the editor
        // is found or filled.
        if (!intent.hasExtra("extra.id")) {
            return;
        }

        if (!intent.hasExtra("extra.body")) {
            return;
        }

        commentId = intent.getIntExtra("extra.id", 0);
        if (commentId == 0) {
            return;
        }

        // Position is passed straight back so the caller can locate the edited row.
        position = intent.getIntExtra("extra.position", 0);
        originalBody = intent.getStringExtra("extra.body");

        bodyInput = (EditText) findViewById(R.id.body);
        bodyInput.setText(originalBody);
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
                saveComment();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
