/*
 * Shows a paged, filterable list of forum threads from the API and grows it one page per request
 * as the user scrolls. onCreateView finds the views and builds an EndlessScrollListener whose
 * onLoadMore calls loadThreads, then setupList starts the first load once per fragment instance.
 * loadThreads and its callback share page, totalCount and the threads list that setupList hands to
 * the adapter, and each change to that list is followed by an adapter notify call. The filter and
 * sort dialogs, swipe-to-refresh and the retry button all go through onRefresh, which cancels the
 * pending request, resets paging and loads page 1 again. A thread created from the floating button
 * comes back through onActivityResult and is put at the top of the list.
 */
package ua.com.valvilix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.com.valvilix.R;
import ua.com.valvilix.adapters.ThreadListAdapter;
import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.api.ApiService;
import ua.com.valvilix.model.Author;
import ua.com.valvilix.model.ForumThread;
import ua.com.valvilix.model.SlugRef;
import ua.com.valvilix.model.ThreadPage;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.EndlessScrollListener;
import ua.com.valvilix.util.ErrorHandler;
import ua.com.valvilix.util.NetworkUtils;
import ua.com.valvilix.util.Navigator;
import ua.com.valvilix.util.Prefs;

public class ThreadListFragment extends android.support.v4.app.Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ThreadListAdapter.ThreadActionListener {

    RecyclerView recyclerView;
    private DividerItemDecoration divider;
    private FloatingActionButton fab;
    private LinearLayout errorContainer;
    private SwipeRefreshLayout refreshLayout;
    private TextView positionText;
    private TextView filterText;
    private ImageView viewToggle;
    private GridLayoutManager layoutManager;

    private ApiService api;
    private ThreadListAdapter adapter;
    /**
     * Threads loaded so far, plus any created locally. setupList creates it only when null, so it
     * outlives a recreated view.
     */
    private List<ForumThread> threads;
    private EndlessScrollListener scrollListener;

    private int userId;
    private int threadType;
    /**
     * Total thread count from the last successful response. A value of 0 means nothing has loaded
     * yet and turns off the end-of-list test.
     */
    private int totalCount = 0;
    /**
     * Next page to request. It starts at 1, goes up only after a successful response and is set
     * back to 1 by onRefresh, so a failed page is requested again.
     */
    private int page = 1;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Null until a sort order is chosen, and passed to getThreads as it is.
     */
    private String orderId;
    private int orderIndex = 0;
    private int typeIndex = 0;
    /**
     * The latest list request, kept so onRefresh and onDestroy can cancel it.
     */
    private Call<ThreadPage> currentCall;
    private int spanCount = 4;
    /**
     * Set only after a load has started, so a recreated view reuses the held threads instead of
     * fetching page 1 again.
     */
    private boolean loaded = false;

    private void showConnectionError() {
        if (threads.isEmpty()) {
            errorContainer.setVisibility(View.VISIBLE);
        } else {
            showNoInternetSnackbar();
        }
    }

