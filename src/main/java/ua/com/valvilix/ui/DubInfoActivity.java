/*
 * Shows dubbing information for an item id passed in the intent, in a vertical RecyclerView.
 * onCreate applies the theme and sets up the action bar, and with a non-zero id builds the list,
 * attaches an adapter over the items field, then starts the getDubInfo request with a
 * DubInfoCallback that holds this activity. The public fields are the state that callback can
 * reach.
 */
package ua.com.valvilix.ui;

import adapters.DubInfoAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import api.ApiService;

import appcompat.AppCompatActivity;

import fragments.DubInfoCallback;

import java.util.ArrayList;

import utils.ThemeUtils;

import ua.com.valvilix.R;

public class DubInfoActivity extends AppCompatActivity {
    public DubInfoAdapter adapter;
    public ApiService dubInfoLoader;
    public final ArrayList items = new ArrayList<>();
    public RecyclerView recyclerView;

    @Override
    public final void onCreate(Bundle bundle) {
        // Runs before super.onCreate and setContentView, so whatever it sets on the activity is in
        // place before the layout is inflated.
        ThemeUtils.applyTheme(this);
        super.onCreate(bundle);
        setContentView(R.layout.dub_info_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(R.string.title_info_dubbing);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        int id = 0;
        if (intent.hasExtra("extra.id")) {
            id = intent.getIntExtra("extra.id", 0);
        }
        // With no usable id the method returns before the title, list and request are set up, so
        // the screen shows only the subtitle.
        if (id == 0) {
            return;
        }
        if (intent.hasExtra("extra.title")) {
            setTitle(intent.getStringExtra("extra.title"));
        }
        this.dubInfoLoader = ApiClient.getService(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built over items, and the request starts only after the adapter is
        // attached to the view.
        DubInfoAdapter dubInfoAdapter = new DubInfoAdapter(this.items);
        this.adapter = dubInfoAdapter;
        dubInfoAdapter.p();
        this.recyclerView.setAdapter(this.adapter);
        this.dubInfoLoader.getDubInfo(id).f(new DubInfoCallback(this));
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
