/*
 * Shows the comments of one object, chosen by numeric id or by slug plus a type, or all comments
 * of one user, and lets a logged-in user post, reply, vote, unvote, edit and delete them. The
 * factory methods put keys into the arguments. onCreate reads them and builds the authenticated
 * API service, and onCreateView binds the views, attaches an adapter over the shared comments list
 * and starts the single load. Each server change is sent first; only on success is the matching
 * entry in comments changed in place and the adapter notified. The comments list and the loaded
 * flag live on the fragment rather than the view, so a recreated view reuses the same data.
 */
package ua.com.valvilix.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.com.valvilix.R;
import ua.com.valvilix.adapters.CommentAdapter;
import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.api.ApiService;
import ua.com.valvilix.model.Author;
import ua.com.valvilix.model.Comment;
import ua.com.valvilix.model.CommentList;
import ua.com.valvilix.model.SlugRef;
import ua.com.valvilix.model.VoteCounts;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.ErrorHandler;
import ua.com.valvilix.util.Navigator;

public class CommentsFragment
    extends android.support.v4.app.Fragment
    implements View.OnClickListener,
        CommentAdapter.CommentActionListener
{

    private TextView replyToLabel;
    private TextView replyToText;
    private ImageView replyToRemove;
    private ImageButton addButton;
    private Button loginButton;
    private EditText commentInput;
    /**
     * Set to true as soon as a load is started, not when it finishes. A view recreated while the
     * request is still running therefore does not start a second one; both failure paths reset it.
     */
    private boolean loaded = false;
    RecyclerView recyclerView;
    /**
     * The adapter holds this same list by reference, so every add, remove or field change here
     * must be followed by an adapter notify call. It is created lazily in setupAdapter and kept
     * across view recreation.
     */
    private List<Comment> comments;
    private CommentAdapter adapter;
    /**
     * objectId, type, userId and slug are filled from the arguments; a key the factory did not set
     * leaves 0 or null. A non-zero userId means user mode, where the reply action and the post
     * form are off.
     */
    private int objectId;
    private int type;
    private int userId;
    private String slug;
    private ApiService commentService;
    /**
     * Set only when the host is CommentsActivity. Deleting the comment at position 0 then finishes
     * the host.
     */
    private boolean fromThread = false;
    /**
     * Id of the comment being answered, or 0 for a top-level post; it is sent with every
     * addComment request.
     */
    private int replyToId;
    /**
     * Level of the comment being answered. The new comment is appended with level replyDepth + 1,
     * so a top-level post gets level 1 and a reply to a level-2 comment gets level 3.
     */
    private int replyDepth;
    /**
     * Kept so onDestroy can cancel the list request while it is still pending.
     */
    private Call<CommentList> commentsCall;

    /**
     * Object mode by numeric id; slug stays null and userId stays 0, so the post form can appear.
     */
    public static CommentsFragment newInstance(int objectId, int type)
    {
        Bundle args = new Bundle();
        args.putInt("extra.id", objectId);
        args.putInt("extra.type", type);
        CommentsFragment fragment = new CommentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Object mode by slug; objectId reads back as 0, and loadComments sends both values.
     */
    public static CommentsFragment newInstanceBySlug(String slug, int type)
    {
        Bundle args = new Bundle();
        args.putString("extra.slug", slug);
        args.putInt("extra.type", type);
        CommentsFragment fragment = new CommentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without a login it opens the login screen and sends nothing. Otherwise the tapped view is
     * disabled until the response, so repeated taps cannot queue more votes. On success the
     * server's myVote, likes and dislikes replace the local values for that position and only that
     * row is redrawn. The view is re-enabled on success, HTTP error and network failure alike.
     */
    private void voteComment(final int position, int vote, final View view)
    {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }
        int commentId = comments.get(position).getCommentId();
        view.setEnabled(false);
        commentService.voteComment(commentId, vote).enqueue(new Callback<VoteCounts>() {
            @Override
            public void onResponse(Call<VoteCounts> call, Response<VoteCounts> response)
            {
                view.setEnabled(true);
                if (!response.isSuccessful()) {
                    ErrorHandler.showHttpError(getContext(), response.code());
                    return;
                }
                comments.get(position).setMyVote(response.body().getMyVote());
                comments.get(position).setLikes(response.body().getLikes());
                comments.get(position).setDislikes(response.body().getDislikes());
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onFailure(Call<VoteCounts> call, Throwable t)
            {
                view.setEnabled(true);
                ErrorHandler.showInternetError(getContext());
            }
        });
    }

    /**
     * Up-votes send 1 and down-votes send -1; the cancel handlers send the same values.
     */
    @Override
    public void onThumbUp(int position, View view) {
        voteComment(position, 1, view);
    }

    @Override
    public void onThumbDown(int position, View view) {
        voteComment(position, -1, view);
    }

    /**
     * Builds the new comment locally instead of reloading. The author is the stored current user's
     * id, name and avatar, and the time is epoch seconds: milliseconds divided by 1000 and cast to
     * int. When the list was empty, the whole data set is refreshed. Otherwise one insertion at
     * the last index is announced and the list scrolls there; for example, a size of 5 gives
     * notifyItemInserted(4).
     */
    private void appendComment(int commentId, String body, String slug, int level) {
        Comment comment = new Comment(
                commentId,
                body,
                new Author(
                        AuthUtils.getUserId(getContext()),
                        AuthUtils.getUserName(getContext()),
                        AuthUtils.getAvatar(getContext())
                ),
                0,
                0,
                0,
                (int)(System.currentTimeMillis() / 1000L),
                slug,
                level
        );
        comments.add(comment);
        int commentCount = comments.size();
        if (commentCount == 1) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemInserted(commentCount - 1);
            recyclerView.smoothScrollToPosition(commentCount - 1);
        }
    }

    /**
     * onClick disables addButton before calling this, so every early return re-enables it. Input
     * that is empty after trimming, such as only spaces, shows a required-field error on the
     * input.
     */
    private void postComment(final EditText input) {
        final String body = input.getText().toString().trim();
        if (TextUtils.isEmpty(body)) {
            input.setError(getString(R.string.error_field_required));
            addButton.setEnabled(true);
            return;
        }
        if (!AuthUtils.isLoggedIn(getContext())) {
            addButton.setEnabled(true);
            return;
        }
        // The API groups comments by the kind of object they belong to
        String objectType = "posts";
        // Any other type, including 0 from forUser, falls back to posts.
        if (type == 3) {
            objectType = "lists";
        } else if (type == 5) {
            objectType = "threads";
        }
        // The request is asynchronous, and addButton stays disabled until one of the callbacks
        // runs.
        commentService.addComment(objectType, objectId, body, replyToId)
                .enqueue(new Callback<SlugRef>() {
                    @Override
                    public void onResponse(Call<SlugRef> call, Response<SlugRef> response)
                    {
                        addButton.setEnabled(true);
                        if (!response.isSuccessful()) {
                            ErrorHandler.showHttpError(getContext(), response.code());
                            return;
                        }
                        // The screen may be gone by now; the server holds the comment all the same.
                        if (getContext() == null) return;
                        int commentId = response.body().getId();
                        String slug = response.body().getSlug();
                        // A reply is added at the end of the list, not under its parent.
                        appendComment(commentId, body, slug, replyDepth + 1);
                        input.setText("");
                        input.clearFocus();
                        // Resetting the reply target makes the next post top-level again.
                        clearReplyTarget();
                        ErrorHandler.showToast(getContext(), CommentsFragment.this.getString(R.string.comment_added));
                    }

                    @Override
                    public void onFailure(Call<SlugRef> call, Throwable t)
                    {
                        addButton.setEnabled(true);
                        ErrorHandler.showInternetError(getContext());
                    }
        });
    }

    /**
     * Adds to comments rather than replacing them, so it must run only while loaded is false.
     * objectId, type, userId and slug are always sent together; whichever values the factory did
     * not set go out as 0 or null.
     */
    private void loadComments()
    {
        commentsCall = commentService.getComments(objectId, type, userId, slug);
        commentsCall.enqueue(new Callback<CommentList>()
        {
            @Override
            public void onResponse(Call<CommentList> call, Response<CommentList> response)
            {
                if (!response.isSuccessful()) {
                    // A failed load clears the flag, so the next view creation tries again.
                    loaded = false;
                    ErrorHandler.showHttpError(getContext(), response.code());
                    return;
                }
                comments.addAll(response.body().getComments());
                adapter.notifyDataSetChanged();
                // The post form or login button is shown only after a successful load.
                updateFormVisibility();
            }

            @Override
            public void onFailure(Call<CommentList> call, Throwable t)
            {
                loaded = false;
                ErrorHandler.showInternetError(getContext());
            }
        });
    }

    /**
     * Mirrors voteComment but withdraws the vote; it has the same login check, view disabling and
     * count update from the response.
     */
    private void unvoteComment(final int position, int vote, final View view)
    {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }
        int commentId = comments.get(position).getCommentId();
        view.setEnabled(false);
        commentService.unvoteComment(commentId, vote).enqueue(new Callback<VoteCounts>() {
            @Override
            public void onResponse(Call<VoteCounts> call, Response<VoteCounts> response)
            {
                view.setEnabled(true);
                if (!response.isSuccessful()) {
                    ErrorHandler.showHttpError(getContext(), response.code());
                    return;
                }
                comments.get(position).setMyVote(response.body().getMyVote());
                comments.get(position).setLikes(response.body().getLikes());
                comments.get(position).setDislikes(response.body().getDislikes());
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onFailure(Call<VoteCounts> call, Throwable t)
            {
                view.setEnabled(true);
                ErrorHandler.showInternetError(getContext());
            }
        });
    }

    @Override
    public void onThumbUpCancel(int position, View view) {
        unvoteComment(position, 1, view);
    }

    @Override
    public void onThumbDownCancel(int position, View view) {
        unvoteComment(position, -1, view);
    }

    /**
     * Asks for confirmation before deleting. The comment id is captured now, so the response is
     * matched by id and not by a position that may have shifted.
     */
    @Override
    public void onDelete(final int position) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }
        final int commentId = comments.get(position).getCommentId();
        new android.support.v7.app.AlertDialog.Builder(getContext())
            .setTitle(getString(R.string.comment_delete_confirm))
            .setPositiveButton(getString(R.string.delete_comment), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    commentService.deleteComment(commentId)
                        .enqueue(new Callback<SlugRef>() {
                            @Override
                            public void onResponse(Call<SlugRef> call, Response<SlugRef> response)
                            {
                                if (!response.isSuccessful()) {
                                    ErrorHandler.showHttpError(getContext(), response.code());
                                    return;
                                }
                                // Found again by its id, as another delete may have finished first.
                                int position = -1;
                                for (int i = 0; i < comments.size(); i++) if (comments.get(i).getCommentId() == commentId) position = i;
                                if (position < 0) return;
                                comments.remove(position);
                                // A count of 1 removes exactly the one row that was found.
                                adapter.notifyItemRangeRemoved(position, 1);
                                // Removing the first row, which is the thread's opening comment
                                // when hosted by CommentsActivity, closes the host.
                                if (position == 0 && fromThread && getActivity() != null) {
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onFailure(Call<SlugRef> call, Throwable t)
                            {
                                ErrorHandler.showInternetError(getContext());
                            }
                    });
                }
            })
            .setNegativeButton(android.R.string.no, null)
            .show();
    }

    /**
     * Opens the edit screen with request code 3 and passes the position through it, so
     * onActivityResult can update the same row.
     */
    @Override
    public void onEdit(int position) {
        Comment comment = comments.get(position);
        Intent i = new Intent(getContext(), EditCommentActivity.class);
        i.putExtra("extra.body", comment.getBody());
        i.putExtra("extra.id", comment.getCommentId());
        i.putExtra("extra.position", position);
        i.putExtra("extra.username", comment.getUser().getName());
        startActivityForResult(i, 3);
    }

    /**
     * Reply works only with a login and outside user mode. It records the target's id and level,
     * shows the target's text in the reply banner and focuses the input; the next post then sends
     * that id.
     */
    @Override
    public void onReply(int position, View view) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }
        if (userId != 0) {
            return;
        }
        replyToId = comments.get(position).getCommentId();
        replyDepth = comments.get(position).getLevel();
        replyToText.setText(comments.get(position).getBody());
        replyToLabel.setVisibility(View.VISIBLE);
        replyToText.setVisibility(View.VISIBLE);
        replyToRemove.setVisibility(View.VISIBLE);
        commentInput.requestFocus();
    }

    /**
     * Returns to a top-level post and hides the three reply banner views. It runs when the remove
     * icon is tapped and after a successful post.
     */
    private void clearReplyTarget() {
        replyToId = 0;
        replyDepth = 0;
        replyToLabel.setVisibility(View.GONE);
        replyToText.setVisibility(View.GONE);
        replyToRemove.setVisibility(View.GONE);
    }

    /**
     * Views are bound again on every creation, but setupAdapter keeps the existing comments list,
     * so data loaded earlier reappears.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comments, container, false);

        replyToLabel = (TextView)view.findViewById(R.id.replyToTextLabel);
        replyToText = (TextView)view.findViewById(R.id.replyToText);
        replyToRemove = (ImageView)view.findViewById(R.id.replyToRemove);
        replyToRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                clearReplyTarget();
            }
        });

        commentInput = (EditText)view.findViewById(R.id.comment_add_body);
        addButton = (ImageButton)view.findViewById(R.id.comment_add_button);
        loginButton = (Button)view.findViewById(R.id.login);
        // Opens LoginActivity directly instead of going through onClick.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(getContext(), LoginActivity.class);
                getContext().startActivity(i);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.comment_list_recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
            LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The adapter must exist before loadComments, because its callback notifies the adapter.
        setupAdapter();
        // A recreated view gets the form back; after a failed load, loading runs again below.
        if (loaded) updateFormVisibility();
        if (!loaded) {
            loadComments();
            loaded = true;
        }

        return view;
    }

    /**
     * Acts only on request code 3 with RESULT_OK. The new body is sent to the server, and only on
     * success is it written into the comment at the returned position.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 3 || resultCode != android.app.Activity.RESULT_OK) return;

        final String body = data.getStringExtra("extra.body");
        final int commentId = data.getIntExtra("extra.id", 0);
        final int position = data.getIntExtra("extra.position", 0);
        // A result without an id reads as 0 and stops here.
        if (commentId == 0) return;

        commentService.updateComment(commentId, body).enqueue(new Callback<SlugRef>()
        {
            @Override
            public void onResponse(Call<SlugRef> call, Response<SlugRef> response)
            {
                if (!response.isSuccessful()) {
                    ErrorHandler.showHttpError(getContext(), response.code());
                    return;
                }
                comments.get(position).setBody(body);
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onFailure(Call<SlugRef> call, Throwable t)
            {
                ErrorHandler.showInternetError(getContext());
            }
        });
    }

    @Override
    public void onDestroy()
    {
        // Only the list request is tracked; pending vote, post, edit and delete calls are not
        // cancelled here.
        if (commentsCall != null) {
            commentsCall.cancel();
        }
        super.onDestroy();

    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Host detection happens at attach time, before onCreate and before any delete.
        if (context instanceof CommentsActivity) {
            fromThread = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The context is available here because onAttach has already run. The service and
        // arguments must be ready before onCreateView starts the load.
        commentService = ApiClient.createAuthenticatedApi(getContext());
        readArguments(getArguments());
        // Needed so onOptionsItemSelected receives the search item.
        setHasOptionsMenu(true);
    }

    private void readArguments(Bundle args)
    {
        // Null arguments leave every field at 0 or null. Each key is read on its own, so one
        // failing read does not block the others.
        if (args != null) {
            try {
                objectId = args.getInt("extra.id");
            } catch (RuntimeException e) {
            }
            try {
                type = args.getInt("extra.type");
            } catch (RuntimeException e) {
            }
            try {
                userId = args.getInt("extra.user_id");
            } catch (RuntimeException e) {
            }
            try {
                slug = args.getString("extra.slug");
            } catch (RuntimeException e) {
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item opens the search screen; every other item goes to the superclass.
        if (item.getItemId() == R.id.search_action) {
            Navigator.openSearch(getContext(), 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * User mode: only extra.user_id is set, so the form and the login button stay hidden and
     * onReply returns early. The adapter also receives this id.
     */
    public static CommentsFragment forUser(int userId)
    {
        Bundle args = new Bundle();
        args.putInt("extra.user_id", userId);
        CommentsFragment fragment = new CommentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.login) {
            ErrorHandler.showToast(getContext(), getString(R.string.login_to_comment));
        } else if (view.getId() == R.id.comment_add_button) {
            // The button is disabled before posting, so a second tap cannot post twice while the
            // request runs; postComment and its callbacks re-enable it.
            addButton.setEnabled(false);
            postComment(commentInput);
        }
    }

    /**
     * A logged-in user outside user mode gets the input and the add button, and the click listener
     * is wired only here. Anyone else gets the login button. User mode then hides the login button
     * again, so it shows neither control.
     */
    private void updateFormVisibility() {
        if (AuthUtils.isLoggedIn(getContext()) && userId == 0) {
            commentInput.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(this);
        } else {
            loginButton.setVisibility(View.VISIBLE);
        }
        if (userId != 0) {
            loginButton.setVisibility(View.GONE);
        }
    }

    /**
     * The list is created only once, and each new view gets a new adapter over that same list.
     * Stable ids let the RecyclerView track rows by item id across notify calls.
     */
    private void setupAdapter() {
        if (comments == null) {
            comments = new ArrayList<>();
        }

        adapter = new CommentAdapter(getContext(), comments, CommentsFragment.this, userId);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
    }

}
