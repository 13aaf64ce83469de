/*
 * Hosts a ProfileFragment for the user id given in the intent, which is 0 when the extra is
 * absent. The fragment is put into the frame container only on first creation; when a saved state
 * exists, the fragment manager restores the fragment it already had. Up acts as back and the
 * settings item is consumed without any action.
 */
package ua.com.valvilix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import appcompat.AppCompatActivity;

import fragments.ProfileFragment;

import utils.ThemeUtils;

import ua.com.valvilix.R;

public class ProfileActivity extends AppCompatActivity {
    public int userId = 0;

    @Override
    public final void onCreate(Bundle bundle) {
        ThemeUtils.applyTheme(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        this.userId = intent.getIntExtra("extra.user_id", 0);
        if (intent.hasExtra("extra.title")) {
            setTitle(intent.getStringExtra("extra.title"));
        }
        // Skipping the transaction on recreation keeps a second ProfileFragment from being placed
        // over the restored one.
        if (bundle != null) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putInt("extra.user_id", this.userId);
        Fragment profileFragment = new ProfileFragment();
        profileFragment.setArguments(arguments);
        FragmentManager fragmentManager = getSupportFragmentManager();
        BackStackRecord transaction = new BackStackRecord(fragmentManager);
        transaction.replace(R.id.frame, profileFragment);
        transaction.commit();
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
