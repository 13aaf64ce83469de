package ua.com.valvilix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.x0;

import appcompat.AppCompatActivity;

import fragments.CommentsFragment;

import ua.com.valvilix.R;

public class CommentsActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_cast);
        z().n();
        z().m(true);
        Intent intent = getIntent();
        int id = 0;
        if (intent.hasExtra("extra.id")) {
            id = intent.getIntExtra("extra.id", 0);
        }
        if (intent.hasExtra("extra.title")) {
            setTitle(intent.getStringExtra("extra.title"));
        }
        z().r(R.string.title_comments);
        // With no id, whether missing or 0, the frame stays empty and no fragment is added.
        if (id == 0) {
            return;
        }
        // The fragment gets the id together with type 7; the title from the extras was already set
        // above.
        Bundle arguments = x0.c("extra.id", id, "extra.type", 7);
        Fragment fragment = new CommentsFragment();
        fragment.h0(arguments);
        FragmentManager fragmentManager = v();
        BackStackRecord transaction = new BackStackRecord(fragmentManager);
        transaction.e(R.id.frame, fragment);
        transaction.g();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_settings) {
            return true;
        }
        if (itemId == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
