/*
 * Shows a paged, sortable and filterable set of user collections from the API in a RecyclerView
 * that can show a large list, a small list or a grid. The collections belong to one owner, given
 * by an id and a kind (1, 2 or 3 from the factories). onCreate reads the id and kind from the
 * arguments, and onCreateView builds the views and calls setupRecyclerView, which starts the first
 * loadLists when the network is up. loadLists keeps one pending call, appends each page to the
 * lists field and advances page, while onRefresh cancels that call and restarts at page 1. Row
 * actions (edit, delete, votes, open) come back through the adapter listener and look rows up by
 * position or by id.
 */
package ua.com.valvilix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.com.valvilix.adapters.ResourceListAdapter;
import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.api.ApiService;
import ua.com.valvilix.model.SlugRef;
import ua.com.valvilix.model.UserCollection;
import ua.com.valvilix.model.UserCollectionList;
import ua.com.valvilix.model.VoteCounts;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.ColumnCalculator;
import ua.com.valvilix.util.EndlessScrollListener;
import ua.com.valvilix.util.ErrorHandler;
import ua.com.valvilix.util.Navigator;
import ua.com.valvilix.util.NetworkUtils;
import ua.com.valvilix.util.Prefs;

/**
 * Serves as its own pull-to-refresh listener, as the retry button's click handler and as the
 * adapter's row action listener.
 */
public class ListsFragment extends android.support.v4.app.Fragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ResourceListAdapter.ResourceActionListener {
    /**
     * Total number of collections reported by the last successful response; 0 until then, which
     * loadLists treats as unknown rather than empty.
     */
    private int totalCount = 0;
    /**
     * Next page to request, starting at 1; onRefresh resets it to 1 and each successful response
     * increments it.
     */
    private int page = 1;
    /**
     * Checked item in the sort dialog; sortOrder holds the matching value from list_order_ids.
     */
    private int sortIndex = 0;
    /**
     * Checked item in the filter dialog, sent to getLists unchanged.
     */
    private int filterIndex = 0;
    /**
     * Grid column count, recomputed by setupRecyclerView and applied when the toggle switches into
     * grid mode 5.
     */
    private int spanCount = 4;
    /**
     * Set after the first loadLists in setupRecyclerView, so a recreated view on the same fragment
     * instance does not request page 1 again.
     */
    private boolean loaded = false;
    /**
     * Null until a sort is chosen, and getLists is called with null until then.
     */
    private String sortOrder;

    private GridLayoutManager layoutManager;
    private ApiService listService;
    private DividerItemDecoration dividerDecoration;
    private ImageView toggleView;

    private TextView positionText, filterText;

    /**
     * Most recent page request, cancelled by onRefresh and onDestroy; each new loadLists
     * overwrites it.
     */
    private Call<UserCollectionList> pendingCall;


    RecyclerView recyclerView;

    /**
     * Holds every row loaded so far and is handed to the adapter via setItems; responses append
     * here, and row callbacks index into it.
     */
    private List<UserCollection> lists;
    private ResourceListAdapter adapter;

    private EndlessScrollListener scrollListener;
    private LinearLayout errorContainer;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout coordinatorLayout;

    /**
     * Owner kind set by the factory: 1 for forUser, 2 for forTitle, 3 for forPerson; sent with
     * byId to getLists.
     */
    private int byType;

    /**
     * Owner id from the factory, stored under the extra.user_id key whatever the kind.
     */
    private int byId;

