/*
 * Shows a paged list of posts in one of three row styles chosen by setViewType, with a loading row
 * at the end. getItemViewType gives every row but the last the current style, and
 * onCreateViewHolder inflates the matching layout. bindItem then fills the title, the
 * date-and-comments line, the source host, the image and the vote counts, depending on the
 * holder's class. Each row holder turns vote, "more" and row clicks into PostActionListener calls
 * or a share/open popup. The selected state set while binding decides whether a vote click adds a
 * vote or removes it.
 */
package ua.com.valvilix.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ua.com.valvilix.R;
import ua.com.valvilix.model.Post;
import ua.com.valvilix.util.Formatter;
import ua.com.valvilix.util.ImageUrls;
import ua.com.valvilix.util.Navigator;
import ua.com.valvilix.widgets.PostThumbnail;

public class PostListAdapter extends PagedAdapter<Post> {

    /**
     * Receives every vote and plain row click from the holders; share and open from the popup are
     * handled here and never reach it.
     */
    final private PostActionListener listener;
    /**
     * Computed once in the constructor. bindItem only checks it for null, as the switch for
     * loading images; the size string itself is not used in the image path.
     */
    private final String posterSize;
    private Context context;
    /**
     * Row style code: 3 is title with image (the default), 4 is title only and 5 is card. Any
     * other value makes onCreateViewHolder throw.
     */
    private int viewType = 3;

    public PostListAdapter(Context context, PostActionListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        posterSize = ImageUrls.getPosterSize(this.context,
                1);
    }

    /**
     * Empties the item list inherited from PagedAdapter, then asks for a full rebind so no stale
     * rows stay on screen.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        Post post = items.get(position);
        if (holder instanceof PostTitleOnlyViewHolder) {
            final PostTitleOnlyViewHolder postTitleOnlyViewHolder =
                    ((PostTitleOnlyViewHolder) holder);
            postTitleOnlyViewHolder.titleView.setText(post.getTitle());
            // The subtitle joins the relative creation time with a plural phrase built from the
            // comment count. getQuantityString picks the plural form from the count and also
            // formats that count into it.
            postTitleOnlyViewHolder.dateView.setText(
                    String.format(context.getString(R.string.post_subtitle),
                            Formatter.formatRelativeTime(post.getCreatedAt()),
                            context.getResources().getQuantityString(
                                    R.plurals.comments, post.getCommentsCount(),
                                    post.getCommentsCount())));
            // type 2 posts show the host of their source link
            if (post.getType() != 2) {
                postTitleOnlyViewHolder.sourceView.setVisibility(View.GONE);
            } else {
                postTitleOnlyViewHolder.sourceView.setText(
                        Uri.parse(post.getSource()).getHost());
                postTitleOnlyViewHolder.sourceView.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof PostImageViewHolder) {
            final PostImageViewHolder postImageViewHolder =
                    ((PostImageViewHolder) holder);
            postImageViewHolder.titleView.setText(post.getTitle());
            postImageViewHolder.dateView.setText(
                    String.format(context.getString(R.string.post_subtitle),
                            Formatter.formatRelativeTime(post.getCreatedAt()),
                            context.getResources().getQuantityString(
                                    R.plurals.comments, post.getCommentsCount(),
                                    post.getCommentsCount())));
            // The image loads only when posterSize is non-null. The path is a fixed prefix plus
            // getImage(), and Picasso fills the view asynchronously.
            if (posterSize != null) {
                String path = "https://img.filmhub.example/posts/small/"
                        + post.getImage();
                com.squareup.picasso.Picasso.with(context)
                        .load(path)
                        .into(postImageViewHolder.imageView);
            }
            if (post.getType() != 2) {
                postImageViewHolder.sourceView.setVisibility(View.GONE);
            } else {
                postImageViewHolder.sourceView.setText(
                        Uri.parse(post.getSource()).getHost());
                postImageViewHolder.sourceView.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof PostThumbnailViewHolder) {
            final PostThumbnailViewHolder postViewHolder =
                    ((PostThumbnailViewHolder) holder);
            postViewHolder.titleView.setText(post.getTitle());
            // The same type-2 source rule as the other branches, with the test written the other
            // way round.
            if (post.getType() == 2) {
                postViewHolder.sourceView.setText(
                        Uri.parse(post.getSource()).getHost());
                postViewHolder.sourceView.setVisibility(View.VISIBLE);
            } else {
                postViewHolder.sourceView.setVisibility(View.GONE);
            }
            postViewHolder.dateView.setText(
                    String.format(context.getString(R.string.post_subtitle),
                            Formatter.formatRelativeTime(post.getCreatedAt()),
                            context.getResources().getQuantityString(
                                    R.plurals.comments, post.getCommentsCount(),
                                    post.getCommentsCount())));
            if (posterSize != null) {
                String path = "https://img.filmhub.example/posts/small/"
                        + post.getImage();
                com.squareup.picasso.Picasso.with(context)
                        .load(path)
                        .into(postViewHolder.thumbnailView);
            }

        }
        // All three row holders extend PostViewHolder, so this cast and the vote binding run for
        // every row that reaches this point.
        PostViewHolder postViewHolder = (PostViewHolder) holder;
        postViewHolder.thumbUpView.setText(
                Formatter.formatCount(post.getLikes()));
        postViewHolder.thumbDownView.setText(
                Formatter.formatCount(post.getDislikes()));
        // Each branch sets both views explicitly because a recycled holder keeps the selection
        // from the post it showed before. This selection is what PostViewHolder.onClick reads to
        // choose between adding and removing a vote.
        if (post.getMyVote() == 1) {
            postViewHolder.thumbUpView.setSelected(true);
            postViewHolder.thumbDownView.setSelected(false);
        } else if (post.getMyVote() == -1) {
            postViewHolder.thumbUpView.setSelected(false);
            postViewHolder.thumbDownView.setSelected(true);
        } else {
            postViewHolder.thumbUpView.setSelected(false);
            postViewHolder.thumbDownView.setSelected(false);
        }

    }

    @Override
    public long getItemIdAt(int position) {
        return items.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 rows, positions 0 to 3 get viewType and position 4 gets TYPE_FOOTER. With a
        // single row, position 0 keeps viewType, so the first row is never the loader.
        if (position == 0 || position != getItemCount() - 1) return viewType;
        // the last row holds the loader
        return TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The codes match the viewType field: 4 gives title only, 3 gives title with image, 5
        // gives card, and TYPE_FOOTER gives the loader row.
        switch (viewType) {
            case 4: // title only
                View viewTo = inflater.inflate(R.layout.post_list_item_title_only,
                        parent, false);
                return new PostTitleOnlyViewHolder(viewTo);
            case 3: // title with image
                View vi = inflater.inflate(R.layout.post_list_item,
                        parent, false);
                return new PostImageViewHolder(vi);
            case TYPE_FOOTER: // loader
                return new LoaderHolder(inflater.inflate(
                        R.layout.loader_item_layout, parent, false));
            case 5: // card
                View view = inflater.inflate(R.layout.post_list_item_card,
                        parent, false);
                return new PostThumbnailViewHolder(view);
        }
        // Reached for any code without a case, for example a value passed to setViewType other
        // than 3, 4 or 5.
        throw new IllegalArgumentException("Invalid ViewType: " + viewType);
    }

    /**
     * The adapter is not notified here, so rows already laid out keep their style until a change
     * is signalled.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Every position passed in comes from getAdapterPosition in PostViewHolder; anchor is the
     * clicked view.
     */
    public interface PostActionListener {
        void onThumbUp(int position, View anchor);

