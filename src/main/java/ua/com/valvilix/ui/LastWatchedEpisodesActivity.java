package ua.com.valvilix.ui;

import helpers.ActivityHelper;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;

import appcompat.AppCompatActivity;

import permissions.PermissionUtils;

import fragments.WatchlistFragment;

import utils.ThemeUtils;

import ua.com.valvilix.R;

/**
 * Back and the up button both go home instead of returning to the previous screen.
 */
public class LastWatchedEpisodesActivity extends AppCompatActivity {
    @Override
    public final void onBackPressed() {
        ActivityHelper.goHome(this);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_settings) {
            return true;
        }
        if (itemId == android.R.id.home) {
            ActivityHelper.goHome(this);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        ThemeUtils.applyTheme(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_cast);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.last_watched_episodes);
        // Without the permission it asks for it and returns, so the fragment is only added when
        // the permission is granted, at creation or in the prompt (onRequestPermissionsResult).
        if (!PermissionUtils.isGranted(this)) {
            PermissionUtils.request(this);
            return;
        }
        WatchlistFragment watchlistFragment = WatchlistFragment.newInstance(60);
        FragmentManager fragmentManager = getSupportFragmentManager();
        BackStackRecord transaction = new BackStackRecord(fragmentManager);
        transaction.replace(R.id.frame, watchlistFragment);
        transaction.commit();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant in the prompt builds the screen again, and onCreate then adds the list.
        if (PermissionUtils.isGranted(this)) {
            recreate();
        }
    }
}
