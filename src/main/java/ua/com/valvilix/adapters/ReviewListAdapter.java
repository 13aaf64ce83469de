/*
 * Binds a list of reviews to a single layout showing body, author and time, like ratio, optional
 * rating, spoiler flag and vote thumbs. Thumb clicks become add or remove calls on
 * ReviewActionListener, chosen by the selection state that onBindViewHolder sets from the user's
 * vote. The "more" button opens a popup whose menu depends on whether the current user wrote the
 * review: edit and delete go back to the listener, while share and open go through Navigator.
 */
package ua.com.valvilix.adapters;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import ua.com.valvilix.R;
import ua.com.valvilix.model.Review;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.Formatter;
import ua.com.valvilix.util.Navigator;

public class ReviewListAdapter extends
        RecyclerView.Adapter<ReviewListAdapter.ReviewViewHolder> {

    /**
     * Must not be null: getItemCount and every bind read it directly.
     */
    private List<Review> reviews;
    private ReviewActionListener actionListener;
    private Context context;

    public ReviewListAdapter(List<Review> reviews, ReviewActionListener
            actionListener, Context context) {
        this.reviews = reviews;
        this.actionListener = actionListener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    @Override
    public long getItemId(int position) {
        // The review's own id, so it follows the review when rows are removed.
        return reviews.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are reused only at the same position even
        // though every row uses one layout.
        return position;
    }

    @Override
    public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.review, parent, false);
        return new ReviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ReviewViewHolder holder, int position) {
        Review review = reviews.get(position);
        holder.contentView.setText(review.getBody());
        holder.authorDateView.setText(String.format(context.getString(R.string
                        .comment_subtitle), review.getUser().getName(),
                Formatter.formatRelativeTime(review.getCreatedAt())));
        // The like line is formatted with the likes and with likes plus dislikes as the total. For
        // example, 7 likes and 3 dislikes pass 7 and 10.
        holder.likesView.setText(String.format(Locale.getDefault(), context
                        .getString(R.string.review_like_text),
                review.getLikes(), review.getLikes() + review.getDislikes()));
        // A rating of 0 means no rating: the rating views are hidden and the title is shown
        // without padding.
        if (review.getRating() == 0) {
            holder.ratingView.setVisibility(View.GONE);
            holder.ratingSuffixView.setVisibility(View.GONE);
            holder.titleView.setText(review.getTitle());
        } else {
            holder.ratingView.setVisibility(View.VISIBLE);
            holder.ratingSuffixView.setVisibility(View.VISIBLE);
            holder.ratingView.setText(String.valueOf(review.getRating()));
            // The title is prefixed with spaces, twelve normally and fourteen for 10, the only
            // rating here written with two digits.
            String titlePadding;
            if (review.getRating() == 10) {
                titlePadding = "            " + "  ";
            } else {
                titlePadding = "            ";
            }
            holder.titleView.setText(titlePadding + review.getTitle());
        }
        holder.thumbUpView.setText(String.valueOf(review.getLikes()));
        holder.thumbDownView.setText(String.valueOf(review.getDislikes()));
        // Both thumbs are set in every branch so a recycled holder does not keep the previous
        // review's vote. onClick reads this state to pick the add or the remove callback.
        if (review.getMyVote() == 1) {
            holder.thumbUpView.setSelected(true);
            holder.thumbDownView.setSelected(false);
        } else if (review.getMyVote() == -1) {
            holder.thumbUpView.setSelected(false);
            holder.thumbDownView.setSelected(true);
        } else {
            holder.thumbUpView.setSelected(false);
            holder.thumbDownView.setSelected(false);
        }

        // Visibility is set both ways for the same reason: recycled holders would otherwise keep
        // the last review's setting.
        if (review.isSpoilers()) {
            holder.spoilersView.setVisibility(View.VISIBLE);
        } else {
            holder.spoilersView.setVisibility(View.GONE);
        }

    }

    private void showPopupMenu(final int position, View anchor) {
        int menuId;
        // Author's own reviews get the popup_resource_user menu; others get popup_resource.
        if (AuthUtils.getUserId(context) == reviews.get(position)
                .getUser().getId()) {
            menuId = R.menu.popup_resource_user;
        } else {
            menuId = R.menu.popup_resource;
        }
        PopupMenu popup =
                new PopupMenu(context, anchor);
        popup.getMenuInflater().inflate(menuId, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only ids present in the inflated menu can arrive here, so edit and delete arrive
                // only from the user menu if popup_resource lacks them.
                switch (menuItem.getItemId()) {
                    case R.id.edit:
                        actionListener.onEdit(position);
                        return true;
                    case R.id.delete:
                        actionListener.onDelete(position);
                        return true;
                    case R.id.share:
                        Navigator.share(
                                reviews.get(position).getReviewUrl(), context);
                        return true;
                    case R.id.open:
                        Navigator.openUrl(reviews.get(position).getReviewUrl(),
                                context);
                        return true;
                }
                // Unmatched items also return true, so every click counts as handled.
                return true;
            }
        });
        popup.show();
    }

    /**
     * Each callback receives the adapter position of the review; the thumb callbacks also receive
     * the clicked view as anchor.
     */
    public interface ReviewActionListener {
        void onEdit(int position);

        void onDelete(int position);

        void onThumbUp(int position, View anchor);

        void onThumbUpRemoved(int position, View anchor);

        void onThumbDown(int position, View anchor);

        void onThumbDownRemoved(int position, View anchor);
    }

    public class ReviewViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        final TextView contentView;
        final TextView authorDateView;
        final TextView ratingView;
        final TextView ratingSuffixView;
        final TextView titleView;
        final TextView likesView;
        final ImageView moreButton;
        final TextView spoilersView;
        final TextView thumbUpView;
        final TextView thumbDownView;

        public ReviewViewHolder(View vi) {
            super(vi);
            contentView = (TextView) vi.findViewById(R.id.review_content);
            authorDateView =
                    (TextView) vi.findViewById(R.id.review_author_date);
            ratingView = (TextView) vi.findViewById(R.id.review_rating);
            ratingSuffixView =
                    (TextView) vi.findViewById(R.id.review_rating_suffix);
            titleView = (TextView) vi.findViewById(R.id.review_title);
            likesView = (TextView) vi.findViewById(R.id.review_likes);
            moreButton = (ImageView) vi.findViewById(R.id.more);
            spoilersView = (TextView) vi.findViewById(R.id.hasSpoilers);
            thumbUpView = (TextView) vi.findViewById(R.id.thumb_up);
            thumbDownView = (TextView) vi.findViewById(R.id.thumb_down);
            // Only the thumbs and the more button take clicks; the row itself has no listener, so
            // tapping the body does nothing here.
            thumbUpView.setOnClickListener(this);
            thumbDownView.setOnClickListener(this);
            moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            switch (v.getId()) {
                case R.id.thumb_up:
                    // Selected means the user already voted this way, so the click reports
                    // removal.
                    if (v.isSelected()) {
                        actionListener.onThumbUpRemoved(position, v);
                    } else {
                        actionListener.onThumbUp(position, v);
                    }
                    break;
                case R.id.thumb_down:
                    if (v.isSelected()) {
                        actionListener.onThumbDownRemoved(position, v);
                    } else {
                        actionListener.onThumbDown(position, v);
                    }
                    break;
                case R.id.more:
                    showPopupMenu(position, v);
                    break;
            }
        }
    }
}
