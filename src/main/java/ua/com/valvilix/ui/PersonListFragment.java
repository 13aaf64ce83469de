/*
 * Shows a paged list of people fetched with ApiService.searchPersons, appending each page to the
 * persons list that the adapter displays. The static factories store the list mode and its ids as
 * arguments, onCreate reads them back, and onCreateView builds the views and scroll listener
 * before setupRecyclerView, which may start the first load. Later pages come from the scroll
 * listener calling loadPage. Refresh, retry, filter, sort and non-empty query changes all go
 * through onRefresh, which cancels pendingCall, clears the adapter and restarts at page 1. Rows
 * also report favorite, add-to-list and open actions, and a toggle cycles three display modes.
 */
package ua.com.valvilix.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import ua.com.valvilix.R;
import ua.com.valvilix.adapters.PersonListAdapter;
import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.api.ApiService;
import ua.com.valvilix.dialog.AddToListDialogFragment;
import ua.com.valvilix.dialog.FilterPersonsDialogFragment;
import ua.com.valvilix.dialog.PersonOrderUtils;
import ua.com.valvilix.model.CastList;
import ua.com.valvilix.model.CastMember;
import ua.com.valvilix.model.SlugRef;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.ColumnCalculator;
import ua.com.valvilix.util.EndlessScrollListener;
import ua.com.valvilix.util.ErrorHandler;
import ua.com.valvilix.util.Formatter;
import ua.com.valvilix.util.NetworkUtils;
import ua.com.valvilix.util.Navigator;
import ua.com.valvilix.util.Prefs;

