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

import ua.com.valvilix.R;
import ua.com.valvilix.adapters.ThreadListAdapter;
import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.api.ValvilixApi;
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

public class ThreadListFragment extends android.support.v4.app.g implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ThreadListAdapter.ThreadActionListener {

    RecyclerView recyclerView;
    private DividerItemDecoration divider;
    private FloatingActionButton fab;
    private LinearLayout errorContainer;
    private SwipeRefreshLayout refreshLayout;
    private TextView positionText;
    private TextView filterText;
    private ImageView viewToggle;
    private GridLayoutManager layoutManager;

    private ValvilixApi api;
    private ThreadListAdapter adapter;
    private List<ForumThread> threads;
    private EndlessScrollListener scrollListener;

    private int userId;
    private int threadType;
    private int totalCount = 0;
    private int page = 1;
    private CoordinatorLayout coordinatorLayout;
    private String orderId;
    private int orderIndex = 0;
    private int typeIndex = 0;
    private d.b_2<ThreadPage> currentCall;
    private int spanCount = 4;
    private boolean loaded = false;

    /**
     * With nothing to show, the full-screen error appears; with threads already listed, a snackbar
     * keeps them visible.
     */
    private void showConnectionError() {
        if (threads.isEmpty()) {
            errorContainer.setVisibility(View.VISIBLE);
        } else {
            showNoInternetSnackbar();
        }
    }

    private void showNoInternetSnackbar() {
        Snackbar.make(coordinatorLayout, a(R.string.no_internet_connection), Snackbar.LENGTH_LONG).d();
    }

    private void hideErrorContainer() {
        errorContainer.setVisibility(View.GONE);
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so an absent user id or type is sent to
     * getThreads as 0.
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
        layoutManager = new GridLayoutManager(o(), 1);
        recyclerView.a(divider);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ThreadListAdapter(o(), this);
        adapter.b(true);
        // Keep an existing list so a rebuilt view shows the threads already fetched.
        if (threads == null) {
            threads = new ArrayList<>();
        }
        if (!NetworkUtils.isConnected(o())) {
            showConnectionError();
        } else {
            // setupList runs every time the view is built, but the fields outlive the view. The
            // loaded flag makes the first fetch happen once; later rebuilds reuse the threads
            // already held.
            if (!loaded) {
                loadThreads();
                loaded = true;
            }
        }
        adapter.setItems(threads);
        recyclerView.setAdapter(adapter);

    }

    private void loadThreads() {
        scrollListener.startLoading();
        // This guard runs after startLoading() and no stop or finish call follows it, so once
        // every thread is held the listener is left as it was and no request is sent. A totalCount
        // of 0 means nothing has loaded yet, so the first page always goes out.
        if (totalCount > 0 && threads.size() >= totalCount)
            return;

        // The pull-to-refresh spinner only covers the first page; later pages rely on the
        // adapter's loading footer.
        if (page == 1) {
            refreshLayout.setRefreshing(true);
        }
        // Offline after startLoading(): stopLoading() sets the listener back, and the message
        // replaces the loading footer in the list.
        if (!NetworkUtils.isConnected(o())) {
            scrollListener.stopLoading();
            adapter.showMessage(o().getString(R.string.no_internet_connection_extended));
            refreshLayout.setRefreshing(false);
            return;
        }
        adapter.showLoading();
        adapter.g();
        currentCall = api.getThreads(page, typeIndex, userId, threadType, orderId);
        currentCall.a(new d.d_2<ThreadPage>() {
            @Override
            public void a(d.b_2<ThreadPage> call, d.l<ThreadPage> response) {
                // The spinner is turned off for every response, successful or not.
                refreshLayout.setRefreshing(false);
                if (!response.b()) {
                    scrollListener.finishLoading();
                    ErrorHandler.showResponseError(o(), response.a());
                    return;
                }
                // The total is taken again from each page, so the end test follows the server's
                // latest count.
                totalCount = response.c().getTotal();
                threads.addAll(response.c().getItems());
                adapter.g();
                filterText.setText(String.format(ThreadListFragment.this.a(R.string.label_filters_with_count), totalCount));
                // The page only advances after a successful response, so a failed page is asked
                // for again with the same number.
                page++;
                hideErrorContainer();
                // Same end test as at the top of loadThreads. For example, a total of 45 with 45
                // threads held shows the no-more-items footer instead of calling finishLoading().
                if (totalCount > 0 && threads.size() >= totalCount) {
                    adapter.showMessage(ThreadListFragment.this.a(R.string.no_more_items));
                } else {
                    scrollListener.finishLoading();
                }
            }

            @Override
            public void a(d.b_2<ThreadPage> call, Throwable t) {
                if (call.c()) return;
                scrollListener.finishLoading();
                adapter.showMessage(o().getString(R.string.unknown_error));
                refreshLayout.setRefreshing(false);
                ErrorHandler.showFailure(o());
            }
        });
    }

