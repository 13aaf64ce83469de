/*
 * Static helpers for the post tests: idle drains the main looper, and row lets the looper run 100
 * ms before taking a row's view, failing the test with the position when no holder is bound.
 */
package ua.com.valvilix.posts;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.time.Duration;


/** What the post tests do on screen. */
final class PostScreens {
    private PostScreens() {}

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of a row, once the screen has drawn its last change. */
    static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }
}