public class PersonListFragment extends android.support.v4.app.Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, PersonListAdapter.PersonActionListener,
        FilterPersonsDialogFragment.FilterListener, QueryListener {
    private static final int REQUEST_ADD_TO_LIST = 2;
    private static final int REQUEST_FILTER = 1;
    RecyclerView recyclerView;
    /**
     * List mode from the arguments: 0 when absent, 2 with listId (newByListId), 3 with titleId and
     * type (newTitleList), 4 with relatedId (newByRelatedId). It is sent with every request and
     * also selects the sort options.
     */
    private int listType = 0;
    private int titleId = 0;
    private int type;
    private int relatedId;
    private int listId = 0;
    private ApiService apiService;
    private TextView positionText;
    private TextView filterText;
    private String ageMin;
    private String ageMax;
    private String heightMin;
    private String heightMax;
    private String sortKey;
    /**
     * Position of sortKey in the sort key array, used to preselect the choice in the sort dialog.
     */
    private int sortIndex = 0;
    private LinearLayout filterButton;
    private ImageView viewToggle;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout coordinatorLayout;
    private LinearLayout errorContainer;
    private PersonListAdapter adapter;
    /**
     * Items loaded so far, in page order. It is created once in setupRecyclerView and kept when
     * the view is rebuilt, and the positions given by row callbacks index into it.
     */
    private List<CastMember> persons;
    private FilterPersonsDialogFragment filterDialog;
    private EndlessScrollListener scrollListener;
    private int gender = 0;
    /**
     * Total reported by the last successful response. A value of 0 means it is not known yet, and
     * loadPage stops requesting once persons reaches it.
     */
    private int totalCount = 0;
    /**
     * 1-based page to request next. onRefresh resets it to 1, and it advances only after a
     * successful page.
     */
    private int nextPage = 1;
    /**
     * Set by newSearch. Such a fragment loads nothing until onQueryChanged receives a non-empty
     * query.
     */
    private boolean searchMode = false;
    private String searchQuery = "";
    private GridLayoutManager layoutManager;
    /**
     * Latest list request, kept so that refresh, a cleared query and onDestroy can cancel it.
     */
    private Call<CastList> pendingCall;
    /**
     * Grid column count, replaced by ColumnCalculator in setupRecyclerView before it is used.
     */
    private int spanCount = 4;
    /**
     * Limits the automatic first load to once per fragment, even when onCreateView runs again for
     * a new view.
     */
    private boolean initialLoadDone = false;
    private DividerItemDecoration dividerDecoration;

    /**
     * Leaves listType unset, so restoreArguments yields 0 for it and for every id.
     */
    public static PersonListFragment newSearch(boolean search) {
        Bundle args = new Bundle();
        args.putBoolean("search", search);

        PersonListFragment newFragment = new PersonListFragment();
        newFragment.setArguments(args);

        return newFragment;
    }

    public static PersonListFragment forListType(int listType) {
        Bundle args = new Bundle();
        args.putInt("listType", listType);

        PersonListFragment newFragment = new PersonListFragment();
        newFragment.setArguments(args);

        return newFragment;
    }

    public static PersonListFragment newByRelatedId(int id) {
        Bundle args = new Bundle();
        args.putInt("listType", 4);
        args.putInt("relatedId", id);

        PersonListFragment newFragment = new PersonListFragment();
        newFragment.setArguments(args);

        return newFragment;
    }

    /**
     * The type value is stored as well and passed to searchPersons with every request.
     */
    public static PersonListFragment newTitleList(int titleId, int type) {
        Bundle args = new Bundle();
        args.putInt("listType", 3);
        args.putInt("titleId", titleId);
        args.putInt("type", type);

        PersonListFragment newFragment = new PersonListFragment();
        newFragment.setArguments(args);

        return newFragment;
    }

    public static PersonListFragment newByListId(int listId) {
        Bundle args = new Bundle();
        args.putInt("listType", 2);
        args.putInt("listId", listId);

        PersonListFragment newFragment = new PersonListFragment();
        newFragment.setArguments(args);

        return newFragment;
    }

    /**
     * Used only when the network is unavailable. With no items, the full error panel with its
     * retry button appears; with items already listed, only a snackbar shows, so the items stay
     * visible.
     */
    private void updateEmptyState() {
        if (persons.isEmpty()) {
            errorContainer.setVisibility(View.VISIBLE);
        } else {
            showNoInternetSnackbar();
        }
    }

    private void showNoInternetSnackbar() {
        Snackbar
                .make(coordinatorLayout, getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                .show();
    }

    private void hideErrorContainer() {
        errorContainer.setVisibility(View.GONE);
    }

    /**
     * One dialog instance is reused across openings. This fragment is its target under
     * REQUEST_FILTER and implements its FilterListener, whose onFilterApplied stores the chosen
     * values.
     */
    private void showFilterDialog(View v) {
        if (filterDialog == null) {
            filterDialog = new FilterPersonsDialogFragment();
            filterDialog.setStyle(0, R.style.DialogFullScreen);
            filterDialog.setTargetFragment(PersonListFragment.this, REQUEST_FILTER);
        }
        filterDialog.show(getFragmentManager(), "PERSONS_FILTER_DIALOG_TAG");
    }

    /**
     * Bundle.getInt and getBoolean return 0 and false for absent keys, so each factory sets only
     * what its mode needs. For example, forListType leaves titleId, listId and relatedId at 0.
     */
    private void restoreArguments(Bundle args) {
        if (args != null) {
            try {
                searchMode = args.getBoolean("search");
            } catch (RuntimeException e) {}
            try {
                listType = args.getInt("listType");
            } catch (RuntimeException e) {}
            try {
                titleId = args.getInt("titleId");
            } catch (RuntimeException e) {}
            try {
                type = args.getInt("type");
            } catch (RuntimeException e) {}
            try {
                listId = args.getInt("listId");
            } catch (RuntimeException e) {}
            try {
                relatedId = args.getInt("relatedId");
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Chooses the layout from the stored display mode, which defaults to 3. Mode 6 is a grid of
     * spanCount columns without dividers; every other mode is a single column with dividers. The
     * adapter is created before loadPage can run, because loadPage shows its loader row.
     */
    private void setupRecyclerView() {
        spanCount = ColumnCalculator.getGridColumns(getContext());

        if (Prefs.getPersonDisplayMode(getContext(), 3) == 6) {
            layoutManager = new GridLayoutManager(getContext(), spanCount);
            recyclerView.removeItemDecoration(dividerDecoration);
        } else {
            layoutManager = new GridLayoutManager(getContext(), 1);
            recyclerView.addItemDecoration(dividerDecoration);
        }

        recyclerView.setLayoutManager(layoutManager);

        adapter = new PersonListAdapter(getContext(), this, listType);
        adapter.setHasStableIds(true);
        adapter.setViewType(Prefs.getPersonDisplayMode(getContext(), 3));

        if (persons == null) {
            persons = new ArrayList<>();
        }

        // Offline, nothing is requested. A search fragment waits for a query, and a rebuilt view
        // keeps the items it already loaded, so both skip the automatic load.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            this.updateEmptyState();
        } else if (!searchMode && !initialLoadDone) {
            loadPage();
            initialLoadDone = true;
        }

        adapter.setItems(persons);

        recyclerView.setAdapter(adapter);
    }

    /**
     * Requests page nextPage with the current query, mode, ids, sort key and filters, then appends
     * the members it receives to persons. The scroll listener is marked as loading first; it is
     * released with onDataUpdated after a failed or partial response, but not once the last page
     * has arrived.
     */
    private void loadPage() {
        scrollListener.setLoading();

        // Nothing is left to fetch. With totalCount 45 and 45 persons loaded, the method returns
        // before any request. While totalCount is 0 the first page has not arrived yet, so this
        // check never stops it.
        if (totalCount > 0 && persons.size() >= totalCount) {
            return;
        }

        // The swipe spinner shows only for the first page; later pages use the adapter's loader
        // row instead.
        if (nextPage == 1) {
            refreshLayout.setRefreshing(true);
        }

        // Offline, the scroll listener is paused and an error row replaces the loader, leaving the
        // loaded items in place.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            scrollListener.pause();

            adapter.showError(getContext().getString(R.string.no_internet_connection_extended));
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);

            return;
        }

        adapter.showLoader();
        adapter.notifyDataSetChanged();

        // The argument order must match searchPersons. Filter strings stay null until a filter is
        // applied; sortKey comes from onCreateView.
        pendingCall = apiService.searchPersons(
                nextPage,
                searchQuery,
                listType,
                listId,
                titleId,
                relatedId,
                sortKey,
                gender,
                type,
                ageMin,
                ageMax,
                heightMin,
                heightMax
        );
        pendingCall.enqueue(new Callback<CastList>() {
            @Override
            public void onResponse(Call<CastList> call, Response<CastList> response) {
                refreshLayout.setRefreshing(false);

                // An HTTP error re-arms the scroll listener and leaves nextPage unchanged, so the
                // next scroll asks for the same page again.
                if (!response.isSuccessful()) {
                    scrollListener.onDataUpdated();
                    ErrorHandler.showHttpError(getContext(), response.code());
                    return;
                }

                // The total in the body replaces any earlier total, and the page's members are
                // appended after the items already shown.
                totalCount = response.body().getTotal();
                persons.addAll(response.body().getMembers());
                adapter.notifyDataSetChanged();

                filterText.setText(String.format(getContext().getString(R.string.label_filters_with_count), totalCount));

                // nextPage advances only here, after a successful page, so a failed request is
                // retried with the same page number.
                nextPage++;

                hideErrorContainer();

                // show the end-of-list message once everything is loaded
                if (totalCount > 0 && persons.size() >= totalCount) {
                    adapter.showError(PersonListFragment.this.getString(R.string.no_more_items));
                } else {
                    scrollListener.onDataUpdated();
                }
            }

            @Override
            public void onFailure(Call<CastList> call, Throwable t) {
                // Cancels come from onRefresh, onQueryChanged or onDestroy. Returning leaves the
                // list and views untouched for the newer request or the destroyed fragment.
                if (call.isCanceled()) return;

                scrollListener.onDataUpdated();
                adapter.showError(getContext().getString(R.string.unknown_error));
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onDestroy() {
        // After cancel, Retrofit reports the call to onFailure as canceled, which returns early,
        // so no page is added after destruction.
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_title_list, container, false);

        // Read here because onCreate has already set listType, and the available sort keys depend
        // on the list mode.
        sortKey = PersonOrderUtils.getPersonOrderId(listType, getContext());
        dividerDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerDecoration.setDrawable(getResources().getDrawable(R.drawable.list_divider));

        errorContainer = (LinearLayout) rootView.findViewById(R.id.error_container);

        positionText = (TextView) rootView.findViewById(R.id.current_item_position);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        refreshLayout.setOnRefreshListener(this);

        coordinatorLayout = (RelativeLayout) rootView.findViewById(R.id.coordinator_layout);

        Button retryButton = (Button)rootView.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.post_list_recycler_view);
        // A temporary manager that setupRecyclerView replaces with a GridLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        scrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                loadPage();
            }

            @Override
            public void onHide() {

            }

            @Override
            public void onShow() {

            }

            @Override
            public void onScrollChanged(RecyclerView recyclerView, int dx, int dy) {
                // The counter is 1-based. Last visible index 0 with a total of 45 shows "1 / 45".
                // While the total is still 0, the index is shown unchanged.
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                int shown = (lastVisible < totalCount) ? lastVisible + 1 : lastVisible;
                positionText.setText(shown + " / " + totalCount);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // Runs after refreshLayout, errorContainer, coordinatorLayout and scrollListener are
        // assigned, since it may call loadPage or updateEmptyState, which use them.
        this.setupRecyclerView();

        filterButton = (LinearLayout) rootView.findViewById(R.id.showFilter);
        filterText = (TextView) rootView.findViewById(R.id.showFilterText);
        // On a rebuilt view, the count from earlier pages is shown again at once; before any
        // response, the layout's own label stays.
        if (totalCount != 0) {
            filterText.setText(String.format(getString(R.string.label_filters_with_count), totalCount));
        }

        viewToggle = (ImageView) rootView.findViewById(R.id.toggleView);
        viewToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cycles through the view types: 3 -> 4 -> 6 -> 3
                int viewType = Prefs.getPersonDisplayMode(getContext(), 3);

                switch (viewType) {
                    // Mode 4 changes only the icon and the adapter row type. The span stays 1 and
                    // the divider stays, as mode 3 left them.
                    case 3:
                        viewType = 4;
                        Prefs.setPersonDisplayMode(getContext(), viewType);
                        viewToggle.setImageResource(R.drawable.ic_view_module_24dp);
                        break;
                    case 4:
                        viewType = 6;
                        layoutManager.setSpanCount(spanCount);
                        Prefs.setPersonDisplayMode(getContext(), viewType);
                        viewToggle.setImageResource(R.drawable.ic_view_list_24dp);
                        recyclerView.removeItemDecoration(dividerDecoration);
                        break;
                    // Also covers any other stored value, bringing the layout back to one column
                    // with dividers.
                    default:
                        viewType = 3;
                        layoutManager.setSpanCount(1);
                        Prefs.setPersonDisplayMode(getContext(), viewType);
                        viewToggle.setImageResource(R.drawable.ic_view_headline_24dp);
                        recyclerView.addItemDecoration(dividerDecoration);
                        break;
                }

                adapter.setViewType(viewType);
                adapter.notifyDataSetChanged();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog(v);
            }
        });

        // Labels and keys are parallel arrays, so the index chosen in the dialog selects both the
        // shown label and the key passed to searchPersons.
        final String[] sortLabels = PersonOrderUtils.getPersonOrder(listType, getContext());
        final String[] sortKeys = PersonOrderUtils.getPersonOrderIds(listType, getContext());

        LinearLayout orderButton = (LinearLayout) rootView.findViewById(R.id.showOrder);
        // Starts at the index of the stored sort key for this mode, so the dialog preselects it.
        sortIndex = PersonOrderUtils.indexOfPersonOrder(getContext(), sortKeys, listType);

        orderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new android.support.v7.app.AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.label_sort))
                        .setSingleChoiceItems(sortLabels, sortIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The choice is kept only in these two fields; onRefresh then
                                // reloads from page 1 using the new key.
                                sortIndex = which;
                                sortKey = sortKeys[which];

                                PersonListFragment.this.onRefresh();

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
            }
        });

        updateToggleIcon();

        return rootView;
    }

    @Override
    public void onFavoriteAdded(final int position, final View v) {
        // Signed-out users are sent to the login screen and nothing is requested. The tapped
        // position is read again in the callback to update the model and view v once the server
        // accepts.
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }

        int id = persons.get(position).getId();

        Call<SlugRef> call = apiService.favoritePerson(id);

        call.enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                if (!response.isSuccessful()) {
                    ErrorHandler.showHttpError(getContext(), response.code());
                    return;
                }

                persons.get(position).setFavorite(true);
                v.setSelected(true);
                ErrorHandler.showToast(getActivity(), PersonListFragment.this.getString(R.string.favorited));
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getContext());
            }
        });
    }

    /**
     * Replaces all filter values at once and reloads from page 1; each bound is passed to
     * searchPersons exactly as received.
     */
    @Override
    public void onFilterApplied(int gender, String ageMin, String ageMax, String heightMin, String heightMax) {
        this.gender = gender;
        this.ageMin = ageMin;
        this.ageMax = ageMax;
        this.heightMin = heightMin;
        this.heightMax = heightMax;

        onRefresh();
    }

    /**
     * Runs before onCreateView, so apiService and the argument fields are ready when the view is
     * built and the first page is requested.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apiService = ApiClient.createAuthenticatedApi(getContext());

        restoreArguments(getArguments());

        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the search action is handled here; any other item goes to the superclass.
        switch (menuItem.getItemId()) {
            case R.id.search_action:
                Navigator.openSearch(getContext(), 2);
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Mirrors onFavoriteAdded: on success, the model's favorite flag and the view's selected state
     * are cleared.
     */
    @Override
    public void onFavoriteRemoved(final int position, final View v) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }

        int id = persons.get(position).getId();

        Call<SlugRef> call = apiService.unfavoritePerson(id);

        call.enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                if (!response.isSuccessful()) {
                    ErrorHandler.showHttpError(getContext(), response.code());
                    return;
                }

                persons.get(position).setFavorite(false);
                v.setSelected(false);
                ErrorHandler.showToast(getActivity(), PersonListFragment.this.getString(R.string.unfavorited));
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getContext());
            }
        });
    }

    /**
     * Trims the query and ignores repeats, so typing "abc " after "abc" triggers nothing.
     */
    @Override
    public void onQueryChanged(String query) {
        String newQuery = query.trim();

        if (searchQuery.equals(newQuery)) {
            return;
        }

        this.searchQuery = newQuery;

        // reset to initial state
        if (newQuery.isEmpty()) {
            // The page asked for the old query must not fill the cleared list.
            if (pendingCall != null) pendingCall.cancel();
            // Clearing returns the screen to its empty search state: no spinner, no position
            // counter, and the plain filter label without a count.
            refreshLayout.setRefreshing(false);
            positionText.setText(null);
            filterText.setText(R.string.label_filters);
            adapter.clear();
        } else {
            // A new non-empty query restarts paging from page 1, and searchQuery is sent with each
            // request.
            onRefresh();
        }
    }

    /**
     * Only modes 4 and 6 change the icon; for mode 3 or any other value, the icon from the layout
     * stays.
     */
    public void updateToggleIcon() {
        int viewType = Prefs.getPersonDisplayMode(getContext(), 3);

        switch (viewType) {
            case 4:
                viewToggle.setImageResource(R.drawable.ic_view_module_24dp);
                break;
            case 6:
                viewToggle.setImageResource(R.drawable.ic_view_list_24dp);
                break;
        }
    }

    @Override
    public void onAddToList(final int position, final View v) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }

        // The dialog receives the person's id and reports back to this fragment under
        // REQUEST_ADD_TO_LIST.
        AddToListDialogFragment dialogFragment = AddToListDialogFragment.newInstance("person", persons.get(position).getId());
        dialogFragment.setTargetFragment(PersonListFragment.this, REQUEST_ADD_TO_LIST);
        dialogFragment.show(getFragmentManager(), "PERSONS_ADD_TO_LIST_DIALOG_TAG");
    }

    /**
     * Opens the detail screen with the row's slug, its id, and a title chosen by
     * Formatter.preferNonEmpty from getNameEn and getNameUk.
     */
    @Override
    public void onItemClick(int position) {
        Context context = getContext();

        Intent intent = new Intent(context, PersonDetailActivity.class);
        intent.putExtra("extra.slug", persons.get(position).getSlug());
        intent.putExtra("extra.title", Formatter.preferNonEmpty(persons.get(position).getNameEn(), persons.get(position).getNameUk()));

        intent.putExtra("extra.id", persons.get(position).getId());

        startActivity(intent);
    }

    // Swipe-to-refresh callback: cancels the pending request and reloads from the first page.
    @Override
    public void onRefresh() {
        if (pendingCall != null) {
            pendingCall.cancel();
        }

        // The scroll listener is restarted and the adapter cleared before loadPage, so page 1
        // starts from an empty list. Offline, the current items stay and the spinner is stopped.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            scrollListener.restart();
            adapter.clear();
            nextPage = 1;
            loadPage();
        } else {
            updateEmptyState();
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.retry_button) {
            // The spinner shows at once; onRefresh either keeps it running through loadPage or stops it
            // when offline.
            refreshLayout.setRefreshing(true);
            this.onRefresh();
        }
    }
}
