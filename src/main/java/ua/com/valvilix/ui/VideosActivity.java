/*
 * Shows a one-column list of videos passed in by the launching Intent, and opens a tapped video
 * through ActivityHelper. onCreate applies the theme before super.onCreate, links the RecyclerView
 * to a VideoAdapter that reports clicks back to this activity, and sets the title. It then fills
 * the adapter from the "KEY_VIDEOS" extra and refreshes it.
 */
package ua.com.valvilix.ui;

import helper.ActivityHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.VideoAdapter;

import base.BaseActivity;

import java.util.List;

import ua.com.valvilix.R;

import util.ThemeUtils;

public class VideosActivity extends BaseActivity implements VideoAdapter.OnVideoClickListener {

    public RecyclerView recyclerView;

    @Override
    public final void onCreate(Bundle bundle) {
        ThemeUtils.applyTheme(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_images);

        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // A span count of 1 makes the grid a single vertical column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        VideoAdapter videoAdapter = new VideoAdapter(this, this, R.layout.youtube_list_item_vertical);
        videoAdapter.initialize();
        recyclerView.setAdapter(videoAdapter);

        Intent intent = getIntent();

        if (intent.hasExtra("extra.title")) setTitle(intent.getStringExtra("extra.title"));

        if (getSupportActionBar() != null) {
            if (!intent.hasExtra("extra.title")) getSupportActionBar().setTitle(R.string.title_video);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The list is assigned through a raw, unchecked cast; if extras exist without
            // "KEY_VIDEOS", videos becomes null.
            videoAdapter.videos = (List) extras.getSerializable("KEY_VIDEOS");
            videoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.action_settings) return true;

        if (id == android.R.id.home) {
            // Up behaves exactly like the back key, returning to whatever screen is below in the
            // back stack.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onVideoClick(String youtubeKey) {
        ActivityHelper.openVideo(this, youtubeKey);
    }

}
