/*
 * Shows a paged list of titles fetched from the API, with swipe-to-refresh, endless scrolling, a
 * sort dialog, a filter dialog and per-title actions such as rating, favorites, watchlist,
 * seenlist and blacklist. The factory methods put arguments in a Bundle, and onCreate reads them
 * into fields through readArguments before onCreateView builds the views. setupRecycler then
 * starts the first load, except in search mode. loadTitles sends the current page number together
 * with every filter field and appends the returned items to titles; onRefresh cancels any pending
 * page, clears the adapter, resets page to 1 and loads again. Sort choices, filter results, query
 * changes and the retry button all go through onRefresh. Each item action posts to the API and, on
 * success, updates the matching TitleSummary in titles and the tapped button's selected state.
 */
package ua.com.valvilix.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ua.com.valvilix.adapters.TitleListAdapter;
import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.api.ApiService;
import ua.com.valvilix.dialog.AddToListDialogFragment;
import ua.com.valvilix.dialog.FilterFragment;
import ua.com.valvilix.dialog.TitleListHelper;
import ua.com.valvilix.model.SlugRef;
import ua.com.valvilix.model.TitleSearchResponse;
import ua.com.valvilix.model.TitleSummary;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.ColumnCalculator;
import ua.com.valvilix.util.EndlessScrollListener;
import ua.com.valvilix.util.ErrorHandler;
import ua.com.valvilix.util.NetworkUtils;
import ua.com.valvilix.util.Navigator;
import ua.com.valvilix.util.Prefs;

