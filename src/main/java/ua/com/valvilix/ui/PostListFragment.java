/*
 * Shows a paged, endlessly scrolling list of posts with voting, category and order filters, a
 * view-mode toggle and an optional search mode. onCreateView builds the views and the scroll
 * listener, then setupRecycler attaches the adapter and starts the first load, unless the fragment
 * is in search mode, where onQueryChanged starts it. loadPosts fetches one page through ApiService
 * and appends it to mPosts, advancing mPage and updating mTotal. onRefresh, the retry button, the
 * filter dialogs and a new query cancel the pending call and restart from page 1. Vote taps go
 * through votePost and unvotePost, which copy the server's counts back into the post.
 */
package ua.com.valvilix.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import ua.com.valvilix.adapters.PostListAdapter;
import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.api.ApiService;
import ua.com.valvilix.model.Post;
import ua.com.valvilix.model.PostList;
import ua.com.valvilix.model.VoteCounts;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.EndlessScrollListener;
import ua.com.valvilix.util.ErrorHandler;
import ua.com.valvilix.util.Navigator;
import ua.com.valvilix.util.NetworkUtils;
import ua.com.valvilix.util.Prefs;

public class PostListFragment extends Fragment implements
	SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
	PostListAdapter.PostActionListener, QueryListener {
	private ApiService mApi;
	private PostListAdapter mAdapter;
	private ImageView mToggleView;
	private SwipeRefreshLayout mRefreshLayout;
	private LinearLayoutManager mLayoutManager;
	private LinearLayout mErrorContainer;
	private EndlessScrollListener mScrollListener;
	/**
	 * The page request in flight, kept so onRefresh, onQueryChanged and onDestroy can cancel it.
	 */
	private Call<PostList> mCall;
	private RelativeLayout mCoordinatorLayout;
	private TextView mFilterText, mPositionText;
	/**
	 * mTotal is the server's item count and stays 0 until a page has loaded; mPage is the next
	 * page to ask for and advances only on success; mCategory and mOrder are dialog indexes sent
	 * to getPosts.
	 */
	private int mTotal = 0, mPage = 1, mCategory, mOrder;
	RecyclerView mRecyclerView;
	/**
	 * Set from the arguments; when true, no list loads until onQueryChanged gets a non-empty
	 * query.
	 */
	private boolean mSearch = false;
	private String mQuery = "";
	private DividerItemDecoration mItemDecoration;
	/**
	 * Lives in the fragment instance, so it outlasts a destroyed view; setupRecycler creates it
	 * only when it is null.
	 */
	private List<Post> mPosts;

	public static PostListFragment newInstance(boolean search) {
		Bundle args = new Bundle();
		// Read back by restoreState in onCreate.
		args.putBoolean("search", search);
		PostListFragment fragment = new PostListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onThumbUp(int position, View view) {
		// 1 is a thumb up; onThumbDown sends -1 through the same path.
		votePost(position, 1, view);
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.retry_button) {
			// Shows the spinner at once; in its offline branch onRefresh turns it back off.
			mRefreshLayout.setRefreshing(true);
			onRefresh();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once per fragment and shared by the list and vote requests.
		mApi = ApiClient.createAuthenticatedApi(getContext());
		restoreState(getArguments());
		setHasOptionsMenu(true);
	}

	@Override
	public void onThumbUpRemoved(int position, View view) {
		unvotePost(position, 1, view);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.search_action) {
			Navigator.openSearch(getContext(), 3);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void votePost(final int position, int vote, final View view) {
		// Without a login no vote is sent; the login screen opens instead and the view stays
		// enabled.
		if (!AuthUtils.isLoggedIn(getContext())) {
			AuthUtils.openLogin(getContext());
			return;
		}

		int id = mPosts.get(position).getId();
		// Blocks repeated taps until the request finishes
		view.setEnabled(false);

		mApi.votePost(id, vote).enqueue(new Callback<VoteCounts>() {
			@Override
			public void onResponse(Call<VoteCounts> call,
						  Response<VoteCounts> resp) {
				// Re-enabled on every outcome, so a failed vote leaves the button usable.
				view.setEnabled(true);
				if (resp.isSuccessful()) {
					// The server's vote and counts replace the local values instead of being
					// adjusted locally, and notifyItemChanged redraws only that row.
					mPosts.get(position).setMyVote(resp.body().getMyVote());
					mPosts.get(position).setLikes(resp.body().getLikes());
					mPosts.get(position).setDislikes(resp.body().getDislikes());
					mAdapter.notifyItemChanged(position);
				} else
					ErrorHandler.showHttpError(getContext(), resp.code());
			}

			@Override
			public void onFailure(Call<VoteCounts> call, Throwable t) {
				view.setEnabled(true);
				ErrorHandler.showInternetError(getContext());
			}
		});
	}

	/**
	 * Withdraws an earlier vote of the given value through unvotePost, for
	 * both thumb up and thumb down.
	 */
	private void unvotePost(final int position, int vote, final View view) {
		if (!AuthUtils.isLoggedIn(getContext())) {
			AuthUtils.openLogin(getContext());
			return;
		}

		int id = mPosts.get(position).getId();
		view.setEnabled(false);
		// Same login check, button lock and count update as votePost, but sends the withdraw
		// request.
		mApi.unvotePost(id, vote).enqueue(new Callback<VoteCounts>() {
			@Override
			public void onResponse(Call<VoteCounts> call,
						  Response<VoteCounts> resp) {
				view.setEnabled(true);
				if (resp.isSuccessful()) {
					mPosts.get(position).setMyVote(resp.body().getMyVote());
					mPosts.get(position).setLikes(resp.body().getLikes());
					mPosts.get(position).setDislikes(resp.body().getDislikes());
					mAdapter.notifyItemChanged(position);
				} else
					ErrorHandler.showHttpError(getContext(), resp.code());
			}

			@Override
			public void onFailure(Call<VoteCounts> call, Throwable t) {
				view.setEnabled(true);
				ErrorHandler.showInternetError(getContext());
			}
		});
	}

	@Override
	public void onThumbDown(int position, View view) {
		votePost(position, -1, view);
	}

	@Override
	public void onThumbDownRemoved(int position, View view) {
		unvotePost(position, -1, view);
	}

	private void restoreState(Bundle args) {
		if (args != null)
			mSearch = args.getBoolean("search");
	}

	private void setupRecycler() {
		mAdapter = new PostListAdapter(getContext(), this);
		mAdapter.setHasStableIds(true);
		// The saved mode picks the item layout and whether dividers are drawn; the toggle in
		// onCreateView changes both later.
		int mode = Prefs.getFragmentDisplayMode(getContext(), 3);
		// Mode 5 is shown without the divider decoration
		if (mode == 5)
			mRecyclerView.removeItemDecoration(mItemDecoration);
		else
			mRecyclerView.addItemDecoration(mItemDecoration);
		mAdapter.setViewType(mode);

		// Init posts list
		if (mPosts == null)
			mPosts = new ArrayList<>();

		// Offline, nothing loads: an empty list shows the error container and a list that already
		// holds posts shows a snackbar. In search mode the first load waits for a query.
		if (!NetworkUtils.isNetworkAvailable(getContext()))
			updateErrorView();
		else if (!mSearch)
			loadPosts();
		// The first page arrives after this, is appended to mPosts, and then the adapter is
		// notified.
		mAdapter.setItems(mPosts);
		mRecyclerView.setAdapter(mAdapter);
	}

	private void loadPosts() {
		mScrollListener.setLoading();
		// Example: with mTotal 40 and 40 posts held, no request is made. mTotal 0 means nothing
		// has loaded yet, so the first page always goes out.
		if (mTotal > 0 && mPosts.size() >= mTotal)
			return;
		// Only the first page uses the pull-to-refresh spinner; later pages show the adapter's
		// loader row.
		if (mPage == 1)
			mRefreshLayout.setRefreshing(true);

		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			// Offline, endless scrolling is disabled so further scrolling doesn't retry; a refresh
			// goes through onRefresh instead.
			mScrollListener.pause();
			mAdapter.showError(getContext().getString(R.string.no_internet_connection_extended));
			mRefreshLayout.setRefreshing(false);
			return;
		}

		mAdapter.showLoader();
		mAdapter.notifyDataSetChanged();
		// Kept in mCall before enqueue so that a refresh can cancel it.
		mCall = mApi.getPosts(mPage, mQuery, mCategory, mOrder);

		mCall.enqueue(new Callback<PostList>() {
			@Override
			public void onResponse(Call<PostList> call,
						  Response<PostList> resp) {
				mRefreshLayout.setRefreshing(false);
				if (resp.isSuccessful()) {
					// Taken from every page, so the count in the filter label follows the latest
					// response.
					mTotal = resp.body().getTotal();
					mPosts.addAll(resp.body().getPosts());
					mAdapter.notifyDataSetChanged();
					mFilterText.setText(String.format(PostListFragment.this.getString(R.string.label_filters_with_count), mTotal));
					// Advances only on success; after an error or failure, the next load asks for
					// the same page again.
					mPage++;
					hideErrorContainer();
					// Once every post is held, an end-of-list row is shown and onDataUpdated is
					// not called; the check at the top of loadPosts would also stop any further
					// request.
					if (mTotal > 0 && mPosts.size() >= mTotal)
						mAdapter.showError(PostListFragment.this.getString(R.string.no_more_items));
					else
						mScrollListener.onDataUpdated();
				} else {
					// The listener is released so that scrolling can try the page again.
					mScrollListener.onDataUpdated();
					ErrorHandler.showHttpError(getContext(), resp.code());
				}
			}

			@Override
			public void onFailure(Call<PostList> call, Throwable t) {
				// A cancelled request is not an error
				if (call.isCanceled()) return;
				mScrollListener.onDataUpdated();
				mAdapter.showError(getContext().getString(R.string.unknown_error));
				mAdapter.notifyDataSetChanged();
				mRefreshLayout.setRefreshing(false);
			}
		});
	}

	private void updateErrorView() {
		// The full-screen error replaces only an empty list; with posts showing, a snackbar keeps
		// them visible.
		if (mPosts.isEmpty())
			mErrorContainer.setVisibility(View.VISIBLE);
		else
			showNoInternetSnackbar();
	}

	private void showNoInternetSnackbar() {
		Snackbar.make(mCoordinatorLayout, getString(R.string.no_internet_connection),
			Snackbar.LENGTH_LONG).show();
	}

	private void hideErrorContainer() {
		mErrorContainer.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		// A cancelled call ends in onFailure, which returns at once on isCanceled, so that
		// callback does not touch the views.
		if (mCall != null)
			mCall.cancel();
		super.onDestroy();
	}

	@Override
	public android.view.View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_title_list, container, false);
		mPositionText = (TextView)rootView.findViewById(R.id.current_item_position);
		mErrorContainer = (LinearLayout) rootView.findViewById(R.id.error_container);
		mRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
		mRefreshLayout.setOnRefreshListener(this);
		mCoordinatorLayout = (RelativeLayout) rootView.findViewById(R.id.coordinator_layout);

		Button retryButton = (Button) rootView.findViewById(R.id.retry_button);
		retryButton.setOnClickListener(this);

		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.post_list_recycler_view);
		mLayoutManager = new LinearLayoutManager(getContext());
		mRecyclerView.setLayoutManager(mLayoutManager);

		// Built before setupRecycler, which adds or removes it according to the saved mode.
		mItemDecoration = new DividerItemDecoration(getContext(),
			LinearLayoutManager.VERTICAL);
		mItemDecoration.setDrawable(getResources().getDrawable(
			R.drawable.list_divider));

		mFilterText = (TextView)rootView.findViewById(R.id.showFilterText);

		// Restores the count label when the view is recreated after a load.
		if (mTotal !=0)
			mFilterText.setText(String.format(getString(R.string.label_filters_with_count), mTotal));

		mToggleView = (ImageView) rootView.findViewById(R.id.toggleView);
		updateToggleIcon();
		mToggleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cycles the list mode 3 -> 4 -> 5 -> 3
				int mode = 3;
				// Mode 3 to 4 keeps the divider; 4 to 5 removes it; 5, or any other saved value,
				// returns to 3 and adds the divider back.
				int pref = Prefs.getFragmentDisplayMode(getContext(), 3);
				switch (pref) {
				case 3:
					mode = 4;
					Prefs.setFragmentDisplayMode(getContext(), 4);
					mToggleView.setImageResource(R.drawable.ic_view_module_24dp);
					break;
				case 4:
					mode = 5;
					Prefs.setFragmentDisplayMode(getContext(), 5);
					mToggleView.setImageResource(R.drawable.ic_view_list_24dp);
					mRecyclerView.removeItemDecoration(mItemDecoration);
					break;
				default:
					Prefs.setFragmentDisplayMode(getContext(), 3);
					mToggleView.setImageResource(R.drawable.ic_view_headline_24dp);
					mRecyclerView.addItemDecoration(mItemDecoration);
					break;
				}
				// A full rebind is needed because every row's layout changes with the view type.
				mAdapter.setViewType(mode);
				mAdapter.notifyDataSetChanged();
			}
		});

		// Created before setupRecycler runs, because loadPosts calls mScrollListener.setLoading on
		// the first load.
		mScrollListener = new EndlessScrollListener() {
			@Override
			public void onShow() {

			}

			@Override
			public void onHide() {

			}

			@Override
			public void onScrollChanged(RecyclerView view, int dx, int dy) {
				// Shows the 1-based position of the last visible item
				int pos = mLayoutManager.findLastVisibleItemPosition();
				// The guard keeps the number from passing the total: last index 0 with total 40
				// reads "1 / 40", and with total 0 it reads "0 / 0".
				if (pos < mTotal) pos++;
				mPositionText.setText(pos + " / " + mTotal);
			}

			@Override
			public void onLoadMore() {
				// Pages after the first are requested from here; onRefresh starts again at page 1.
				loadPosts();
			}
		};
		mRecyclerView.addOnScrollListener(mScrollListener);

		setupRecycler();
		((LinearLayout)rootView.findViewById(R.id.showFilter)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
				builder.setTitle(R.string.label_filters).
					setSingleChoiceItems(getContext().getResources().getStringArray(R.array.post_categories), mCategory,
						new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int entry) {
							// The chosen array index goes straight to getPosts as the category, so
							// the order of post_categories fixes the values sent; onRefresh then reloads
							// from page 1.
							mCategory = entry;
							onRefresh();
							dialogInterface.dismiss();
						}
					}).setNegativeButton(R.string.cancel, null).show();
			}
		});

		((LinearLayout)rootView.findViewById(R.id.showOrder)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
				builder.setTitle(R.string.label_sort).
					setSingleChoiceItems(getContext().getResources().getStringArray(R.array.post_order), mOrder,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int entry) {
								// Works like the category dialog: the post_order index is sent as
								// mOrder and the list restarts from page 1.
								mOrder = entry;
								onRefresh();
								dialogInterface.dismiss();
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
		});

		return rootView;
	}

	@Override
	public void onQueryChanged(String query) {
		// Trimmed first, so "abc " and "abc" count as the same query and do not reload.
		query = query.trim();
		if (mQuery.equals(query))
			return;

		mQuery = query;
		if (query.isEmpty()) {
			// The page asked for the old query must not fill the cleared list.
			if (mCall != null) mCall.cancel();
			mRefreshLayout.setRefreshing(false);
			mPositionText.setText(null);
			// Resets the label to the plain text without the count.
			mFilterText.setText(R.string.label_filters);
			mAdapter.clear();
		} else
			onRefresh();

	}

	public void updateToggleIcon() {
		// Modes 4 and 5 get their icons here; for 3 or any other value, the icon set in the layout
		// stays.
		int pref = Prefs.getFragmentDisplayMode(getContext(), 3);
		switch (pref) {
		case 4:
			mToggleView.setImageResource(R.drawable.ic_view_module_24dp);
			break;
		case 5:
			mToggleView.setImageResource(R.drawable.ic_view_list_24dp);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(int position) {
		Context context = getContext();
		Intent intent = new Intent(context, PostDetailActivity.class);
		// The post's fields travel as extras under these keys, and the receiving screen must read
		// the same names.
		intent.putExtra("extra.slug", mPosts.get(position).getSlug());
		intent.putExtra("extra.type", mPosts.get(position).getType());
		intent.putExtra("extra.id", mPosts.get(position).getId());
		intent.putExtra("extra.source", mPosts.get(position).getSource());
		intent.putExtra("extra.title", mPosts.get(position).getTitle());
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Cancelled first, so the old page's callback cannot append to the list being reset.
		if (mCall != null)
			mCall.cancel();
		if (NetworkUtils.isNetworkAvailable(getContext())) {
			mScrollListener.restart();
			mAdapter.clear();
			mPage = 1;
			loadPosts();
		} else {
			// Offline, nothing is cleared: the current posts stay, and updateErrorView shows the
			// error container or a snackbar.
			updateErrorView();
			mRefreshLayout.setRefreshing(false);
		}
	}
}
