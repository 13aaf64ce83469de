/*
 * Shows a comments list for an item passed in the intent extras: the title and a fixed subtitle go
 * on the action bar, and when a non-zero id is present a CommentsFragment is put into the frame
 * container with that id. The up arrow acts as back, and the settings item is consumed without any
 * action.
 */
package ua.com.valvilix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import android.support.v7.app.AppCompatActivity;

import ua.com.valvilix.R;

public class CommentsActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_cast);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        int id = 0;
        if (intent.hasExtra("extra.id")) {
            id = intent.getIntExtra("extra.id", 0);
        }
        if (intent.hasExtra("extra.title")) {
            setTitle(intent.getStringExtra("extra.title"));
        }
        getSupportActionBar().setSubtitle(R.string.title_comments);
        // A missing or zero id leaves the screen with its title and subtitle but no fragment.
        if (id == 0) {
            return;
        }
        // The fragment gets the id together with type 5 (threads); the title from the extras was already set
        // above.
        Bundle arguments = new Bundle();
        arguments.putInt("extra.id", id);
        arguments.putInt("extra.type", 5);
        Fragment fragment = new CommentsFragment();
        fragment.setArguments(arguments);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame, fragment);
        transaction.commit();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_settings) {
            return true;
        }
        if (itemId == android.R.id.home) {
            // Up is handled as a plain back press, returning to whatever screen opened this one.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