    private void showNoInternetSnackbar() {
        Snackbar.make(coordinatorLayout, getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
    }

    private void hideErrorContainer() {
        errorContainer.setVisibility(View.GONE);
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so an absent user id or type leaves the field at
     * 0.
     */
    private void readArguments(Bundle arguments) {
        if (arguments != null) {
            try {
                userId = arguments.getInt("extra.user_id");
            } catch (RuntimeException e) {
                // do nothing
            }
            try {
                threadType = arguments.getInt("extra.type");
            } catch (RuntimeException e) {
                // do nothing
            }
        }
    }

    private void setupList() {
        // A grid with one span lays rows out one per line, like a plain list.
        layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ThreadListAdapter(getContext(), this);
        adapter.setHasStableIds(true);
        // The stored view type (3 or 4, set by the toggle) picks the row layout.
        adapter.setViewType(Prefs.getThreadDisplayMode(getContext(), 3));
        if (threads == null) {
            threads = new ArrayList<>();
        }
        // When offline, loaded stays false, so the next setupList call tries to load again.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            showConnectionError();
        } else {
            if (!loaded) {
                loadThreads();
                loaded = true;
            }
        }
        adapter.setItems(threads);
        recyclerView.setAdapter(adapter);

    }

    private void loadThreads() {
        scrollListener.setLoading();
        // This guard runs after setLoading() and no stop or finish call follows it, so once
        // every thread is held the listener is left as it was and no request is sent. A totalCount
        // of 0 means nothing has loaded yet, so the first page always goes out.
        if (totalCount > 0 && threads.size() >= totalCount)
            return;

        // Only the first page uses the pull-to-refresh spinner. Later pages use the adapter's
        // loader row from showLoader.
        if (page == 1) {
            refreshLayout.setRefreshing(true);
        }
        // Offline after setLoading(): pause() sets the listener back, and the message
        // replaces the loading footer in the list.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            scrollListener.pause();
            adapter.showError(getContext().getString(R.string.no_internet_connection_extended));
            refreshLayout.setRefreshing(false);
            return;
        }
        adapter.showLoader();
        adapter.notifyDataSetChanged();
        // The request carries the current filter index, user id, thread type and sort id, so
        // dialog choices take effect on the next load.
        currentCall = api.getThreads(page, typeIndex, userId, threadType, orderId);
        currentCall.enqueue(new Callback<ThreadPage>() {
            @Override
            public void onResponse(Call<ThreadPage> call, Response<ThreadPage> response) {
                refreshLayout.setRefreshing(false);
                // On an HTTP error, onDataUpdated frees the listener so more scrolling can retry.
                // page is unchanged, so the same page is requested again.
                if (!response.isSuccessful()) {
                    scrollListener.onDataUpdated();
                    ErrorHandler.showHttpError(getContext(), response.code());
                    return;
                }
                totalCount = response.body().getTotal();
                threads.addAll(response.body().getData());
                adapter.notifyDataSetChanged();
                filterText.setText(String.format(ThreadListFragment.this.getString(R.string.label_filters_with_count), totalCount));
                // Advanced only after the page has been appended, so the next onLoadMore asks for
                // the page that follows.
                page++;
                hideErrorContainer();
                // Same end test as at the top of loadThreads. For example, a total of 45 with 45
                // threads held shows the no-more-items footer instead of calling onDataUpdated().
                if (totalCount > 0 && threads.size() >= totalCount) {
                    adapter.showError(ThreadListFragment.this.getString(R.string.no_more_items));
                } else {
                    scrollListener.onDataUpdated();
                }
            }

            @Override
            public void onFailure(Call<ThreadPage> call, Throwable t) {
                // A request cancelled by onRefresh or onDestroy returns here, so no error is shown
                // and the views are not touched.
                if (call.isCanceled()) return;
                scrollListener.onDataUpdated();
                adapter.showError(getContext().getString(R.string.unknown_error));
                refreshLayout.setRefreshing(false);
                ErrorHandler.showInternetError(getContext());
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelling triggers onFailure with isCanceled() true, which the callback ignores.
        if (currentCall != null) {
            currentCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_thread_list, container, false);
        positionText = (TextView) rootView.findViewById(R.id.current_item_position);
        errorContainer = (LinearLayout) rootView.findViewById(R.id.error_container);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator_layout);
        Button button = (Button) rootView.findViewById(R.id.retry_button);
        button.setOnClickListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.post_list_recycler_view);
        filterText = (TextView) rootView.findViewById(R.id.showFilterText);
        // Restores the count label when the view is recreated after data has already loaded.
        if (totalCount != 0)
            filterText.setText(String.format(getString(R.string.label_filters_with_count), totalCount));
        viewToggle = (ImageView) rootView.findViewById(R.id.toggleView);
        divider = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.list_divider));
        updateViewToggleIcon();
        viewToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the stored view type switches between 3 and 4
                int viewType = 3;
                // Taken off first, so switching to type 3 adds it once and type 4 shows none.
                recyclerView.removeItemDecoration(divider);
                // The stored mode is read with 3 as the default. When it is 4, the view switches
                // to 3 with the divider; otherwise it switches to 4. So two taps starting from 3
                // give 4, then 3 again.
                if (Prefs.getThreadDisplayMode(getContext(), viewType) != viewType) {
                    Prefs.setThreadDisplayMode(getContext(), viewType);
                    viewToggle.setImageResource(R.drawable.ic_view_headline_24dp);
                    recyclerView.addItemDecoration(divider);
                } else {
                    viewType++;
                    Prefs.setThreadDisplayMode(getContext(), viewType);
                    viewToggle.setImageResource(R.drawable.ic_view_module_24dp);
                }
                adapter.setViewType(viewType);
                adapter.notifyDataSetChanged();
            }
        });

        // This must be built before setupList runs, because loadThreads calls setLoading() on it
        // during the first load.
        scrollListener = new EndlessScrollListener() {
            @Override
            public void onScrollChanged(RecyclerView view, int dx, int dy) {
                // Shows one more than the last visible position, capped at totalCount. For example, 9 with
                // 40 total shows "10 / 40", and 40 with 40 stays "40 / 40".
                int realPosition = layoutManager.findLastVisibleItemPosition();
                // Positions are zero-based, so one is added to show a count. The cap keeps the
                // shown number from passing the total.
                if (realPosition < totalCount) realPosition++;
                positionText.setText(realPosition + " / " + totalCount);
            }

            @Override
            public void onLoadMore() {
                loadThreads();
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        setupList();

        LinearLayout showFilter = (LinearLayout) rootView.findViewById(R.id.showFilter);
        showFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a type stores its index, which getThreads receives as typeIndex, and
                // then reloads from page 1.
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.label_filters))
                        .setSingleChoiceItems(getContext().getResources().getStringArray(R.array.thread_types), typeIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                typeIndex = which;
                                onRefresh();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
            }
        });

        LinearLayout showOrder = (LinearLayout) rootView.findViewById(R.id.showOrder);
        // The names and ids arrays are paired by index, so the chosen row's index picks the id
        // that is sent to the server.
        final String[] orderNames = getContext().getResources().getStringArray(R.array.thread_order);
        final String[] orderIds = getContext().getResources().getStringArray(R.array.thread_order_ids);
        showOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.label_sort))
                        .setSingleChoiceItems(orderNames, orderIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                orderIndex = which;
                                orderId = orderIds[which];
                                onRefresh();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 4 is the request code used by the floating button to open CreateThreadActivity.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            String title = data.getStringExtra("extra.title");
            String slug = data.getStringExtra("extra.slug");
            int type = data.getIntExtra("extra.type", 1);
            int id = data.getIntExtra("extra.id", 0);
            // An id of 0 is the default when the result has no id, and nothing is added.
            if (id == 0) return;
            // The row is built locally and not fetched. The current user is the author, the time
            // is in Unix seconds (milliseconds divided by 1000), and the three counters start at
            // 0.
            ForumThread thread = new ForumThread(
                    id, slug, title, type, (int) (System.currentTimeMillis() / 1000),
                    new Author(AuthUtils.getUserId(getContext()), AuthUtils.getUserName(getContext()), AuthUtils.getAvatar(getContext())),
                    0, 0, 0, false
            );
            // The new thread is put at the top and the list is scrolled there. totalCount is not
            // changed.
            threads.add(0, thread);
            adapter.notifyDataSetChanged();
            layoutManager.scrollToPosition(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = ApiClient.createAuthenticatedApi(getContext());
        readArguments(getArguments());
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search_action) {
            Navigator.openSearch(getContext(), 1);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEdit(int position) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }
        Intent intent = new Intent(getContext(), EditListActivity.class);
        intent.putExtra("extra.id", threads.get(position).getId());
        intent.putExtra("extra.title", threads.get(position).getTitle());
        intent.putExtra("extra.position", position);
        intent.putExtra("extra.slug", threads.get(position).getSlug());
        intent.putExtra("extra.type", threads.get(position).getType());
        startActivityForResult(intent, 5);
    }

    /**
     * The icon changes only when the stored mode is 4. Otherwise the icon from the layout stays.
     */
    public void updateViewToggleIcon() {
        final int viewType = 3;
        if (Prefs.getThreadDisplayMode(getContext(), viewType) == viewType + 1) {
            viewToggle.setImageResource(R.drawable.ic_view_list_24dp);
        }
    }

    @Override
    public void onDelete(final int position) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }
        // The id is taken before the dialog opens, because the position may point to another row
        // by the time the server replies.
        final int id = threads.get(position).getId();
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.thread_delete_confirm))
                .setPositiveButton(getString(R.string.delete_thread), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        api.deleteThread(id).enqueue(new Callback<SlugRef>() {
                            @Override
                            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                                if (!response.isSuccessful()) {
                                    ErrorHandler.showHttpError(getContext(), response.code());
                                    return;
                                }
                                // The row is removed only after the server accepts the delete.
                                // It is found again by its id, as the list may have changed since
                                // the dialog; a row gone already is left alone.
                                int position = -1;
                                // With duplicate ids, the last match wins, because the loop keeps
                                // overwriting position.
                                for (int i = 0; i < threads.size(); i++) if (threads.get(i).getId() == id) position = i;
                                if (position < 0) return;
                                threads.remove(position);
                                adapter.notifyItemRangeRemoved(position, 1);
                            }

                            @Override
                            public void onFailure(Call<SlugRef> call, Throwable t) {
                                ErrorHandler.showInternetError(getContext());
                            }
                        });
                    }
                }).setNegativeButton(android.R.string.no, null)
                .show();
    }

    @Override
    public void onItemClick(int position) {
        Context context = getContext();
        Intent intent = new Intent(context, CommentsActivity.class);
        intent.putExtra("extra.id", threads.get(position).getId());
        intent.putExtra("extra.user_id", threads.get(position).getUser().getId());
        intent.putExtra("extra.title", threads.get(position).getTitle());
        intent.putExtra("extra.type", threads.get(position).getType());
        intent.putExtra("extra.slug", threads.get(position).getSlug());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        if (currentCall != null)
            currentCall.cancel();
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // Paging restarts only when online. Offline, the held threads stay, and
            // showConnectionError shows the error panel if the list is empty or a snackbar
            // otherwise.
            scrollListener.restart();
            adapter.clear();
            page = 1;
            loadThreads();
        } else {
            showConnectionError();
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Creating a thread requires login. The request code 4 matches the branch in
            // onActivityResult that adds the new row.
            case R.id.fab:
                if (!AuthUtils.isLoggedIn(getContext())) {
                    AuthUtils.openLogin(getContext());
                    return;
                }
                startActivityForResult(new Intent(getContext(), CreateThreadActivity.class), 4);
                break;
            case R.id.retry_button:
                // The spinner is set before onRefresh so it shows at once. The offline path in
                // onRefresh turns it off again.
                refreshLayout.setRefreshing(true);
                onRefresh();
                break;
        }
    }
}
