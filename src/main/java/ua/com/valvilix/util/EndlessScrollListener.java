package ua.com.valvilix.util;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Requests more data while scrolling and hides or shows controls by scroll direction.
 * onScrollChanged is called first on every event.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // Distance scrolled in the current direction, used to hide or show controls
    private int scrolledDistance = 0;
    /**
     * Holds the item count recorded when a load finished.
     */
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    private boolean enabled = true;
    private boolean controlsVisible = true;
    private int firstVisibleItem;
    private int totalItemCount;

    protected EndlessScrollListener() {}

    public abstract void onLoadMore();
    public abstract void onHide();
    public abstract void onShow();
    public abstract void onScrollChanged(RecyclerView recyclerView, int dx, int dy);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        onScrollChanged(recyclerView, dx, dy);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int visibleItemCount = recyclerView.getChildCount();

        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
            totalItemCount = gridLayoutManager.getItemCount();
        } else if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
            firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            totalItemCount = linearLayoutManager.getItemCount();
        }

        // Any other layout manager leaves both positions from the previous event in place.
        if (enabled) {
            if (loading) {
                // A load counts as finished once the item count moves past the recorded
                // one.
                if (totalItemCount > previousTotalItemCount) {
                    loading = false;
                    previousTotalItemCount = totalItemCount;
                }
            }
            // Example: first 10, total 21 and 12 children give 9 <= 12, so a load is requested.
            if (!loading
                    && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + 2)
                    ) {
                onLoadMore();
                loading = true;
            }
        }

        // At the top the controls are always shown and the distance is not tracked.
        if (firstVisibleItem == 0) {
            if (!controlsVisible) {
                onShow();
                controlsVisible = true;
            }
            return;
        } else {
            // dy is in pixels. More than 20 px summed in one direction toggles the controls and
            // restarts the count.
            if (scrolledDistance > 20 && controlsVisible) {
                onHide();
                controlsVisible = false;
                scrolledDistance = 0;
            } else if (scrolledDistance < -20 && !controlsVisible) {
                onShow();
                controlsVisible = true;
                scrolledDistance = 0;
            }
        }
        // Only movement that could change visibility is summed: down while shown, up while hidden.
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public void onDataUpdated() {
        enabled = true;
        // Lowers the mark to one below the item count, so the next scroll event ends
        // loading. A zero mark is left alone for the first page.
        if (previousTotalItemCount > 0) {
            previousTotalItemCount = totalItemCount - 1;
        }
    }

    public void pause() {
        // Stops load requests only; hiding and showing controls continue.
        enabled = false;
    }

    public void resume() {
        enabled = true;
    }

    // The list screens' setLoading: a page request is under way, so no other is asked for until a
    // layout shows more rows than the mark.
    public void setLoading() {
        loading = true;
        enabled = true;
    }

    public void restart() {
        // The loading flag is left as is, so loading ends once the item count passes
        // zero.
        previousTotalItemCount = 0;
        enabled = true;
    }
}
