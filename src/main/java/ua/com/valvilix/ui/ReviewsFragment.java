/*
 * Fragment that loads a list of reviews from the API once and keeps it in one shared list that
 * both the RecyclerView adapter and every later change act on. Arguments are read in onCreate, the
 * list and adapter are wired in onCreateView, and only then is the load started. Results from
 * EditReviewActivity (request code 4 for a new review, 5 for an edit), vote responses and
 * confirmed deletes all change that list in place and notify the adapter. In title mode, two
 * floating buttons switch between "add" and "edit" depending on whether the logged-in user already
 * has a review in the list.
 */
package ua.com.valvilix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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
import ua.com.valvilix.adapters.ReviewListAdapter;
import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.api.ApiService;
import ua.com.valvilix.model.Author;
import ua.com.valvilix.model.Review;
import ua.com.valvilix.model.ReviewList;
import ua.com.valvilix.model.SlugRef;
import ua.com.valvilix.model.VoteCounts;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.ErrorHandler;
import ua.com.valvilix.util.Navigator;

/**
 * Shows reviews in one of two modes: for a title (titleId set, from newInstance) or for a user
 * (userId set, from forUser). The unused id stays 0 and both are sent with the load
 * request.
 */
public class ReviewsFragment extends Fragment implements View.OnClickListener, ReviewListAdapter.ReviewActionListener {

    /**
     * Authenticated API created in onCreate; every load, vote and delete request goes through it.
     */
    private ApiService service;
    private int userId;
    private int titleId;
    /**
     * The same list object is handed to the adapter, so changing it and then calling a notify
     * method is what updates the screen; it outlives the view, so a recreated view shows what was
     * already loaded.
     */
    private List<Review> reviews;
    /**
     * Only the list load is kept, so onDestroy can cancel it; vote and delete calls are not
     * stored.
     */
    private Call<ReviewList> reviewsCall;
    private ReviewListAdapter adapter;
    /**
     * Guards against a second load when the view is recreated: the callback appends to the kept
     * list, so loading again would show every review twice.
     */
    private boolean loaded = false;
    /**
     * Rating passed to newInstance; it is copied into a review built locally after a successful
     * add.
     */
    private int rating = 0;
    private FloatingActionButton addButton;
    private FloatingActionButton editButton;
    RecyclerView reviewsList;

    public ReviewsFragment() {
    }