    /**
     * Returns null for userId 0, so callers must check the result before adding the fragment.
     */
    public static ListsFragment forUser(int userId) {
        if (userId == 0) {
            return null;
        }
        Bundle args = new Bundle();
        args.putInt("extra.user_id", userId);
        args.putInt("extra.type", 1);
        ListsFragment fragment = new ListsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Unlike the user-lists factory, this accepts titleId 0.
     */
    public static ListsFragment forTitle(int titleId) {
        // The title id goes under the same extra.user_id key as the other factories; type 2 tells
        // the API how to read it.
        Bundle args = new Bundle();
        args.putInt("extra.user_id", titleId);
        args.putInt("extra.type", 2);
        ListsFragment fragment = new ListsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as forTitle but with kind 3; any id, including 0, is accepted.
     */
    public static ListsFragment forPerson(int personId) {
        Bundle args = new Bundle();
        args.putInt("extra.user_id", personId);
        args.putInt("extra.type", 3);
        ListsFragment fragment = new ListsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API client is built before onCreateView can call loadLists, which depends on it.
        listService = ApiClient.createAuthenticatedApi(getContext());
        restoreState(getArguments());
        // Needed for onOptionsItemSelected to receive the search action.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // A cancelled call reaches onFailure, whose isCanceled check returns early, so the
        // callback does not touch views after destruction.
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        super.onDestroy();
    }

    /**
     * With null arguments both fields stay 0, and Bundle.getInt returns 0 for a missing key.
     */
    private void restoreState(Bundle args) {
        if (args != null) {
            try {
                byId = args.getInt("extra.user_id");
            } catch (RuntimeException ignored) {

            }
            try {
                byType = args.getInt("extra.type");
            } catch (RuntimeException ignored) {

            }
        }
    }

    private void hideErrorContainer() {
        errorContainer.setVisibility(View.GONE);
    }

    /**
     * Uses the full-screen error block only while nothing is loaded; with rows on screen a
     * snackbar keeps them visible.
     */
    private void showConnectionError() {
        if (lists.isEmpty()) {
            errorContainer.setVisibility(View.VISIBLE);
        } else {
            showNoInternetSnackbar();
        }
    }

    private void showNoInternetSnackbar() {
        Snackbar.make(coordinatorLayout, getString(ua.com.valvilix.R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up before setupRecyclerView runs, because that method and loadLists use
        // errorContainer, swipeRefresh and recyclerView.
        View view = inflater.inflate(ua.com.valvilix.R.layout.fragment_title_list, container, false);

        positionText = (TextView) view.findViewById(ua.com.valvilix.R.id.current_item_position);
        errorContainer = (LinearLayout) view.findViewById(ua.com.valvilix.R.id.error_container);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(ua.com.valvilix.R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(this);
        coordinatorLayout = (RelativeLayout) view.findViewById(ua.com.valvilix.R.id.coordinator_layout);
        Button retryButton = (Button) view.findViewById(ua.com.valvilix.R.id.retry_button);
        retryButton.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(ua.com.valvilix.R.id.post_list_recycler_view);
        filterText = (TextView) view.findViewById(ua.com.valvilix.R.id.showFilterText);
        // totalCount lives on the fragment, so a recreated view gets its count label back here; on
        // first creation it is 0 and the label keeps its layout text.
        if (totalCount != 0) {
            filterText.setText(String.format(getString(ua.com.valvilix.R.string.label_filters_with_count), totalCount));
        }
        toggleView = (ImageView) view.findViewById(ua.com.valvilix.R.id.toggleView);

        // The divider is present only in the single-column modes 3 and 4 and is removed in grid
        // mode 5.
        dividerDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerDecoration.setDrawable(getResources().getDrawable(ua.com.valvilix.R.drawable.list_divider));

        updateToggleIcon();

        // Cycles the stored view type: 3 (large list) -> 4 (small list) -> 5 (grid) -> 3
        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                // Starting at 3 lets the default branch reset any stored value other than 3 or 4;
                // for example, stored 4 gives viewType 5, spanCount columns and no divider.
                int viewType = 3;
                switch (Prefs.getListDisplayMode(context, 3)) {
                    case 3:
                        viewType = 4;
                        Prefs.setListDisplayMode(getContext(), 4);
                        toggleView.setImageResource(ua.com.valvilix.R.drawable.ic_view_module_24dp);
                        break;
                    case 4:
                        viewType = 5;
                        // Only entering or leaving grid mode changes the span, so mode 4 keeps the
                        // single column that mode 3 set.
                        layoutManager.setSpanCount(spanCount);
                        Prefs.setListDisplayMode(getContext(), 5);
                        toggleView.setImageResource(ua.com.valvilix.R.drawable.ic_view_list_24dp);
                        recyclerView.removeItemDecoration(dividerDecoration);
                        break;
                    default:
                        layoutManager.setSpanCount(1);
                        Prefs.setListDisplayMode(getContext(), 3);
                        toggleView.setImageResource(ua.com.valvilix.R.drawable.ic_view_headline_24dp);
                        recyclerView.addItemDecoration(dividerDecoration);
                }
                adapter.setViewType(viewType);
                adapter.notifyDataSetChanged();
            }
        });

        scrollListener = new EndlessScrollListener() {
            @Override
            public void onHide() {

            }

            @Override
            public void onShow() {

            }

            @Override
            public void onScrollChanged(RecyclerView view, int dx, int dy) {
                // findLastVisibleItemPosition counts from 0, so it is raised by one for the label,
                // capped at totalCount; last visible index 19 with a total of 50 shows "20 / 50".
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                if (lastVisible < totalCount) {
                    lastVisible++;
                }

                positionText.setText(lastVisible + " / " + totalCount);
            }

            @Override
            public void onLoadMore() {
                // Each scroll to the end requests the next page using the current page counter.
                loadLists();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);


        // setupRecyclerView may call loadLists, which uses scrollListener, so the listener must
        // exist first.
        setupRecyclerView();

        LinearLayout showFilter = (LinearLayout) view.findViewById(ua.com.valvilix.R.id.showFilter);
        showFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new android.support.v7.app.AlertDialog.Builder(getContext())
                        .setTitle(getString(ua.com.valvilix.R.string.label_filters))
                        .setSingleChoiceItems(getContext().getResources().getStringArray(ua.com.valvilix.R.array.list_types), filterIndex,
                                   new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           // A new filter reloads from page 1 so that rows from
                                           // different filters are never mixed.
                                           filterIndex = which;
                                           onRefresh();
                                           dialog.dismiss();
                                       }
                                   })
                        .setNegativeButton(getString(ua.com.valvilix.R.string.cancel), null)
                        .show();
            }
        });
        LinearLayout showOrder = (LinearLayout) view.findViewById(ua.com.valvilix.R.id.showOrder);
        // Both arrays are matched by index, so orderIds[which] is the API value for
        // orderLabels[which]; they must keep the same length and order.
        final String[] orderLabels = getContext().getResources().getStringArray(ua.com.valvilix.R.array.list_order);
        final String[] orderIds = getContext().getResources().getStringArray(ua.com.valvilix.R.array.list_order_ids);
        showOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new android.support.v7.app.AlertDialog.Builder(getContext())
                        .setTitle(getString(ua.com.valvilix.R.string.label_sort))
                        .setSingleChoiceItems(orderLabels, sortIndex,
                                   new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           sortIndex = which;
                                           sortOrder = orderIds[which];
                                           onRefresh();
                                           dialog.dismiss();
                                       }
                                   })
                        .setNegativeButton(getString(ua.com.valvilix.R.string.cancel), null)
                        .show();
            }
        });


        return view;
    }

    private void setupRecyclerView() {
        // Column count is read before the layout manager is built.
        spanCount = ColumnCalculator.getGridColumns(getContext());
        // Only mode 5 uses a multi-column grid; other modes use a one-column GridLayoutManager, so
        // the toggle can later change the span without swapping managers.
        if (Prefs.getListDisplayMode(getContext(), 3) == 5) {
            layoutManager = new GridLayoutManager(getContext(), spanCount);
            recyclerView.removeItemDecoration(dividerDecoration);
        } else {
            layoutManager = new GridLayoutManager(getContext(), 1);
            recyclerView.addItemDecoration(dividerDecoration);
        }
        recyclerView.setLayoutManager(layoutManager);
        // A new adapter is made on every view creation, but lists is kept, so rows already loaded
        // reappear without a reload.
        adapter = new ResourceListAdapter(getContext(), this);
        adapter.setHasStableIds(true);
        adapter.setViewType(Prefs.getListDisplayMode(getContext(), 3));
        if (lists == null) {
            lists = new ArrayList<>();
        }

        // Offline, loaded stays false, so a later view creation tries the first load again.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            showConnectionError();
        } else if (!loaded) {
            loadLists();
            loaded = true;
        }

        // Items are attached after the load starts; the response appends to lists later and
        // notifies the adapter.
        adapter.setItems(lists);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Mode 3 and unknown modes leave the icon as inflated.
     */
    public void updateToggleIcon() {
        switch (Prefs.getListDisplayMode(getContext(), 3)) {
            case 4:
                toggleView.setImageResource(ua.com.valvilix.R.drawable.ic_view_module_24dp);
                break;
            case 5:
                toggleView.setImageResource(ua.com.valvilix.R.drawable.ic_view_list_24dp);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code 5 is used for EditListActivity in onEdit
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            // The edit screen returns the edited fields plus the id and row position that onEdit
            // sent; id 0 means no id came back, and nothing changes.
            String body = data.getStringExtra("extra.body");
            String title = data.getStringExtra("extra.title");
            int privacy = data.getIntExtra("extra.privacy", 0);
            int id = data.getIntExtra("extra.id", 0);
            int position = data.getIntExtra("extra.position", 0);
            if (id == 0) {
                return;
            }
            // The row at the returned position is updated in place, then only that row is redrawn.
            lists.get(position).setBody(body);
            lists.get(position).setTitle(title);
            lists.get(position).setPrivacy(privacy);

            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ua.com.valvilix.R.id.search_action) {
            // Only the search action is handled here; other items go to the superclass.
            Navigator.openSearch(getContext(), 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Retry from the error block runs a full refresh with the spinner shown at once.
        if (v.getId() == ua.com.valvilix.R.id.retry_button) {
            swipeRefresh.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Cancelling first keeps a late response from an old page, filter or sort from appending
        // to the cleared rows.
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // The scroll listener, the adapter and page are all reset before loading, so the
            // refresh starts again from page 1.
            scrollListener.restart();
            adapter.clear();
            page = 1;
            loadLists();
        } else {
            showConnectionError();
            swipeRefresh.setRefreshing(false);
        }
    }

    private void loadLists() {
        // Marks a load in progress before any early return below.
        scrollListener.setLoading();
        // Stops once every row is in: totalCount 50 with 50 rows loaded returns without a request.
        // totalCount 0 means unknown, so the first page is always requested.
        if (totalCount > 0 && lists.size() >= totalCount) {
            return;
        }
        // Only the first page shows the pull-to-refresh spinner; later pages use the adapter's
        // loader row.
        if (page == 1) {
            swipeRefresh.setRefreshing(true);
        }
        // Offline while scrolling, the listener is paused and an error row is shown in the adapter
        // instead of the full-screen block.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            scrollListener.pause();
            adapter.showError(getContext().getString(ua.com.valvilix.R.string.no_internet_connection_extended));
            swipeRefresh.setRefreshing(false);
            return;
        }
        adapter.showLoader();
        adapter.notifyDataSetChanged();
        // The request carries the current page, filter, owner id, owner kind and sort, and is kept
        // so onRefresh and onDestroy can cancel it.
        pendingCall = listService.getLists(page, filterIndex, byId, byType, sortOrder);
        pendingCall.enqueue(new Callback<UserCollectionList>() {
            @Override
            public void onResponse(Call<UserCollectionList> call,
                          Response<UserCollectionList> response) {
                swipeRefresh.setRefreshing(false);
                // An HTTP error leaves page unchanged, so the next load asks for the same page
                // again.
                if (!response.isSuccessful()) {
                    scrollListener.onDataUpdated();
                    ErrorHandler.showHttpError(getContext(), response.code());
                    return;
                }

                // Each response replaces the total, and its rows are appended rather than
                // replacing the list, so pages build up in request order.
                totalCount = response.body().getTotal();
                lists.addAll(response.body().getCollections());

                adapter.notifyDataSetChanged();
                filterText.setText(String.format(ListsFragment.this.getString(ua.com.valvilix.R.string.label_filters_with_count), totalCount));
                // page advances only after a successful append: with 20 rows per page and a total
                // of 45, page 1 makes page 2, and after page 3 the rows reach 45, so the
                // no-more-items row is shown instead of re-enabling paging.
                page++;
                hideErrorContainer();
                if (totalCount > 0 && lists.size() >= totalCount) {
                    adapter.showError(ListsFragment.this.getString(ua.com.valvilix.R.string.no_more_items));
                } else {
                    scrollListener.onDataUpdated();
                }
            }

            @Override
            public void onFailure(Call<UserCollectionList> call, Throwable t) {
                // When call.isCanceled() is true, the failure leaves both state and UI untouched.
                if (call.isCanceled()) {
                    return;
                }
                // Other failures re-enable paging, show an error row and report the internet
                // error; page is unchanged, so scrolling retries the same page.
                scrollListener.onDataUpdated();
                adapter.showError(getContext().getString(ua.com.valvilix.R.string.unknown_error));
                swipeRefresh.setRefreshing(false);
                ErrorHandler.showInternetError(getContext());
            }
        });
    }

    @Override
    public void onEdit(int position) {
        // Editing needs a login; without one the login screen opens and nothing else happens.
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }
        Intent intent = new Intent(getContext(), EditListActivity.class);
        // Request code 5 matches the result check in onActivityResult. Position goes along so
        // the result can update the same row.
        intent.putExtra("extra.id", lists.get(position).getId());
        intent.putExtra("extra.title", lists.get(position).getTitle());
        intent.putExtra("extra.body", lists.get(position).getBody());
        intent.putExtra("extra.position", position);
        intent.putExtra("extra.slug", lists.get(position).getSlug());
        intent.putExtra("extra.type", lists.get(position).getType());
        intent.putExtra("extra.privacy", lists.get(position).getPrivacy());

        // The edit screen's result comes back through onActivityResult.
        startActivityForResult(intent, 5);
    }

    @Override
    public void onDelete(int position) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }

        // Only the id goes into the dialog and the callback; the position parameter is not used
        // after this line.
        final int id = lists.get(position).getId();

        new android.support.v7.app.AlertDialog.Builder(getContext())
                .setTitle(getString(ua.com.valvilix.R.string.list_delete_confirm))
                .setPositiveButton(getString(ua.com.valvilix.R.string.delete_list), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete call is sent only from the positive button; the negative
                        // button just closes the dialog.
                        listService.deleteList(id).enqueue(new Callback<SlugRef>() {
                            @Override
                            public void onResponse(Call<SlugRef> call,
                                          Response<SlugRef> response) {
                                if (!response.isSuccessful()) {
                                    ErrorHandler.showHttpError(ListsFragment.this.getContext(), response.code());
                                    return;
                                }
                                // The row is removed locally only after the server confirms, and
                                // the adapter is told one item left at that position.
                                // The row is found again by its id: the list may have changed
                                // since the dialog, and a row gone already is left alone.
                                int position = positionOf(id);
                                if (position < 0) return;
                                ListsFragment.this.lists.remove(position);
                                adapter.notifyItemRangeRemoved(position, 1);
                            }

                            @Override
                            public void onFailure(Call<SlugRef> call, Throwable t) {
                                // On a network failure the row stays in place.
                                ErrorHandler.showInternetError(ListsFragment.this.getContext());
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }


    @Override
    public void onThumbUp(int position, View view) {
        // Thumb up sends voteList with 1, and removing it sends unvoteList with 1. Thumb down sends
        // voteList with -1, and removing it sends unvoteList with -1.
        voteList(position, 1, view);
    }

    @Override
    public void onThumbDown(int position, View view) {
        voteList(position, -1, view);
    }

    @Override
    public void onThumbUpRemoved(int position, View view) {
        unvoteList(position, 1, view);
    }

    @Override
    public void onThumbDownRemoved(int position, View view) {
        unvoteList(position, -1, view);
    }

    @Override
    public void onItemClick(int position) {
        // Opens the detail screen with the row's fields copied into extras, including the owning
        // user's id; unlike edit, delete and voting, no login is needed.
        Context context = getContext();
        final Intent intent = new Intent(context, ListDetailActivity.class);
        intent.putExtra("extra.id", lists.get(position).getId());
        intent.putExtra("extra.user_id", lists.get(position).getUser().getId());
        intent.putExtra("extra.body", lists.get(position).getBody());
        intent.putExtra("extra.title", lists.get(position).getTitle());
        intent.putExtra("extra.type", lists.get(position).getType());
        intent.putExtra("extra.slug", lists.get(position).getSlug());
        intent.putExtra("extra.privacy", lists.get(position).getPrivacy());
        startActivity(intent);
    }

    /** The row of the list with this id now, or -1 once it is gone. */
    private int positionOf(int id) {
        // Linear scan returning the first row whose id matches.
        for (int i = 0; i < lists.size(); i++) if (lists.get(i).getId() == id) return i;
        return -1;
    }

    /**
     * vote is 1 or -1, chosen by the thumb callbacks. The tapped view stays disabled until the
     * call ends on either path, so a second tap cannot send a duplicate vote.
     */
    private void voteList(final int position, int vote, final View view) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }
        // The position parameter is used only to read the id here; the response is applied by id.
        int id = lists.get(position).getId();
        view.setEnabled(false);
        listService.voteList(id, vote).enqueue(new Callback<VoteCounts>() {
            @Override
            public void onResponse(Call<VoteCounts> call, Response<VoteCounts> response) {
                view.setEnabled(true);
                if (!response.isSuccessful()) {
                    ErrorHandler.showHttpError(ListsFragment.this.getContext(), response.code());
                    return;
                }
                // The server's counts replace the local ones, so the row matches the server even
                // if other votes came in.
                // The row is found again by its id: the list may have changed since the tap, and
                // a row gone already is left alone.
                int position = positionOf(id);
                if (position < 0) return;
                lists.get(position).setMyVote(response.body().getMyVote());
                lists.get(position).setLikes(response.body().getLikes());
                lists.get(position).setDislikes(response.body().getDislikes());

                adapter.notifyItemChanged(position);
            }

            @Override
            public void onFailure(Call<VoteCounts> call, Throwable t) {
                view.setEnabled(true);
                ErrorHandler.showInternetError(ListsFragment.this.getContext());
            }
        });
    }

    /**
     * Works like voteList but calls unvoteList, and the server's counts again replace the row's
     * vote, likes and dislikes.
     */
    private void unvoteList(final int position, int vote, final View view) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }
        int id = lists.get(position).getId();
        view.setEnabled(false);
        listService.unvoteList(id, vote).enqueue(new Callback<VoteCounts>() {
            @Override
            public void onResponse(Call<VoteCounts> call, Response<VoteCounts> response) {
                view.setEnabled(true);
                if (!response.isSuccessful()) {
                    ErrorHandler.showHttpError(ListsFragment.this.getContext(), response.code());
                    return;
                }
                int position = positionOf(id);
                if (position < 0) return;
                lists.get(position).setMyVote(response.body().getMyVote());
                lists.get(position).setLikes(response.body().getLikes());
                lists.get(position).setDislikes(response.body().getDislikes());

                adapter.notifyItemChanged(position);
            }

            @Override
            public void onFailure(Call<VoteCounts> call, Throwable t) {
                view.setEnabled(true);
                ErrorHandler.showInternetError(ListsFragment.this.getContext());
            }
        });
    }
}
