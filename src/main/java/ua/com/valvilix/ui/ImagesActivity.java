/*
 * Shows a grid of images whose URLs come in the intent's KEY_IMAGES list, and opens a pager on
 * tap. onCreate sets up the RecyclerView and an ImagesAdapter with this activity as its click
 * listener, then hands the URL list both to imageUrls and to the adapter's items. onImageClick
 * sends that same list, the tapped position and type 1 to ViewPagerActivity, so the position
 * indexes the list the grid shows.
 */
package ua.com.valvilix.ui;

import adapters.ImagesAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import appcompat.AppCompatActivity;

import java.util.ArrayList;

import utils.ThemeUtils;

import ua.com.valvilix.R;

public class ImagesActivity extends AppCompatActivity implements ImagesAdapter.OnImageClickListener {
    public ImagesAdapter adapter;
    public ArrayList imageUrls = new ArrayList<>();
    public RecyclerView recyclerView;

    @Override
    public final void onCreate(Bundle bundle) {
        // Applied before super.onCreate and setContentView, so it takes effect before the layout
        // is inflated.
        ThemeUtils.applyTheme(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_images);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // setHasFixedSize tells RecyclerView that adapter changes do not change its own size, and
        // disabled nested scrolling leaves scrolling to an enclosing scrolling parent.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setNestedScrollingEnabled(false);
        this.recyclerView.setLayoutManager(new GridLayoutManager(3));
        ImagesAdapter imagesAdapter = new ImagesAdapter(this, this, R.layout.image_list_item_vertical);
        this.adapter = imagesAdapter;
        imagesAdapter.p();
        this.recyclerView.setAdapter(this.adapter);
        Intent intent = getIntent();
        if (intent.hasExtra("extra.title")) {
            setTitle(intent.getStringExtra("extra.title"));
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(R.string.title_images);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Bundle extras = intent.getExtras();
        // With no extras, imageUrls keeps its empty initial list; with extras but no KEY_IMAGES
        // entry, getStringArrayList returns null.
        if (extras != null) {
            ArrayList<String> stringArrayList = extras.getStringArrayList("KEY_IMAGES");
            this.imageUrls = stringArrayList;
            ImagesAdapter currentAdapter = this.adapter;
            // Both fields refer to the same list, which onImageClick later passes on.
            currentAdapter.items = stringArrayList;
            currentAdapter.f();
        }
    }

    /**
     * position is the tapped position, sent as KEY_POSITION along with the full list and KEY_TYPE 1.
     */
    @Override
    public final void onImageClick(int position) {
        Intent intent = new Intent(this, ViewPagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("KEY_IMAGES", this.imageUrls);
        bundle.putInt("KEY_POSITION", position);
        bundle.putInt("KEY_TYPE", 1);
        intent.putExtras(bundle);
        startActivity(intent);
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