    /**
     * Title mode: userId is never set here and stays 0.
     */
    public static ReviewsFragment newInstance(int titleId, int rating) {
        Bundle args = new Bundle();
        args.putInt("titles.id", titleId);
        args.putInt("extra.rating", rating);
        ReviewsFragment fragment = new ReviewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * User mode: titleId stays 0, which also turns off the add/edit buttons logic in
     * updateFabVisibility.
     */
    public static ReviewsFragment forUser(int userId) {
        Bundle args = new Bundle();
        args.putInt("extra.user_id", userId);
        ReviewsFragment fragment = new ReviewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = ApiClient.createAuthenticatedApi(getContext());
        readArguments(getArguments());
        // Needed so onOptionsItemSelected receives the search menu item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // Stops a load that has not finished yet when the fragment is destroyed.
        if (reviewsCall != null)
            reviewsCall.cancel();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reviews, container, false);
        reviewsList = (RecyclerView) v.findViewById(R.id.reviewsRecyclerView);
        reviewsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Must run before loadReviews, whose callback writes into reviews and notifies adapter.
        setupAdapter();

        editButton = ((FloatingActionButton) v.findViewById(R.id.fabEditReview));
        editButton.setOnClickListener(this);
        addButton = ((FloatingActionButton) v.findViewById(R.id.fabAddReview));
        addButton.setOnClickListener(this);
        if (!loaded) {
            loadReviews();
            loaded = true;
        }
        return v;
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of onEdit: the extras mirror what onEdit sent, and position points at the row to
        // update in place; an id of 0 means no review came back, so nothing is changed.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            String body = data.getStringExtra("extra.body");
            String title = data.getStringExtra("extra.title");
            boolean spoilers = data.getBooleanExtra("extra.type", false);
            int id = data.getIntExtra("extra.id", 0);
            int position = data.getIntExtra("extra.position", 0);
            if (id == 0) return;
            reviews.get(position).setBody(body);
            reviews.get(position).setTitle(title);
            reviews.get(position).setSpoilers(spoilers);
            adapter.notifyItemChanged(position);
        }
        // Result of the add button: a Review is built locally from the returned fields, with the
        // current time in seconds, the stored user as author and the rating argument, so no reload
        // is needed.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            String body = data.getStringExtra("extra.body");
            String title = data.getStringExtra("extra.title");
            boolean spoilers = data.getBooleanExtra("extra.type", false);
            String slug = data.getStringExtra("extra.slug");
            int id = data.getIntExtra("extra.id", 0);
            if (id == 0) return;
            Review newReview = new Review(id, title, body, spoilers,
                    (int) (System.currentTimeMillis() / 1000),
                    new Author(AuthUtils.getUserId(getContext()), AuthUtils.getUserName(getContext()), AuthUtils.getAvatar(getContext())),
                    rating, slug);
            reviews.add(newReview);
            int count = reviews.size();
            // The first review into an empty list gets a full refresh; otherwise, e.g. with 3
            // reviews, count is 4 and row 3 is inserted and scrolled to.
            if (count == 1) adapter.notifyDataSetChanged();
            else {
                adapter.notifyItemInserted(count - 1);
                reviewsList.smoothScrollToPosition(count - 1);
            }
            // The new review belongs to the user, so the buttons switch to "edit".
            updateFabVisibility();
        }
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so the id of the mode not in use stays 0; each
     * key is read in its own try so one failure leaves the others as read.
     */
    private void readArguments(Bundle args) {
        // With no arguments all three fields keep their defaults of 0.
        if (args == null) return;
        try {
            userId = args.getInt("extra.user_id");
        } catch (RuntimeException e) {
        }
        try {
            titleId = args.getInt("titles.id");
        } catch (RuntimeException e) {
        }
        try {
            rating = args.getInt("extra.rating");
        } catch (RuntimeException e) {
        }
    }

    private void setupAdapter() {
        // An existing list is kept so a recreated view reuses the reviews already loaded with a
        // new adapter.
        if (reviews == null) reviews = new ArrayList<>();
        adapter = new ReviewListAdapter(reviews, this, getContext());
        // Stable ids let RecyclerView match rows by item id rather than by position across notify
        // calls.
        adapter.setHasStableIds(true);
        reviewsList.setAdapter(adapter);
    }

    private void loadReviews() {
        reviewsCall = service.getReviews(userId, titleId);
        reviewsCall.enqueue(new Callback<ReviewList>() {
            @Override
            public void onResponse(Call<ReviewList> call, Response<ReviewList> response) {
                if (!response.isSuccessful()) {
                    ErrorHandler.showHttpError(getContext(), response.code());
                    return;
                }
                // Appends rather than replaces, which is why loaded must keep this to one run; a
                // successful response is expected to carry a body.
                reviews.addAll(response.body().getReviews());
                adapter.notifyDataSetChanged();
                // Button state depends on whether the loaded list has the user's review.
                updateFabVisibility();
            }

            @Override
            public void onFailure(Call<ReviewList> call, Throwable t) {
                ErrorHandler.showInternetError(getContext());
            }
        });
    }

    private void updateFabVisibility() {
        // In user mode (titleId 0) the buttons are left as the layout sets them.
        if (titleId == 0) return;
        if (findUserReviewIndex(getContext()) != -1) {
            addButton.hide();
            editButton.show();
        } else {
            addButton.show();
            editButton.hide();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabAddReview:
                if (!AuthUtils.isLoggedIn(getContext())) AuthUtils.openLogin(getContext());
                else {
                    Intent intentToStart = new Intent(getContext(), EditReviewActivity.class);
                    intentToStart.putExtra("titles.id", titleId);
                    // Request code 4 is handled in onActivityResult, which adds the returned
                    // review.
                    startActivityForResult(intentToStart, 4);
                }
                break;
            case R.id.fabEditReview:
                if (!AuthUtils.isLoggedIn(getContext())) AuthUtils.openLogin(getContext());
                else onEdit(findUserReviewIndex(getContext()));
                break;
        }

    }

    /**
     * Linear scan for the first review whose author id equals the logged-in user's id; -1 when
     * logged out, the list is empty or nothing matches. E.g. user 7 with authors [3, 7, 7] gives
     * 1.
     */
    private int findUserReviewIndex(Context context) {
        if (!AuthUtils.isLoggedIn(context)) return -1;
        if (reviews == null || reviews.isEmpty()) return -1;
        int userId = AuthUtils.getUserId(context);
        int index = 0;
        for (Review r : reviews) {
            if (r.getUser().getId() == userId) return index;
            index++;
        }
        return -1;
    }

    @Override
    public void onThumbUp(int position, View buttonView) {
        // +1 is a like and -1 a dislike; the value is sent to the server as is.
        castReviewVote(position, 1, buttonView);
    }

    @Override
    public void onThumbDown(int position, View buttonView) {
        castReviewVote(position, -1, buttonView);
    }

    @Override
    public void onThumbUpRemoved(int position, View buttonView) {
        removeReviewVote(position, 1, buttonView);
    }

    @Override
    public void onThumbDownRemoved(int position, View buttonView) {
        removeReviewVote(position, -1, buttonView);
    }

    /**
     * Needs login; the row's review id is read at call time, and on success the server's vote
     * state and counts replace the local ones before the row is redrawn.
     */
    private void castReviewVote(final int position, int value, final View buttonView) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }
        int reviewId = reviews.get(position).getId();
        // Disabled until a response arrives so repeated taps cannot send more requests.
        buttonView.setEnabled(false);
        service.voteReview(reviewId, value).enqueue(new Callback<VoteCounts>() {
            @Override
            public void onResponse(Call<VoteCounts> call, Response<VoteCounts> response) {
                // Re-enabled on every outcome, success, HTTP error or failure, so the button is
                // not left stuck.
                buttonView.setEnabled(true);
                if (!response.isSuccessful()) {
                    ErrorHandler.showHttpError(getContext(), response.code());
                    return;
                }
                reviews.get(position).setMyVote(response.body().getMyVote());
                reviews.get(position).setLikes(response.body().getLikes());
                reviews.get(position).setDislikes(response.body().getDislikes());
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onFailure(Call<VoteCounts> call, Throwable t) {
                buttonView.setEnabled(true);
                ErrorHandler.showInternetError(getContext());
            }
        });

    }

    /**
     * Same flow as castReviewVote but calls the unvote endpoint; the server again returns the full
     * vote state.
     */
    private void removeReviewVote(final int position, int value, final View buttonView) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }
        int reviewId = reviews.get(position).getId();
        buttonView.setEnabled(false);
        service.unvoteReview(reviewId, value).enqueue(new Callback<VoteCounts>() {
            @Override
            public void onResponse(Call<VoteCounts> call, Response<VoteCounts> response) {
                buttonView.setEnabled(true);
                if (!response.isSuccessful()) {
                    ErrorHandler.showHttpError(getContext(), response.code());
                    return;
                }
                reviews.get(position).setMyVote(response.body().getMyVote());
                reviews.get(position).setLikes(response.body().getLikes());
                reviews.get(position).setDislikes(response.body().getDislikes());
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onFailure(Call<VoteCounts> call, Throwable t) {
                buttonView.setEnabled(true);
                ErrorHandler.showInternetError(getContext());
            }
        });
    }

    @Override
    public void onEdit(int position) {
        Review rev = reviews.get(position);
        Intent intent = new Intent(getContext(), EditReviewActivity.class);
        intent.putExtra("extra.body", rev.getBody());
        intent.putExtra("extra.title", rev.getTitle());
        intent.putExtra("extra.type", rev.isSpoilers());
        intent.putExtra("titles.id", 0);
        intent.putExtra("extra.id", rev.getId());
        intent.putExtra("extra.position", position);
        startActivityForResult(intent, 5);
    }

    @Override
    public void onDelete(final int position) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }
        // The id, not the position, is kept for the response, because the list can change while
        // the dialog and request are pending.
        final int reviewId = reviews.get(position).getId();
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.review_delete_confirm))
                .setPositiveButton(getString(R.string.delete_review), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        service.deleteReview(reviewId).enqueue(new Callback<SlugRef>() {
                            @Override
                            public void onResponse(Call<SlugRef> call, Response<SlugRef> response) {
                                if (!response.isSuccessful()) {
                                    ErrorHandler.showHttpError(getContext(), response.code());
                                    return;
                                }
                                // Removed locally only after the server accepts the delete; one
                                // item is removed at that position.
                                // Found again by its id, as another delete may have finished first.
                                int position = -1;
                                for (int i = 0; i < reviews.size(); i++) if (reviews.get(i).getId() == reviewId) position = i;
                                // -1 means the review is already gone, so nothing is removed.
                                if (position < 0) return;
                                reviews.remove(position);
                                adapter.notifyItemRangeRemoved(position, 1);
                                // Deleting the user's own review switches the buttons back to
                                // "add".
                                updateFabVisibility();
                            }

                            @Override
                            public void onFailure(Call<SlugRef> call, Throwable t) {
                                ErrorHandler.showInternetError(getContext());
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }
}
