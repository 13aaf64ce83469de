/*
 * Shows one season's episodes of a show, identified by a slug and a season number, and lets a
 * signed-in user mark single episodes or the whole season as watched or unwatched. newInstance
 * packs the slug and season into the fragment arguments. onCreate reads them back, so onCreateView
 * can build the list and start the one-time episode load. All screens share one episodes list with
 * the adapter. Each watch change is an asynchronous API call that updates the local Episode
 * objects only on success. On failure a single-episode action re-binds its row, and every action
 * shows an error.
 */
package ua.com.valvilix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ua.com.valvilix.R;
import ua.com.valvilix.adapters.EpisodeAdapter;
import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.api.ApiService;
import ua.com.valvilix.dialog.PreviousEpisodesDialog;
import ua.com.valvilix.model.Episode;
import ua.com.valvilix.model.EpisodeList;
import ua.com.valvilix.model.SlugRef;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.ErrorHandler;
import ua.com.valvilix.util.Formatter;
import ua.com.valvilix.util.Navigator;
import ua.com.valvilix.util.Prefs;

public class EpisodeListFragment extends Fragment implements EpisodeAdapter.EpisodeListener, PreviousEpisodesDialog.PreviousEpisodesListener {

    RecyclerView episodeList;

    private ApiService apiService;
    private EpisodeAdapter adapter;
    private String slug;
    private int season;
    /**
     * Holds the same list instance the adapter was given, so adapter positions index straight into
     * it; it outlives the view, so a re-created view shows the already loaded episodes.
     */
    private List<Episode> episodes;
    /**
     * Guards the initial fetch per fragment instance; it becomes true as soon as the request
     * starts, whatever its outcome.
     */
    private boolean loaded;


    public static EpisodeListFragment newInstance(final String slug, final int season) {
        final Bundle args = new Bundle();
        args.putString("extra.slug", slug);
        // The season number travels under the "extra.id" key, and readArguments reads it back
        // under that same key.
        args.putInt("extra.id", season);

        final EpisodeListFragment fragment = new EpisodeListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public EpisodeListFragment() {
        loaded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_episodes, container, false);
        episodeList = (RecyclerView) view.findViewById(R.id.recyclerView);

        episodeList.setLayoutManager(new LinearLayoutManager(getContext()));

        setupAdapter();

        // A failed load is not retried when the view is re-created, because loaded was already set
        // to true.
        if (!loaded) {
            loadEpisodes();
            loaded = true;
        }

        return view;

    }

    @Override
    public void onWatched(final int position) {
        // The episode id is read before the login check, so position must be a valid index into
        // the loaded list.
        final int episodeId = episodes.get(position).getEpisodeId();

        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }

        // The dialog defaults to shown and marking earlier episodes defaults to off, so a user who
        // never changed these settings is always asked first.
        final boolean showDialog = Prefs.getBoolean(getContext(), getContext().getString(R.string.pref_show_dialog_previous_episodes_seen), true);
        final boolean markPrevious = Prefs.getBoolean(getContext(), getContext().getString(R.string.pref_mark_previous_episodes_seen), false);