public class TitleListFragment extends android.support.v4.app.Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, TitleListAdapter.TitleActionListener, AddToListDialogFragment.ItemStatusListener,
        FilterFragment.FilterListener, QueryListener {

    /**
     * Bundle keys that only the factory methods here write and readArguments reads back.
     */
    private static final String ARG_SEARCH = "search";
    private static final String ARG_LIST_TYPE = "listType";
    private static final String ARG_LIST_ID = "listId";
    private static final String ARG_PERSON_ID = "personId";
    private static final String ARG_RELATED_ID = "relatedId";

    /**
     * Public Bundle keys for genre, keyword and premiere-date lists; readArguments reads them with
     * explicit defaults of 0.
     */
    public static final String GENRE_ID_ARG = "genreId";
    public static final String KEYWORD_ID_ARG = "keywordId";
    public static final String KEYWORD_NAME_ARG = "keywordName";
    public static final String GENRE_NAME_ARG = "genreName";
    public static final String PREMIERE_YEAR_ARG = "premiereYear";
    public static final String PREMIERE_MONTH_ARG = "premiereMonth";
    private LinearLayout filterButton;
    private TextView filterText;
    private ImageView viewToggle;
    /**
     * Row preselected in the sort dialog; it is recomputed in onCreateView and replaced by the row
     * the user picks.
     */
    private int sortIndex;
    /**
     * Total match count reported by the last successful page, and 0 until one arrives. It decides
     * whether loadTitles requests more, and it feeds the position label and the filter button
     * text.
     */
    private int totalCount = 0;
    /**
     * Next page to request: it starts at 1, rises only after a successful page and is set back to
     * 1 by onRefresh.
     */
    private int page = 1;
    /**
     * When true, setupRecycler skips the initial load, so nothing is fetched until onQueryChanged
     * receives non-empty text.
     */
    private boolean searchMode = false;
    /**
     * readArguments overwrites this with getInt and no default, so a factory that does not put
     * ARG_LIST_TYPE leaves it at 0, not 1.
     */
    private int listType = 1;
    /**
     * Trimmed search text sent with every page request; the empty string is sent when no query has
     * been set.
     */
    private String query = "";
    /**
     * readArguments seeds this with the genre argument when it is positive; onFiltersApplied
     * replaces the whole list with the one the filter dialog returns.
     */
    private List<Integer> genreIds = new ArrayList<>();
    private List<Integer> keywordIds = new ArrayList<>();
    private int sortOrder = 0;
    private int ratingFilter = 0;
    private String filterSort;
    private String filterYearFrom;
    private String filterYearTo;
    private String filterCertificate;
    private String filterSubtitle;
    private String filterQuality;
    private String filterRegion;
    private boolean filterWatched;
    private boolean filterFavorite;
    private boolean filterRated;
    /**
     * Filled from an int argument; while it is 0, loadTitles sends no request for list type 16.
     */
    private long personId = 0L;
    private SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    private TitleListAdapter adapter;
    private List<TitleSummary> titles;

    private GridLayoutManager layoutManager;
    private int relatedId;
    private RelativeLayout coordinatorLayout;
    private int premiereYear = 0;
    private int premiereMonth = 0;
    private int listId = 0;
    private EndlessScrollListener scrollListener;
    private String keywordName;
    private String genreName;
    /**
     * The most recent page request. Each loadTitles overwrites it, and onRefresh, onDestroy and an
     * emptied query cancel it while it is still pending.
     */
    private Call<TitleSearchResponse> pageCall;
    private LinearLayout errorContainer;
    private TextView positionText;
    private DividerItemDecoration dividerDecoration;
    /**
     * Column count used only in grid mode (display mode 6); setupRecycler replaces the initial 4
     * with the value from ColumnCalculator.
     */
    private int spanCount = 4;
    /**
     * Guards the first load, because setupRecycler runs again each time the view is recreated
     * while the fragment and its titles remain.
     */
    private boolean initialLoadDone = false;
    /**
     * Set by every onQueryChanged and never cleared; once set, onFiltersApplied keeps this
     * fragment's query and ignores the one from the filter dialog.
     */
    private boolean searchTextChanged = false;
    private String filterDirector;
    private String filterStatus;
    private String filterCompany;
    private String filterNetwork;
    private String filterLanguage;
    private String filterCountry;
    private ApiService titleService;
    /**
     * Created on first use and then reused, so later openings show the dialog as it was last left.
     */
    FilterFragment filterDialog;
    private boolean filterHasTrailer;
    private int keywordId = 0;
    private String filterGenre;
    private int genreId;
    private String filterTag;
    private boolean filterHasPoster;
    private boolean filterBlacklisted;
    private boolean filterSeen;
    private String filterFormat;
    private String filterPersonRole;
    private boolean filterUnreleased = false;
    /**
     * Sort value sent as the last request parameter; onCreateView resets it to the list type's
     * default, and the sort dialog replaces it.
     */
    private String sortKey = "";

    /**
     * Builds a premiere-date list: fixed list type 17 plus the year and month, which loadTitles
     * sends as premiereYear and premiereMonth.
     */
    public static TitleListFragment newInstanceByDate(int year, int month) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_LIST_TYPE, 17);
        bundle.putInt(PREMIERE_YEAR_ARG, year);
        bundle.putInt(PREMIERE_MONTH_ARG, month);
        TitleListFragment fragment = new TitleListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Puts no list type, so listType ends up 0. A positive genre id goes into genreIds for the
     * request, and openFilterDialog preselects it together with the name.
     */
    public static TitleListFragment createGenreList(int genreId, String genreName) {
        Bundle bundle = new Bundle();
        bundle.putInt(GENRE_ID_ARG, genreId);
        bundle.putString(GENRE_NAME_ARG, genreName);
        TitleListFragment fragment = new TitleListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only the search flag is set; with it true, no load happens until a query arrives.
     */
    public static TitleListFragment createSearchList(boolean searchMode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_SEARCH, searchMode);
        TitleListFragment fragment = new TitleListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The keyword id is sent as its own request parameter rather than through keywordIds, and
     * openFilterDialog preselects it together with the name.
     */
    public static TitleListFragment createKeywordList(int keywordId, String keywordName) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEYWORD_ID_ARG, keywordId);
        bundle.putString(KEYWORD_NAME_ARG, keywordName);
        TitleListFragment fragment = new TitleListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Inflates the layout, wires the display-mode toggle, the filter button, the sort dialog, the
     * retry button and swipe-to-refresh, then attaches the endless scroll listener and calls
     * setupRecycler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ua.com.valvilix.R.layout.fragment_title_list, container, false);

        // listType has already been read in onCreate, so the default sort matches this list's
        // type.
        sortKey = TitleListHelper.getDefaultSortKey(listType, getContext());
        filterButton = (LinearLayout) view.findViewById(ua.com.valvilix.R.id.showFilter);
        filterText = (TextView) view.findViewById(ua.com.valvilix.R.id.showFilterText);
        // totalCount survives on the fragment when only the view is rebuilt, so the count comes
        // back on the filter button; on first creation it is 0 and the layout's text stays.
        if (totalCount != 0) {
            filterText.setText(String.format(getString(ua.com.valvilix.R.string.label_filters_with_count), totalCount));
        }

        viewToggle = (ImageView) view.findViewById(ua.com.valvilix.R.id.toggleView);
        // One divider per view: it is added in single-column modes and removed in grid mode, both
        // here and in setupRecycler.
        dividerDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerDecoration.setDrawable(getResources().getDrawable(ua.com.valvilix.R.drawable.list_divider));
        // This only changes the icon for modes 4 and 6; in mode 3 the icon from the layout stays.
        updateViewToggleIcon();

        // The mode is read from Prefs on every tap rather than from a field, so the toggle and
        // setupRecycler always agree on the stored value.
        viewToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getContext();
                // The stored mode is read with 3 as the default, so a first tap with nothing saved
                // moves to 4.
                int previousState = Prefs.getTitleDisplayMode(context, 3);
                int newState = 3;
                // cycles the list layout 3 -> 4 -> 6 -> 3
                switch (previousState) {
                    // Moving from 3 to 4 keeps one column and the divider; only the icon, the
                    // saved mode and the adapter's view type change.
                    case 3:
                        newState = 4;
                        Prefs.setTitleDisplayMode(getContext(), 4);
                        viewToggle.setImageResource(ua.com.valvilix.R.drawable.ic_view_module_24dp);
                        break;
                    // Mode 6 is the one grid layout: spanCount columns and no divider, as
                    // setupRecycler builds it.
                    case 4:
                        newState = 6;
                        layoutManager.setSpanCount(spanCount);
                        Prefs.setTitleDisplayMode(getContext(), 6);
                        viewToggle.setImageResource(ua.com.valvilix.R.drawable.ic_view_list_24dp);
                        recyclerView.removeItemDecoration(dividerDecoration);
                        break;
                    // Any stored value other than 3 or 4 returns to one column with the divider
                    // and saves 3.
                    default:
                        layoutManager.setSpanCount(1);
                        Prefs.setTitleDisplayMode(getContext(), 3);
                        viewToggle.setImageResource(ua.com.valvilix.R.drawable.ic_view_headline_24dp);
                        recyclerView.addItemDecoration(dividerDecoration);
                        break;
                }
                // Every row is rebound so the rows already on screen switch to the layout of the
                // new mode.
                adapter.setViewType(newState);
                adapter.notifyDataSetChanged();
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilterDialog(view);
            }
        });

        // Parallel arrays for the sort dialog: the chosen row's index picks its key from
        // sortValues at the same index.
        final String[] sortLabels = TitleListHelper.getSortLabels(listType, getContext());
        final String[] sortValues = TitleListHelper.getSortValues(listType, getContext());
        LinearLayout orderButton = (LinearLayout) view.findViewById(ua.com.valvilix.R.id.showOrder);

        // sortIndex is the preselected row in the sort dialog; choosing a row stores both its
        // index and its key, then onRefresh reloads from page 1.
        sortIndex = TitleListHelper.getSortIndex(getContext(), sortValues, listType);
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new android.support.v7.app.AlertDialog.Builder(getContext())
                        .setTitle(getString(ua.com.valvilix.R.string.label_sort))
                        .setSingleChoiceItems(sortLabels, sortIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sortIndex = which;
                                sortKey = sortValues[which];
                                onRefresh();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(ua.com.valvilix.R.string.cancel), null)
                        .show();
            }
            });

        // Full-screen error panel, shown by showErrorState only while no titles are held and
        // hidden after any successful page.
        errorContainer = (LinearLayout) view.findViewById(ua.com.valvilix.R.id.error_container);
        // Shows "last visible / total"; it is updated on scroll and cleared when the query is
        // emptied.
        positionText = (TextView) view.findViewById(ua.com.valvilix.R.id.current_item_position);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(ua.com.valvilix.R.id.swipeContainer);
        // A swipe calls onRefresh on this fragment.
        refreshLayout.setOnRefreshListener(this);

        coordinatorLayout = (RelativeLayout) view.findViewById(ua.com.valvilix.R.id.coordinator_layout);

        Button retry = (Button) view.findViewById(ua.com.valvilix.R.id.retry_button);
        // The retry button is routed to onClick, which starts the spinner and refreshes.
        retry.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(ua.com.valvilix.R.id.post_list_recycler_view);
        // onLoadMore only calls loadTitles, which decides by itself whether another page is
        // needed; the hide and show callbacks do nothing.
        scrollListener = new EndlessScrollListener() {
            @Override
            public void onHide() {}

            @Override
            public void onShow() {}

            @Override
            public void onScrollChanged(RecyclerView view, int dx, int dy) {
                // The last visible index is 0-based and is shown 1-based while it is below
                // totalCount. For example, index 19 with a total of 45 shows 20 / 45, while index
                // 45 with a total of 45 is shown as 45 / 45, not 46 / 45.
                int pos = layoutManager.findLastVisibleItemPosition();
                pos = pos < totalCount ? pos + 1 : pos;
                positionText.setText(pos + " / " + totalCount);
            }

            @Override
            public void onLoadMore() {
                loadTitles();
            }
        };
        // scrollListener must exist before setupRecycler, because the first loadTitles called from
        // there calls setLoading on it.
        recyclerView.addOnScrollListener(scrollListener);
        setupRecycler();

        return view;
    }

    /**
     * Creates the filter dialog once, with this fragment as its target under request code 1, and
     * preselects the genre and keyword this list was opened with. Later calls only show the same
     * dialog again.
     */
    private void openFilterDialog(View view) {
        if (filterDialog == null) {
            filterDialog = new FilterFragment();
            filterDialog.setTargetFragment(this, 1);
            // The genre id is matched against the genre_ids resource array, and the dialog is told
            // the matching index, not the id; an id that is not in the array selects nothing.
            if (genreId != 0) {
                int[] genreIds = getContext().getResources().getIntArray(ua.com.valvilix.R.array.genre_ids);
                int index = 0;
                for (int genreIdArg : genreIds) {
                    if (genreIdArg == genreId) {
                        filterDialog.selectIncludedGenre(index, genreName);
                    }
                    index++;
                }
            }
            // Only a keyword passed as an argument is preselected; 0 means none.
            if (keywordId != 0) filterDialog.setKeyword(keywordId, keywordName);
        }
        filterDialog.show(getFragmentManager(), "TITLES_FILTER_DIALOG_TAG");
    }

    /**
     * Copies the factory arguments into fields. Each read has its own try, so a RuntimeException
     * leaves that one field at its earlier value and the reads after it still run. A null Bundle
     * changes nothing.
     */
    private void readArguments(Bundle args) {
        if (args != null) {
            try {
                searchMode = args.getBoolean(ARG_SEARCH);
            } catch (RuntimeException re) { }
            try {
                listType = args.getInt(ARG_LIST_TYPE);
            } catch (RuntimeException re) { }
            try {
                // The person id is stored as an int in the Bundle and widened into the long field.
                personId = args.getInt(ARG_PERSON_ID);
            } catch (RuntimeException re) { }
            try {
                relatedId = args.getInt(ARG_RELATED_ID);
            } catch (RuntimeException re) { }
            try {
                listId = args.getInt(ARG_LIST_ID);
            } catch (RuntimeException re) { }
            try {
                premiereYear = args.getInt(PREMIERE_YEAR_ARG, 0);
            } catch (RuntimeException re) { }
            try {
                premiereMonth = args.getInt(PREMIERE_MONTH_ARG, 0);
            } catch (RuntimeException re) { }
            try {
                genreId = args.getInt(GENRE_ID_ARG, 0);
                genreName = args.getString(GENRE_NAME_ARG);
                // Only a positive genre id is added to the request list; genreName is kept for
                // preselecting the filter dialog.
                if (genreId > 0) genreIds.add(genreId);
            } catch (RuntimeException re) { }
            try {
                keywordId = args.getInt(KEYWORD_ID_ARG, 0);
                keywordName = args.getString(KEYWORD_NAME_ARG);
            } catch (RuntimeException re) { }
        }
    }

    public static TitleListFragment forListType(int listType) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_LIST_TYPE, listType);
        TitleListFragment fragment = new TitleListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same result as forListType.
     */
    public static TitleListFragment newInstance(int listType) {
        return forListType(listType);
    }


    /**
     * Builds a list for one list id under fixed list type 13; listId is sent with each page
     * request.
     */
    public static TitleListFragment createListById(int listId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_LIST_TYPE, 13);
        bundle.putInt(ARG_LIST_ID, listId);
        TitleListFragment fragment = new TitleListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Picks the layout from the stored display mode, creates a new adapter for this view and hands
     * it the titles list. It starts the first load only once per fragment and shows the error
     * state when offline.
     */
    private void setupRecycler() {

        spanCount = ColumnCalculator.getGridColumns(getContext());

        // Only mode 6 is a grid; modes 3 and 4, and any other stored value, get one column with
        // the divider.
        if (Prefs.getTitleDisplayMode(getContext(), 3) == 6) {
            layoutManager = new GridLayoutManager(getContext(), spanCount);
            recyclerView.removeItemDecoration(dividerDecoration);
        } else {
            layoutManager = new GridLayoutManager(getContext(), 1);
            recyclerView.addItemDecoration(dividerDecoration);
        }

        recyclerView.setLayoutManager(layoutManager);

        // A new adapter is made for every view creation and is bound to this recyclerView and
        // listType.
        adapter = new TitleListAdapter(getContext(), this, recyclerView, listType);
        adapter.setHasStableIds(true);
        adapter.setViewType(Prefs.getTitleDisplayMode(getContext(), 3));

        // titles is created only once, so items loaded before the view was recreated are handed to
        // the new adapter.
        if (titles == null) {
            titles = new ArrayList<>();
        }

        // The adapter already exists at this point, which matters because loadTitles calls
        // showLoader on it.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // load initial data if not in search mode
            if (!searchMode && !initialLoadDone) {
                // initialLoadDone is set once the request has been started, whatever its outcome;
                // later loads come from scrolling, refresh, sort, filters or the query.
                loadTitles();
                initialLoadDone = true;
            }
        } else {
            // show "no internet" error message
            showErrorState();
        }

        // The list is handed over after the first load has started; its results are appended to
        // titles asynchronously.
        adapter.setItems(titles);
        recyclerView.setAdapter(adapter);
    }

    /**
     * List type 16 with a person id; loadTitles sends nothing for this type while personId is 0.
     */
    public static TitleListFragment createPersonList(int personId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_LIST_TYPE, 16);
        bundle.putInt(ARG_PERSON_ID, personId);
        TitleListFragment fragment = new TitleListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * List type 24, keyed by ARG_RELATED_ID, which is sent as relatedId.
     */
    public static TitleListFragment createRelatedList(int relatedId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_LIST_TYPE, 24);
        bundle.putInt(ARG_RELATED_ID, relatedId);
        TitleListFragment fragment = new TitleListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * List type 25, using the same ARG_RELATED_ID key as the related and post lists.
     */
    public static TitleListFragment createCollectionList(int relatedId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_LIST_TYPE, 25);
        bundle.putInt(ARG_RELATED_ID, relatedId);
        TitleListFragment fragment = new TitleListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * List type 26, again keyed by ARG_RELATED_ID.
     */
    public static TitleListFragment createPostTitlesList(int relatedId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_LIST_TYPE, 26);
        bundle.putInt(ARG_RELATED_ID, relatedId);
        TitleListFragment fragment = new TitleListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API client is built before any view exists, because setupRecycler in onCreateView
        // may start a request at once.
        titleService = ApiClient.createAuthenticatedApi(getContext());

        // Arguments are read here, before onCreateView, which uses listType for the sort helpers
        // and the adapter.
        readArguments(getArguments());
        // Without this, onOptionsItemSelected would not receive the search action.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ua.com.valvilix.R.id.search_action) {
            Navigator.openSearch(getContext(), 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancelling the pending page sends its callback to onFailure with isCanceled set, and that
     * path returns without touching views.
     */
    @Override
    public void onDestroy() {
        if (pageCall != null) pageCall.cancel();

        super.onDestroy();
    }

    /**
     * Entry point for search text. A value whose trimmed form equals the current query does
     * nothing; for example "abc " after "abc" returns early. An empty query cancels the pending
     * page and clears the list without a request; any other text refreshes from page 1.
     */
    @Override
    public void onQueryChanged(String query) {
        // This is set before the equality check, so even a repeated query makes onFiltersApplied
        // keep this query over the filter's.
        searchTextChanged = true;
        String q = query.trim();
        if (this.query.equals(q)) {
            return;
        }
        this.query = q;
        if (q.isEmpty()) {
            // A page of the previous query still on its way is dropped, with its spinner.
            if (pageCall != null) pageCall.cancel();
            refreshLayout.setRefreshing(false);
            positionText.setText(null);
            filterText.setText(ua.com.valvilix.R.string.label_filters);
            adapter.clear();
            return;
        }

        onRefresh();
    }

    /**
     * Returns true once any search text has been received, and from then on for the fragment's
     * life.
     */
    @Override
    public boolean isQueryHidden() {
        return searchTextChanged;
    }

    /**
     * Reloads from page 1 when online. Offline, it shows the error panel when no titles are held,
     * or otherwise a snackbar, and stops the spinner.
     */
    @Override
    public void onRefresh() {
        // Cancelling first ends an older request that is still pending in onFailure, where a
        // cancelled call adds nothing to titles.
        if (pageCall != null) pageCall.cancel();

        // scrollListener.restart, adapter.clear and the page reset all run before loadTitles,
        // which reads page and the listener's state.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            scrollListener.restart();
            adapter.clear();
            page = 1;
            loadTitles();
        } else {
            showErrorState();
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Sends the vote for the title at position. On success it stores the rating, marks the title
     * as seen and updates whichever of the given views are non-null; the watchlist is cleared only
     * when the AuthUtils setting asks for it.
     */
    @Override
    public void rateWithVote(final int position, final int value, final ImageButton watchListButton, final ImageButton seenListButton, final ImageButton rateButton, final TextView rateValueView) {
        int titleId = titles.get(position).getId();
        titleService.rateTitle(titleId, value).enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
            // The model is changed only after the server accepts the vote; HTTP errors and network
            // failures leave the title and the buttons as they were.
            if (response.isSuccessful()) {
                titles.get(position).setMyRating(value);
                titles.get(position).setMySeenlist(true);
                if (rateValueView != null) {
                    rateValueView.setText(String.valueOf(value));
                    rateValueView.setVisibility(View.VISIBLE);
                    if (rateButton != null) rateButton.setVisibility(View.GONE);
                }
                if (seenListButton != null) seenListButton.setSelected(true);
                // The seen mark is always set after a successful vote, but leaving the watchlist
                // depends on this setting.
                if (AuthUtils.isRemoveFromWatchlistAfterRate(getContext())) {
                    if (watchListButton != null) watchListButton.setSelected(false);
                    titles.get(position).setMyWatchlist(false);
                }
                ErrorHandler.showToast(getActivity(), TitleListFragment.this.getString(ua.com.valvilix.R.string.rated));
            } else {
                ErrorHandler.showHttpError(getContext(), response.code());
            }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getContext());
            }
            });
    }

    /**
     * Removes the user's rating through unrateTitle. On success the stored rating becomes 0, and
     * when ratingText is given it is hidden and the rate button is shown again.
     */
    @Override
    public void setRating(final int position, final ImageButton rateButton, final TextView ratingText) {
        int titleId = titles.get(position).getId();
        titleService.unrateTitle(titleId).enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                if (response.isSuccessful()) {
                    titles.get(position).setMyRating(0);
                    if (ratingText != null) {
                        ratingText.setVisibility(View.GONE);
                        if (rateButton != null) rateButton.setVisibility(View.VISIBLE);
                    }
                    ErrorHandler.showToast(getActivity(), TitleListFragment.this.getString(ua.com.valvilix.R.string.unrated));
                } else {
                    ErrorHandler.showHttpError(getContext(), response.code());
                }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getContext());
            }
        });
    }

    /**
     * Called with no button, so addToSeenlist or removeFromSeenlist updates only the model and
     * shows the toast.
     */
    @Override
    public void onSeenChanged(int position, boolean willSeenlist) {
        if (willSeenlist) {
            addToSeenlist(position, null);
        } else {
            removeFromSeenlist(position, null);
        }
    }

    /**
     * As with the seenlist, no button is passed, so only the model and the toast reflect the
     * change.
     */
    @Override
    public void onBlacklistChanged(int position, boolean willBlacklist) {
        if (willBlacklist) {
            addToBlacklist(position, null);
        } else {
            removeFromBlacklist(position, null);
        }
    }

    /**
     * Requires login and otherwise opens the login screen. The dialog receives the kind "title",
     * the id, the position and the current seen and blacklist flags, so it can show the right
     * state.
     */
    @Override
    public void addToList(int position, View btn) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }

        AddToListDialogFragment dialogFragment = AddToListDialogFragment.newInstance("title", titles.get(position).getId(), position, titles.get(position).isMySeenlist(), titles.get(position).isMyBlacklist());
        // Request code 2 with this fragment as target lets the dialog report status changes back
        // here.
        dialogFragment.setTargetFragment(this, 2);
        dialogFragment.show(getFragmentManager(), "TITLES_ADD_TO_LIST_DIALOG_TAG");
    }

    /**
     * Opens the detail screen for the tapped title, passing its slug and display title as extras.
     */
    @Override
    public void onItemClick(int position) {
        TitleSummary title = titles.get(position);
        // A null entry in titles is ignored instead of starting the detail screen.
        if (title == null) {
            return;
        }
        Context context = getContext();
        Intent intent = new Intent(context, TitleDetailActivity.class);
        intent.putExtra("extra.slug", title.getSlug());
        intent.putExtra("extra.title", title.getDisplayTitle());
        startActivity(intent);
    }

    /**
     * With nothing loaded, the full error panel is shown; once items are held, a snackbar is used
     * so the list stays visible.
     */
    private void showErrorState() {
        if (titles.isEmpty()) {
            errorContainer.setVisibility(View.VISIBLE);
        } else {
            showNoInternetSnackbar();
        }
    }

    private void showNoInternetSnackbar() {
        Snackbar.make(coordinatorLayout, getString(ua.com.valvilix.R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
    }

    private void hideErrorContainer() {
        errorContainer.setVisibility(View.GONE);
    }

    /**
     * Requests the next page and appends it to titles. It is called from setupRecycler, onRefresh
     * and the scroll listener's onLoadMore, and it returns early when everything is loaded, when a
     * person list has no person id, or when offline.
     */
    private void loadTitles() {

        scrollListener.setLoading();

        // This check runs after setLoading. Once the server's count is reached, nothing more is
        // requested; e.g. totalCount 45 with 45 titles held returns here. totalCount 0 means no
        // page has arrived yet, so the first page is always allowed.
        if (totalCount > 0 && titles.size() >= totalCount) return;

        // List type 16 needs a person id; with personId 0 the method stops before the spinner or
        // the loader row is shown.
        if (personId == 0 && listType == 16) return;

        // Only the first page drives the swipe spinner; later pages rely on the loading row from
        // showLoader below.
        if (page == 1){
            refreshLayout.setRefreshing(true);
        }
        // Connectivity is checked again here because scrolling reaches this method without passing
        // through onRefresh. Offline, the error goes into the list as a row and the pending load is
        // cancelled, so already loaded items stay visible.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            scrollListener.pause();
            adapter.showError(getString(ua.com.valvilix.R.string.no_internet_connection_extended));
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            return;
        }
        // The loader row is shown only once the request is really going out, after all the early
        // returns.
        adapter.showLoader();
        adapter.notifyDataSetChanged();

        // Every filter field is sent on every page, so anything never set goes out as its default
        // (null, false or 0). The call is kept in pageCall so onRefresh and onDestroy can reach a request that is
        // still pending.
        pageCall = titleService.searchTitles(page, listType, listId, ratingFilter, query, genreIds, keywordIds,
                sortOrder, filterGenre, filterTag, filterCountry, filterLanguage, filterNetwork, filterCompany,
                filterStatus, filterSort, filterPersonRole, filterFormat, filterDirector, filterQuality, filterRegion,
                filterCertificate, filterSubtitle, keywordId, filterYearFrom, filterYearTo, filterWatched,
                filterFavorite, filterRated, filterSeen, filterBlacklisted, filterHasPoster, filterHasTrailer,
                filterUnreleased, personId, relatedId, premiereYear, premiereMonth, sortKey);
        pageCall.enqueue(new Callback<TitleSearchResponse>() {
            @Override
        public void onResponse(Call<TitleSearchResponse> call, Response<TitleSearchResponse> response) {
            // The spinner stops for any HTTP response, success or error.
            refreshLayout.setRefreshing(false);
            if (response.isSuccessful()) {
                TitleSearchResponse titleList = response.body();
                // totalCount is refreshed from every page, so a total that changes on the server
                // changes the end condition below.
                totalCount = titleList.getTotal();
                titles.addAll(titleList.getData());
                adapter.notifyDataSetChanged();
                filterText.setText(String.format(TitleListFragment.this.getString(ua.com.valvilix.R.string.label_filters_with_count), totalCount));
                // page advances only after a success, so a failed page is requested again with the
                // same number.
                page++;

                // Any success hides the full-screen error panel left by an earlier offline state.
                hideErrorContainer();
                // When everything is loaded, the end marker is shown instead of calling
                // onDataUpdated; e.g. 45 of 45 shows no_more_items.
                if (totalCount > 0 && titles.size() >= totalCount) {
                    adapter.showError(TitleListFragment.this.getString(ua.com.valvilix.R.string.no_more_items));
                } else {
                    scrollListener.onDataUpdated();
                }
            } else {
                // After an HTTP error the listener is released without advancing page, so
                // scrolling can retry the same page.
                scrollListener.onDataUpdated();
                ErrorHandler.showHttpError(getContext(), response.code());
            }
            }

            @Override
            public void onFailure(Call<TitleSearchResponse> call, Throwable t) {
            // When isCanceled() is true the failure is dropped entirely: no error row, and the spinner and
            // scroll listener are left as they are.
            if (call.isCanceled()) return;

            // On a real network failure the listener is released, an error row is shown and the
            // spinner stops, with page unchanged.
            scrollListener.onDataUpdated();
            adapter.showError(TitleListFragment.this.getString(ua.com.valvilix.R.string.unknown_error));
            refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Requires login. On success the title is marked favorite and btn is selected; on failure the
     * title and button stay as they were.
     */
    @Override
    public void addToFavorites(final int position, final View btn) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }
        int titleId = titles.get(position).getId();
        titleService.favoriteTitle(titleId).enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
            if (response.isSuccessful()) {
                titles.get(position).setMyFavorite(true);
                btn.setSelected(true);
                ErrorHandler.showToast(getActivity(), TitleListFragment.this.getString(ua.com.valvilix.R.string.favorited));
            } else {
                ErrorHandler.showHttpError(getContext(), response.code());
            }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getContext());
            }
            });
    }

    /**
     * Mirror of addToFavorites: on success the favorite mark is cleared and btn is deselected.
     */
    @Override
    public void removeFromFavorites(final int position, final View btn) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }
        int titleId = titles.get(position).getId();
        titleService.unfavoriteTitle(titleId).enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                if (response.isSuccessful()) {
                    titles.get(position).setMyFavorite(false);
                    btn.setSelected(false);
                    ErrorHandler.showToast(getActivity(), TitleListFragment.this.getString(ua.com.valvilix.R.string.unfavorited));
                } else {
                    ErrorHandler.showHttpError(getContext(), response.code());
                }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getContext());
            }
        });
    }

    /**
     * Requires login. On success the title is marked as watchlisted and btn is selected; HTTP
     * errors and network failures are only reported.
     */
    @Override
    public void addToWatchlist(final int position, final View btn) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }
        int titleId = titles.get(position).getId();
        titleService.addToWatchlist(titleId).enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                if (response.isSuccessful()) {
                    titles.get(position).setMyWatchlist(true);
                    btn.setSelected(true);
                    ErrorHandler.showToast(getActivity(), TitleListFragment.this.getString(ua.com.valvilix.R.string.watchlisted));
                } else {
                    ErrorHandler.showHttpError(getContext(), response.code());
                }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getContext());
            }
        });
    }

    /**
     * Sets the toggle icon for modes 4 and 6 only; for 3 or any other value the icon is left as it
     * is.
     */
    public void updateViewToggleIcon() {
        int type = Prefs.getTitleDisplayMode(getContext(), 3);
        switch(type) {
            case 4:
                viewToggle.setImageResource(ua.com.valvilix.R.drawable.ic_view_module_24dp);
                break;
            case 6:
                viewToggle.setImageResource(ua.com.valvilix.R.drawable.ic_view_list_24dp);
                break;
        }
    }

    /**
     * Mirror of addToWatchlist: on success the watchlist mark is cleared and btn is deselected.
     */
    @Override
    public void removeFromWatchlist(final int position, final View btn) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }
        int titleId = titles.get(position).getId();
        titleService.removeFromWatchlist(titleId).enqueue(
                new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                if (response.isSuccessful()) {
                    titles.get(position).setMyWatchlist(false);
                    btn.setSelected(false);
                    ErrorHandler.showToast(getActivity(), TitleListFragment.this.getString(ua.com.valvilix.R.string.unwatchlisted));
                } else {
                    ErrorHandler.showHttpError(getContext(), response.code());
                }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getContext());
            }
        });
    }

    /**
     * btn may be null when this is called from onSeenChanged; the model and the toast are updated
     * either way.
     */
    @Override
    public void addToSeenlist(final int position, final View btn) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }
        int titleId = titles.get(position).getId();
        titleService.addToSeenlist(titleId).enqueue(
                new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                if (response.isSuccessful()) {
                    titles.get(position).setMySeenlist(true);
                    // The null check is needed because onSeenChanged passes no button.
                    if (btn != null) btn.setSelected(true);
                    ErrorHandler.showToast(getActivity(), TitleListFragment.this.getString(ua.com.valvilix.R.string.seenlisted));
                } else {
                    ErrorHandler.showHttpError(getContext(), response.code());
                }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getContext());
            }
        });
    }

    /**
     * Removes the title from the seenlist unless it is rated; btn may be null when this is called
     * from onSeenChanged.
     */
    @Override
    public void removeFromSeenlist(final int position, final View btn) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }
        // A title with a non-zero rating stays seen: the user gets a toast and no request is sent,
        // in line with rateWithVote marking every rated title as seen.
        if (titles.get(position).getMyRating() != 0) {
            ErrorHandler.showToast(getContext(), getString(ua.com.valvilix.R.string.error_remove_rating_first));
            return;
        }
        int titleId = titles.get(position).getId();
        titleService.removeFromSeenlist(titleId).enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                if (response.isSuccessful()) {
                    titles.get(position).setMySeenlist(false);
                    if (btn != null) btn.setSelected(false);
                    ErrorHandler.showToast(getActivity(), TitleListFragment.this.getString(ua.com.valvilix.R.string.unseenlisted));
                } else {
                    ErrorHandler.showHttpError(getContext(), response.code());
                }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getContext());
            }
        });
    }

    /**
     * btn may be null when this is called from onBlacklistChanged; on success the title is marked
     * blacklisted.
     */
    @Override
    public void addToBlacklist(final int position, final View btn) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }
        int titleId = titles.get(position).getId();
        titleService.addToBlacklist(titleId).enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                if (response.isSuccessful()) {
                    titles.get(position).setMyBlacklist(true);
                    if (btn != null) btn.setSelected(true);
                    ErrorHandler.showToast(getActivity(), TitleListFragment.this.getString(ua.com.valvilix.R.string.blacklisted));
                } else {
                    ErrorHandler.showHttpError(getContext(), response.code());
                }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getContext());
            }
        });
    }

    /**
     * Mirror of addToBlacklist: on success the blacklist mark is cleared and, when given, btn is
     * deselected.
     */
    @Override
    public void removeFromBlacklist(final int position, final View btn) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }
        int titleId = titles.get(position).getId();
        titleService.removeFromBlacklist(titleId).enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
            if (response.isSuccessful()) {
                titles.get(position).setMyBlacklist(false);
                if (btn != null) btn.setSelected(false);
                ErrorHandler.showToast(getActivity(), TitleListFragment.this.getString(ua.com.valvilix.R.string.unblacklisted));
            } else {
                ErrorHandler.showHttpError(getContext(), response.code());
            }
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getContext());
            }
        });
    }

    /**
     * Receives every value from the filter dialog, stores it in the fields that loadTitles sends,
     * then refreshes from page 1. The lists are stored as given, replacing any genre seeded from
     * the arguments.
     */
    @Override
    public void onFiltersApplied(List<Integer> genreIds, List<Integer> keywordIds, int sortOrder, String filterGenre, String filterTag,
              String query, int ratingFilter, String filterCountry, String filterLanguage, String filterNetwork,
              String filterCompany, String filterStatus, String filterSort, String filterPersonRole, String filterFormat,
              String filterDirector, String filterQuality, String filterRegion, String filterCertificate, String filterSubtitle,
              int keywordId, String filterYearFrom, String filterYearTo, boolean filterWatched, boolean filterFavorite,
              boolean filterRated, boolean filterSeen, boolean filterBlacklisted, boolean filterHasPoster, boolean filterHasTrailer,
              boolean filterUnreleased, String selectedQuery) {
        this.genreIds = genreIds;
        this.keywordIds = keywordIds;
        this.sortOrder = sortOrder;
        this.filterGenre = filterGenre;
        // Once search text has come through onQueryChanged, that query is kept and the dialog's
        // query value is not applied.
        if (!isQueryHidden()) {
            this.query = query;
        }
        this.filterTag = filterTag;
        this.ratingFilter = ratingFilter;
        this.filterCountry = filterCountry;
        this.filterLanguage = filterLanguage;
        this.filterNetwork = filterNetwork;
        this.filterCompany = filterCompany;
        this.filterStatus = filterStatus;
        this.filterSort = filterSort;
        this.filterPersonRole = filterPersonRole;
        this.filterFormat = filterFormat;
        this.filterDirector = filterDirector;
        this.filterWatched = filterWatched;
        this.filterFavorite = filterFavorite;
        this.filterRated = filterRated;
        this.filterSeen = filterSeen;
        this.filterBlacklisted = filterBlacklisted;
        this.filterHasPoster = filterHasPoster;
        this.filterHasTrailer = filterHasTrailer;
        this.filterQuality = filterQuality;
        this.filterRegion = filterRegion;
        this.filterCertificate = filterCertificate;
        this.filterSubtitle = filterSubtitle;
        this.filterYearFrom = filterYearFrom;
        this.filterYearTo = filterYearTo;
        this.keywordId = keywordId;
        this.filterUnreleased = filterUnreleased;
        // A single refresh after all fields are assigned, so the first page uses the full new
        // filter set.
        onRefresh();
    }

    /**
     * Reports this list's type, which is 0 for lists built without ARG_LIST_TYPE.
     */
    @Override
    public int getMediaType() {
        return listType;
    }

    @Override
    public void onClick(View view) {
        // The spinner is shown first because onRefresh only stops it on the offline path; a successful or
        // failed load stops it otherwise.
        if (view.getId() == ua.com.valvilix.R.id.retry_button) {
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }
}
