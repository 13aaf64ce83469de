/*
 * Collects the intents that several screens use to open a link, share text, play a video, open
 * search, open a list or return home. Each method builds its intent and starts it with the given
 * context straight away.
 */
package ua.com.valvilix.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ua.com.valvilix.ui.ListDetailActivity;
import ua.com.valvilix.ui.MainActivity;
import ua.com.valvilix.ui.SearchActivity;

/**
 * Starts the screens and outside apps that several screens open.
 */
public class Navigator {

    public static void openUrl(String url, Context context) {
        // With no app for the link, startActivity throws ActivityNotFoundException; nothing here
        // catches it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void share(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        // A null chooser title lets the system use its default heading.
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * The YouTube preference picks the app (0) or the browser (1). Without an app that takes
     * vnd.youtube links the video opens in the browser.
     */
    public static void openYoutube(String videoId, Context context) {
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        // Example: setting 0 with an app installed opens vnd.youtube: plus the id; setting 1, any
        // other value, or no such app opens the watch URL.
        if (Prefs.getYoutubeSetting(context) == 0 && app.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(app);
        } else {
            openUrl("https://www.youtube.com/watch?v=" + videoId, context);
        }
    }

    /**
     * type 1 searches titles, 2 persons, 3 posts.
     */
    public static void openSearch(Context context, int type) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(SearchActivity.EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    public static void openList(Context context, int id, String title) {
        Intent intent = new Intent(context, ListDetailActivity.class);
        // No extra.type is sent, so ListDetailActivity treats the list as titles.
        intent.putExtra("extra.id", id);
        intent.putExtra("extra.title", title);
        context.startActivity(intent);
    }

    /**
     * Goes back to the main screen already on the stack instead of starting a second one.
     */
    public static void openHome(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainActivity, and SINGLE_TOP hands
        // that activity the intent in onNewIntent instead of re-creating it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
