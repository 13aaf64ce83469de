/*
 * Shows the signed-in user's history as a divided list loaded once from the authenticated API, and
 * opens a title or person detail screen when the adapter reports a tap. onCreate creates the API
 * client. onCreateView then builds the list and adapter and starts the fetch only on the first
 * view creation. The items list lives on the fragment, so later views reuse what was already
 * loaded.
 */
package ua.com.valvilix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ua.com.valvilix.R;
import ua.com.valvilix.adapters.HistoryAdapter;
import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.api.ApiService;
import ua.com.valvilix.model.MediaItem;
import ua.com.valvilix.model.MediaItemList;
import ua.com.valvilix.util.ErrorHandler;
import ua.com.valvilix.util.Navigator;

public class HistoryFragment extends Fragment implements HistoryAdapter.HistoryListener {

    RecyclerView historyList;

    private HistoryAdapter adapter;
    /**
     * This is the same list instance the adapter holds, filled in place by loadHistory.
     */
    private List<MediaItem> items;
    private ApiService apiService;
    private DividerItemDecoration divider;
    /**
     * Becomes true once the fetch starts, so a failed load is not retried when the view is
     * re-created.
     */
    private boolean loaded;

    public HistoryFragment() {
        loaded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_history, container, false);
        historyList = (RecyclerView) view.findViewById(R.id.history_list_recycler_view);

        historyList.setLayoutManager(new LinearLayoutManager(getContext()));

        divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.list_divider));
        // A new decoration is added on each onCreateView, but it goes onto that view's fresh
        // RecyclerView.
        historyList.addItemDecoration(divider);

        setupAdapter();

        if (!loaded) {
            loadHistory();
            loaded = true;
        }

        return view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        apiService = ApiClient.createAuthenticatedApi(getContext());

        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.search_action) {
            // The search action is handled here, and any other item is passed on to the default
            // handling.
            Navigator.openSearch(getContext(), 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTitleOpen(final int id, final String slug, final String title) {
        final Context context = getContext();

        final Intent intent = new Intent(context, TitleDetailActivity.class);
        // Title and person screens receive the same three extras, keyed "extra.id", "extra.slug"
        // and "extra.title".
        intent.putExtra("extra.id", id);
        intent.putExtra("extra.slug", slug);
        intent.putExtra("extra.title", title);

        startActivity(intent);
    }

    @Override
    public void onPersonOpen(final int id, final String slug, final String title) {
        final Context context = getContext();

        final Intent intent = new Intent(context, PersonDetailActivity.class);
        intent.putExtra("extra.id", id);
        intent.putExtra("extra.slug", slug);
        intent.putExtra("extra.title", title);

        startActivity(intent);
    }

    private void setupAdapter() {
        // The list is created once and kept, so a new adapter for a re-created view starts with
        // the items already loaded.
        if (items == null) {
            items = new ArrayList<>();
        }

        adapter = new HistoryAdapter(getContext(), items, this);
        adapter.setHasStableIds(true);

        historyList.setAdapter(adapter);
    }

    private void loadHistory() {
        // This must run after setupAdapter, because the callback writes into items and notifies
        // adapter.
        apiService.getHistory().enqueue(new Callback<MediaItemList>() {
            @Override
            public void onResponse(final Call<MediaItemList> call, final Response<MediaItemList> response) {
                if (!response.isSuccessful()) {
                    ErrorHandler.showHttpError(getContext(), response.code());
                    return;
                }

                // On success the body's items are appended to the shared list, and the whole
                // adapter is refreshed.
                items.addAll(response.body().getItems());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(final Call<MediaItemList> call, final Throwable t) {
                ErrorHandler.showInternetError(getContext());
            }
        });
    }
}