    @Override
    public void D() {
        if (currentCall != null) {
            currentCall.b();
        }
        super.D();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        // Restore the count label on a rebuilt view; 0 means no page has loaded yet.
        if (totalCount != 0)
            filterText.setText(String.format(a(R.string.label_filters_with_count), totalCount));
        viewToggle = (ImageView) rootView.findViewById(R.id.toggleView);
        divider = new DividerItemDecoration(o(), LinearLayoutManager.VERTICAL);
        divider.setDrawable(r().getDrawable(R.drawable.list_divider));
        updateViewToggleIcon();
        viewToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the stored view type switches between 3 and 4
                int viewType = 3;
                // The stored type is read with 3 as the default. A stored 4, or any value other
                // than 3, becomes 3; a stored 3 becomes 4.
                if (Prefs.getViewType(o(), viewType) != viewType) {
                    Prefs.setViewType(o(), viewType);
                    viewToggle.setImageResource(R.drawable.ic_view_headline_24dp);
                    // The divider is added back only when switching to type 3.
                    recyclerView.a(divider);
                } else {
                    viewType++;
                    Prefs.setViewType(o(), viewType);
                    viewToggle.setImageResource(R.drawable.ic_view_module_24dp);
                }
                adapter.setViewType(viewType);
                adapter.g();
            }
        });

        scrollListener = new EndlessScrollListener() {
            @Override
            public void b(RecyclerView view, int firstVisibleItem, int visibleItemCount) {
                // Shows one more than layoutManager.o(), capped at totalCount. For example, 9 with
                // 40 total shows "10 / 40", and 40 with 40 stays "40 / 40".
                int realPosition = layoutManager.o();
                if (realPosition < totalCount) realPosition++;
                positionText.setText(realPosition + " / " + totalCount);
            }

            @Override
            public void onLoadMore() {
                loadThreads();
            }

            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }
        };
        recyclerView.a(scrollListener);
        setupList();

        LinearLayout showFilter = (LinearLayout) rootView.findViewById(R.id.showFilter);
        showFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(o())
                        .a(a(R.string.label_filters))
                        .setSingleChoiceItems(o().getResources().getStringArray(R.array.thread_types), typeIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Picking a type reloads from page 1 through onRefresh.
                                typeIndex = which;
                                onRefresh();
                                dialog.dismiss();
                            }
                        })
                        .b(a(R.string.cancel), null)
                        .c();
            }
        });

        LinearLayout showOrder = (LinearLayout) rootView.findViewById(R.id.showOrder);
        final String[] orderNames = o().getResources().getStringArray(R.array.thread_order);
        final String[] orderIds = o().getResources().getStringArray(R.array.thread_order_ids);
        showOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(o())
                        .a(a(R.string.label_sort))
                        .setSingleChoiceItems(orderNames, orderIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                orderIndex = which;
                                // orderIds is matched to orderNames by index. orderId stays null
                                // until a sort is picked and is sent that way.
                                orderId = orderIds[which];
                                onRefresh();
                                dialog.dismiss();
                            }
                        })
                        .b(a(R.string.cancel), null)
                        .c();
            }
        });
        return rootView;
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        super.a(requestCode, resultCode, data);
        // Code 4 is the CreateThreadActivity request started from the fab.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            String title = data.getStringExtra("extra.title");
            String slug = data.getStringExtra("extra.slug");
            // The type defaults to 1. An id of 0 means no thread id came back, so nothing is
            // inserted.
            int type = data.getIntExtra("extra.type", 1);
            int id = data.getIntExtra("extra.id", 0);
            if (id == 0) return;
            // Local entry for the new thread: creation time in epoch seconds, author from the
            // signed-in user, and counters at zero.
            ForumThread thread = new ForumThread(
                    id, slug, title, type, (int) (System.currentTimeMillis() / 1000),
                    new Author(AuthUtils.getUserId(o()), AuthUtils.getUserName(o()), AuthUtils.getUserAvatar(o())),
                    0, 0, 0, false
            );
            // The new thread goes on top and the list scrolls to it; totalCount is left as it was.
            threads.add(0, thread);
            adapter.g();
            layoutManager.e(0);
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        api = ApiClient.createAuthenticatedApi(o());
        readArguments(l());
        e(true);
    }

    @Override
    public boolean a(MenuItem item) {
        if (item.getItemId() == R.id.search_action) {
            Navigator.openSearch(o(), 1);

            return true;
        }
        return super.a(item);
    }

    @Override
    public void onEdit(int position) {
        // Editing needs a signed-in user; otherwise a login is requested and nothing opens.
        if (!AuthUtils.isLoggedIn(o())) {
            AuthUtils.requestLogin(o());
            return;
        }
        Intent intent = new Intent(o(), EditListActivity.class);
        intent.putExtra("extra.id", threads.get(position).getId());
        intent.putExtra("extra.title", threads.get(position).getTitle());
        intent.putExtra("extra.position", position);
        intent.putExtra("extra.slug", threads.get(position).getSlug());
        intent.putExtra("extra.type", threads.get(position).getType());
        startActivityForResult(intent, 5);
    }

    public void updateViewToggleIcon() {
        final int viewType = 3;
        if (Prefs.getViewType(o(), viewType) == viewType + 1) {
            viewToggle.setImageResource(R.drawable.ic_view_list_24dp);
        }
    }

    @Override
    public void onDelete(final int position) {
        if (!AuthUtils.isLoggedIn(o())) {
            AuthUtils.requestLogin(o());
            return;
        }
        // The id is read when the dialog opens, so the delete request targets the thread that was
        // tapped.
        final int id = threads.get(position).getId();
        new AlertDialog.Builder(o())
                .a(a(R.string.thread_delete_confirm))
                .a(a(R.string.delete_thread), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        api.deleteThread(id).a(new d.d_2<SlugRef>() {
                            @Override
                            public void a(d.b_2<SlugRef> call, d.l<SlugRef> response) {
                                if (!response.b()) {
                                    ErrorHandler.showResponseError(o(), response.a());
                                    return;
                                }
                                // The row is removed only after the server accepts the delete.
                                threads.remove(position);
                                adapter.a(position, 1);
                            }

                            @Override
                            public void a(d.b_2<SlugRef> call, Throwable t) {
                                ErrorHandler.showFailure(o());
                            }
                        });
                    }
                }).b(android.R.string.no, null)
                .c();
    }

    @Override
    public void onItemClick(int position) {
        Context mContext = o();
        Intent intent = new Intent(mContext, ThreadActivity.class);
        intent.putExtra("extra.id", threads.get(position).getId());
        intent.putExtra("extra.user_id", threads.get(position).getUser().getId());
        intent.putExtra("extra.title", threads.get(position).getTitle());
        intent.putExtra("extra.type", threads.get(position).getType());
        intent.putExtra("extra.slug", threads.get(position).getSlug());
        a(intent);
    }

    @Override
    public void onRefresh() {
        if (currentCall != null)
            currentCall.b();
        if (NetworkUtils.isConnected(o())) {
            scrollListener.resetState();
            adapter.clear();
            // Page 1 also makes loadThreads show the refresh spinner.
            page = 1;
            loadThreads();
        } else {
            // The spinner is stopped here because no load runs while offline.
            showConnectionError();
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                // Creating a thread needs a signed-in user; the result comes back with code 4.
                if (!AuthUtils.isLoggedIn(o())) {
                    AuthUtils.requestLogin(o());
                    return;
                }
                startActivityForResult(new Intent(o(), CreateThreadActivity.class), 4);
                break;
            case R.id.retry_button:
                // Show the spinner at once; onRefresh turns it off again if still offline.
                refreshLayout.setRefreshing(true);
                onRefresh();
                break;
        }
    }
}
