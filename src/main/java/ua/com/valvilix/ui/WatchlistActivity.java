package ua.com.valvilix.ui;

import helper.ActivityHelper;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import base.BaseActivity;

import fragment.WatchlistFragment;

import permission.PermissionUtils;

import ua.com.valvilix.R;

import util.ThemeUtils;

public class WatchlistActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast);

        // The action bar is used without a null check, so this screen's theme must provide one.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.list_watchlisted);

        // The fragment is added only when permission is already granted. Otherwise the frame stays
        // empty until a grant in the prompt recreates the screen (onRequestPermissionsResult).
        if (PermissionUtils.hasPermission(this)) {
            WatchlistFragment fragment = WatchlistFragment.newInstance(11);
            FragmentManager fragmentManager = getSupportFragmentManager();

            fragmentManager.beginTransaction()
                    .replace(R.id.frame, fragment)
                    .commit();
        } else PermissionUtils.requestPermission(this);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.action_settings) return true;

        if (id == android.R.id.home) {
            ActivityHelper.navigateBack(this);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onBackPressed() {
        // Back and Up both go through navigateBack, so they leave this screen the same way.
        ActivityHelper.navigateBack(this);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant in the prompt builds the screen again, and onCreate then adds the fragment.
        if (PermissionUtils.hasPermission(this)) {
            recreate();
        }
    }
}
