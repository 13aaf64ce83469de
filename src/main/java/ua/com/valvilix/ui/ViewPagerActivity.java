/*
 * Shows a swipeable full-screen gallery of images passed in the starting intent, opening at a
 * given index with a "current/total" counter. onCreate reads the image list, start index and image
 * kind from the extras. It then attaches an adapter that builds one zoomable PhotoView per page
 * and loads its image with Picasso. A page-change listener keeps the counter in step, and a page
 * transformer shrinks and fades pages away from the centre. The adapter and listener read the
 * activity's fields, so those fields are set before the adapter is attached.
 */
package ua.com.valvilix.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.senab.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ua.com.valvilix.R;
import ua.com.valvilix.util.ImageUrls;

public class ViewPagerActivity extends AppCompatActivity {
    public static final String KEY_IMAGES = "KEY_IMAGES";
    public static final String KEY_POSITION = "KEY_POSITION";
    public static final String KEY_TYPE = "KEY_TYPE";
    /**
     * Empty until onCreate replaces it with the list from the extras; without extras the adapter
     * reports zero pages.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * The total shown in the counter, fixed in onCreate from the list size.
     */
    private int imageCount = 0;

    private String backdropSize;
    private String posterSize;
    private TextView imagesCountView;
    /**
     * Chooses in createPage how each entry becomes a URL; stays 0 when the intent has no extras.
     */
    private int imageType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        ViewPager viewPager = (ViewPager)findViewById(R.id.view_pager);

        posterSize = ImageUrls.getPosterSize(this, 2);
        backdropSize = ImageUrls.getBackdropSize(this, 4);

        Bundle b = getIntent().getExtras();
        int initialPosition = 0;
        if (b != null) {
            imageUrls = b.getStringArrayList(KEY_IMAGES);
            initialPosition = b.getInt(KEY_POSITION);
            imageCount = imageUrls.size();

            try {
                imageType = b.getInt(KEY_TYPE, 0);
            } catch (RuntimeException e) {
                // ignore
            }

        }

        imagesCountView = (TextView)findViewById(R.id.images_count);
        updatePositionText(initialPosition);

        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(initialPosition);

        viewPager.setPageTransformer(true, new PageTransformer());

        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    private void updatePositionText(int position) {
        // Integer addition runs before string concatenation, so position 0 with 5 images shows
        // "1/5" rather than "01/5".
        imagesCountView.setText(position + 1 + "/" + imageCount);
    }

    public void backButton(View view) {
        onBackPressed();
    }

    // Shrinks and fades pages as they move away from the centre.
    public class PageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            // position is the page's offset from the centre in page widths, and pages more than
            // one width away are hidden. Within that range scaleFactor is 1 - |position| clamped
            // at 0.85, so position 0.1 gives 0.9 and anything from 0.15 outward gives 0.85. Alpha
            // then maps the scale range 0.85..1 onto 0.5..1: a scale of 0.9 gives 0.5 + 0.05/0.15
            // × 0.5 ≈ 0.67.
            if (position < -1) { // [-Infinity,-1)
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]

                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));
                // Each margin is half the space freed by scaling. A 1080x1920 page at scaleFactor
                // 0.85 gives 144 vertical and 81 horizontal, so the translation below is 81 - 72 =
                // 9 pixels toward the centre on either side.
                float verticalMargin = pageHeight * (1 - scaleFactor) / 2;
                float horizontalMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    view.setTranslationX(horizontalMargin - verticalMargin / 2);
                } else {
                    view.setTranslationX(-horizontalMargin + verticalMargin / 2);
                }

                // Scale the page down (between 0.85 and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(0.5f + (scaleFactor - 0.85f) / (1 - 0.85f) * (1 - 0.5f));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count reads the list itself, while the counter text uses imageCount;
            // onCreate sets both from the same list.
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // The created view doubles as the page key, which is why isViewFromObject compares by
            // identity and destroyItem casts the key back to a View.
            return createPage(view, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public View createPage(ViewGroup parent, int position) {
            PhotoView imageView = new PhotoView(parent.getContext());

            String photoUrl;

            // 2 builds a poster URL at posterSize, and 3 uses the entry unchanged as a full URL.
            // Any other value, including the default 0, builds a backdrop URL at backdropSize.
            switch (imageType) {
                case 2:
                    photoUrl = ImageUrls.getImageUrl(posterSize, imageUrls.get(position), null);
                    break;
                case 3:
                    photoUrl = imageUrls.get(position);
                    break;
                default:
                    photoUrl = ImageUrls.buildTmdbUrl(backdropSize, imageUrls.get(position));
                    break;
            }

            Picasso.with(ViewPagerActivity.this)
                    .load(photoUrl)
                    .into(imageView);
            // The page must be added to the container here, because a PagerAdapter is responsible
            // for adding the views it creates.
            parent.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return imageView;
        }

    }

    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Keeps the counter in step after swipes. onCreate sets the first value directly
            // because this listener reacts only to changes.
            updatePositionText(position);
        }
    }


}