        void onThumbUpRemoved(int position, View anchor);

        void onThumbDown(int position, View anchor);

        void onThumbDownRemoved(int position, View anchor);

        void onItemClick(int position);
    }

    /**
     * position is captured in the listener, so the chosen action reads the post at that index when
     * the menu item is clicked.
     */
    private void showPopupMenu(final int position, View anchor) {
        PopupMenu popup =
                new PopupMenu(context, anchor);
        popup.getMenuInflater().inflate(R.menu.popup_resource, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.share:
                        Navigator.share(items.get(position).getPostUrl(),
                                context);
                        return true;
                    case R.id.open:
                        Navigator.openUrl(items.get(position).getPostUrl(),
                                context);
                        return true;
                }
                // Items without a case also return true, so every menu click counts as handled.
                return true;
            }
        });
        popup.show();
    }

    /**
     * Base holder for all three post layouts: it looks up the shared vote, more and source views
     * and routes their clicks.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        final TextView thumbUpView;
        final TextView thumbDownView;
        final ImageView moreButton;
        final TextView sourceView;

        PostViewHolder(View itemView) {
            super(itemView);
            thumbUpView = (TextView) itemView.findViewById(R.id.thumb_up);
            thumbUpView.setOnClickListener(this);
            thumbDownView = (TextView) itemView.findViewById(R.id.thumb_down);
            thumbDownView.setOnClickListener(this);
            // The whole row is a click target as well; such clicks fall to the default case in
            // onClick.
            itemView.setOnClickListener(this);
            moreButton = (ImageView) itemView.findViewById(R.id.more);
            // Found once here, while bindItem sets its text and visibility for each post type.
            sourceView = (TextView) itemView.findViewById(R.id.source);
            moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            switch (v.getId()) {
                case R.id.thumb_up:
                    // A selected thumb means the user already voted that way, so this click
                    // reports a removal instead of a new vote.
                    if (v.isSelected()) {
                        listener.onThumbUpRemoved(position, v);
                    } else {
                        listener.onThumbUp(position, v);
                    }

                    break;
                case R.id.thumb_down:
                    if (v.isSelected()) {
                        listener.onThumbDownRemoved(position, v);
                    } else {
                        listener.onThumbDown(position, v);
                    }
                    break;
                case R.id.more:
                    showPopupMenu(position, v);
                    break;
                // Any other view id, in practice the row itself, opens the item.
                default:
                    listener.onItemClick(position);
                    break;
            }
        }
    }

    /**
     * Card layout (type 5), whose image is a PostThumbnail widget instead of a plain ImageView.
     */
    public class PostThumbnailViewHolder extends PostViewHolder {
        TextView titleView;
        TextView dateView;
        PostThumbnail thumbnailView;

        PostThumbnailViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            dateView = (TextView) itemView.findViewById(R.id.date);
            thumbnailView = (PostThumbnail) itemView.findViewById(R.id.image);
        }
    }

    /**
     * Title-only layout (type 4): no image view is looked up.
     */
    public class PostTitleOnlyViewHolder extends PostViewHolder {
        TextView titleView;
        TextView dateView;

        PostTitleOnlyViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            dateView = (TextView) itemView.findViewById(R.id.date);
        }
    }

    /**
     * Title-with-image layout (type 3), the default style.
     */
    public class PostImageViewHolder extends PostViewHolder {
        TextView titleView;
        TextView dateView;
        ImageView imageView;

        PostImageViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            dateView = (TextView) itemView.findViewById(R.id.date);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