        if (showDialog) {
            // This fragment passes itself as the listener, and the dialog's choice returns through
            // onResult with the same position and episode id.
            new PreviousEpisodesDialog(position, episodeId, getContext(), getActivity(), this);
        } else {
            setEpisodeWatched(position, episodeId, markPrevious);
        }

    }


    @Override
    public void onResult(final int position, final int episodeId, final boolean markPrevious) {
        setEpisodeWatched(position, episodeId, markPrevious);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apiService = ApiClient.createAuthenticatedApi(getContext());

        readArguments(getArguments());

        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (AuthUtils.isLoggedIn(getContext())) {
            inflater.inflate(R.menu.popup_season_user, menu);
        } else {
            inflater.inflate(R.menu.popup_resource, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final int id = item.getItemId();

        if (id == R.id.open) {
            Navigator.openUrl(Formatter.episodesUrl(slug, season), getContext());
            return true;
        } else if (id == R.id.share) {
            Navigator.share(Formatter.episodesUrl(slug, season), getContext());
            return true;
        } else if (id == R.id.watch) {
            markSeasonWatched();
            return true;
        } else if (id == R.id.unwatch) {
            markSeasonUnwatched();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUnwatched(final int position) {

        final int episodeId = episodes.get(position).getEpisodeId();

        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }

        // Local state changes only after the server confirms the unwatch.
        apiService.unwatchEpisode(episodeId).enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {

                if (!response.isSuccessful()) {
                    // Re-binds the row from the unchanged Episode, so the list again shows the
                    // state that was actually stored.
                    adapter.notifyItemChanged(position);
                    ErrorHandler.showHttpError(getContext(), response.code());
                    return;
                }

                // The model is updated before the attachment check, so the data stays correct even
                // if the toast is skipped. The adapter is not notified here.
                episodes.get(position).setWatched(false);

                // getString throws when the fragment is not attached, and a response can arrive
                // after the user has left the screen.
                if (!isAdded()) return;
                ErrorHandler.showToast(getActivity(), getString(R.string.unwatched));

            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                adapter.notifyItemChanged(position);
                ErrorHandler.showInternetError(getContext());
            }
        });

    }

    /**
     * Sends either the "mark up to this episode" request or the single-episode watch request, with
     * matching success handling. The position is captured by the callbacks and must still refer to
     * the same episode when the response arrives.
     */
    public void setEpisodeWatched(final int position, final int episodeId, final boolean markPrevious) {

        final Call<SlugRef> call;
        final Callback<SlugRef> callback;

        if (markPrevious) {

            call = apiService.markEpisodeLatest(episodeId);

            callback = new Callback<SlugRef>() {
                @Override
                public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {

                    if (!response.isSuccessful()) {
                        adapter.notifyItemChanged(position);
                        ErrorHandler.showHttpError(getContext(), response.code());
                        return;
                    }

                    // Every episode up to and including the chosen one is now watched
                    for (final Episode episode : episodes) {
                        // This compares episode numbers, not list positions, so the order of the
                        // list does not matter. For example, choosing episode 5 marks episodes 1
                        // to 5 as watched and leaves episode 6 and later untouched, not cleared.
                        if (episode.getEpisodeNumber() <= episodes.get(position).getEpisodeNumber()) {
                            episode.setWatched(true);
                        }
                    }

                    // A full refresh is needed here because any number of rows may have changed.
                    adapter.notifyDataSetChanged();
                    if (!isAdded()) return;
                    ErrorHandler.showToast(getActivity(), getString(R.string.watched));
                }

                @Override
                public void onFailure(Call<SlugRef> call, Throwable t) {
                    adapter.notifyItemChanged(position);
                    ErrorHandler.showInternetError(getContext());
                }
            };

        } else {

            call = apiService.watchEpisode(episodeId);

            callback = new Callback<SlugRef>() {
                @Override
                public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {

                    if (!response.isSuccessful()) {
                        adapter.notifyItemChanged(position);
                        ErrorHandler.showHttpError(getContext(), response.code());
                        return;
                    }

                    // Only the chosen episode changes, and its row is not re-bound.
                    episodes.get(position).setWatched(true);
                    if (!isAdded()) return;
                    ErrorHandler.showToast(getActivity(), getString(R.string.watched));
                }

                @Override
                public void onFailure(Call<SlugRef> call, Throwable t) {
                    adapter.notifyItemChanged(position);
                    ErrorHandler.showInternetError(getContext());
                }
            };

        }

        call.enqueue(callback);
    }

    /**
     * Marks every episode of this slug and season on the server. On failure no row is redrawn,
     * since nothing was changed locally.
     */
    public void markSeasonWatched() {

        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }

        apiService.watchSeason(slug, season).enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {

                if (!response.isSuccessful()) {
                    ErrorHandler.showHttpError(getContext(), response.code());
                    return;
                }

                // This updates only the episodes currently in the list; if the initial load has
                // not finished, nothing is marked locally.
                for (final Episode episode : episodes) {
                    episode.setWatched(true);
                }

                adapter.notifyDataSetChanged();
                if (!isAdded()) return;
                ErrorHandler.showToast(getActivity(), getString(R.string.watched));
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getContext());
            }
        });
    }

    public void markSeasonUnwatched() {

        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }

        apiService.unwatchSeason(slug, season).enqueue(new Callback<SlugRef>() {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {

                if (!response.isSuccessful()) {
                    ErrorHandler.showHttpError(getContext(), response.code());
                    return;
                }

                for (final Episode episode : episodes) {
                    episode.setWatched(false);
                }

                adapter.notifyDataSetChanged();
                if (!isAdded()) return;
                ErrorHandler.showToast(getActivity(), getString(R.string.unwatched));
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t) {
                ErrorHandler.showInternetError(getContext());
            }
        });
    }

    /**
     * Relies on setupAdapter having already created episodes and adapter, which onCreateView
     * guarantees by calling it first.
     */
    private void loadEpisodes() {

        apiService.getEpisodes(slug, season).enqueue(new Callback<EpisodeList>() {
            @Override
            public void onResponse(Call<EpisodeList> call, Response<EpisodeList> response) {

                if (!response.isSuccessful()) {
                    ErrorHandler.showHttpError(getContext(), response.code());
                    return;
                }

                // The response is appended rather than replacing the list; it runs only once per
                // instance because of loaded.
                episodes.addAll(response.body().getEpisodes());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<EpisodeList> call, Throwable t) {
                ErrorHandler.showInternetError(getContext());
            }
        });

    }

    private void readArguments(final Bundle args) {

        if (args != null) {
            // With no arguments, season stays 0 and slug stays null, and both are still used to
            // build requests and URLs.
            season = args.getInt("extra.id");
            slug = args.getString("extra.slug");
        }
    }

    private void setupAdapter() {

        // The list is created only once, so a new adapter on a re-created view wraps the existing
        // episodes.
        if (episodes == null) {
            episodes = new ArrayList<>();
        }

        adapter = new EpisodeAdapter(episodes, this, getContext());
        adapter.setHasStableIds(true);

        episodeList.setAdapter(adapter);
    }
}
