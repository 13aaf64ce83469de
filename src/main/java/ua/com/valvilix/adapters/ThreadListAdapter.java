/*
 * Shows a paged list of forum threads in a title-only or magazine style, with a loading row as the
 * last item. getItemViewType and onCreateViewHolder choose the layout, and bindItem fills the
 * title, the date-and-comments line and the author-and-category line, plus the author's avatar in
 * magazine rows. Row clicks go to ThreadActionListener. The "more" button opens a popup whose menu
 * depends on whether the current user owns the thread: edit and delete go to the listener, while
 * share and open go through Navigator.
 */
package ua.com.valvilix.adapters;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import ua.com.valvilix.R;
import ua.com.valvilix.model.ForumThread;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.Formatter;
import ua.com.valvilix.util.ImageUrls;
import ua.com.valvilix.util.Navigator;

public class ThreadListAdapter extends PagedAdapter<ForumThread> {

    /**
     * Receives row clicks, plus edit and delete from the owner's popup menu.
     */
    final private ThreadActionListener listener;
    /**
     * Category labels from the thread_types array, indexed by the thread's type. bindItem needs
     * every type to be a valid index into it.
     */
    private final String[] categoryNames;
    private Context context;
    /**
     * Style code: 3 is magazine (the default) and 4 is title only. Other values make
     * onCreateViewHolder throw.
     */
    private int viewType = 3;


    public ThreadListAdapter(Context context,
                             ThreadActionListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        categoryNames = context.getResources().getStringArray(R.array
                .thread_types);
    }

    /**
     * Empties the inherited item list and requests a full rebind.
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
        ForumThread thread = items.get(position);
        if (holder instanceof TitleOnlyThreadViewHolder) {
            TitleOnlyThreadViewHolder threadViewHolder =
                    ((TitleOnlyThreadViewHolder) holder);
            threadViewHolder.titleView.setText(thread.getTitle());
            threadViewHolder.dateView.setText(
                    String.format(context.getString(R.string.thread_date_and_comments),
                            Formatter.formatRelativeTime(thread.getCreatedAt()),
                            context.getResources().getQuantityString(
                                    R.plurals.comments,
                                    thread.getCommentsCount(),
                                    thread.getCommentsCount())));
            // The user and category line combines the author's name with the label for the
            // thread's type, for example type 0 uses the first entry of thread_types.
            threadViewHolder.sourceView.setText(String.format(context
                            .getString(R.string.thread_user_and_category),
                    thread.getUser().getName(),
                    categoryNames[thread.getType()]));
        } else if (holder instanceof MagazineThreadViewHolder) {
            MagazineThreadViewHolder threadViewHolder =
                    ((MagazineThreadViewHolder) holder);
            threadViewHolder.titleView.setText(thread.getTitle());
            threadViewHolder.dateView.setText(
                    String.format(context.getString(R.string.thread_date_and_comments),
                            Formatter.formatRelativeTime(thread.getCreatedAt()),
                            context.getResources().getQuantityString(
                                    R.plurals.comments,
                                    thread.getCommentsCount(),
                                    thread.getCommentsCount())));
            threadViewHolder.sourceView.setText(String.format(context
                            .getString(R.string.thread_user_and_category),
                    thread.getUser().getName(),
                    categoryNames[thread.getType()]));
            // Only magazine rows load an avatar; Picasso fetches the URL built from the user's
            // avatar value asynchronously.
            com.squareup.picasso.Picasso.with(context)
                    .load(ImageUrls.getAvatarUrl(thread.getUser().getAvatar()))
                    .into(threadViewHolder.avatarView);
        }
    }

    @Override
    public long getItemIdAt(int position) {
        return items.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 rows, positions 0 to 2 get viewType and position 3 gets TYPE_FOOTER; a single row
        // at position 0 keeps viewType.
        if (position == 0 || position != getItemCount() - 1) return viewType;
        // the last row holds the loader
        return TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 4: // title only
                return new TitleOnlyThreadViewHolder(inflater.inflate(
                        R.layout.thread_list_item_title_only, parent, false));
            case 3: // magazine
                return new MagazineThreadViewHolder(inflater.inflate(R.layout
                        .thread_list_item_magazine, parent, false));
            case TYPE_FOOTER: // loader
                return new LoaderHolder(inflater.inflate(
                        R.layout.loader_item_layout, parent, false));
        }
        // Reached for any code without a case, such as 5, which this adapter has no layout for.
        throw new IllegalArgumentException("Invalid ViewType: " + viewType);
    }

    /**
     * Does not notify the adapter, so visible rows keep their style until a change is signalled.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public interface ThreadActionListener {
        void onEdit(int position);

        void onDelete(int position);

        void onItemClick(int position);
    }

    private void showPopupMenu(final int position, View anchor) {
        int menuId;
        // The thread's author gets popup_resource_user, with edit and delete; everyone else gets
        // popup_resource.
        if (AuthUtils.getUserId(context) == items.get(position)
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
                switch (menuItem.getItemId()) {
                    case R.id.edit:
                        listener.onEdit(position);
                        return true;
                    case R.id.delete:
                        listener.onDelete(position);
                        return true;
                    case R.id.share:
                        Navigator.share(items.get(position).getUrl(), context);
                        return true;
                    case R.id.open:
                        Navigator.openUrl(items.get(position).getUrl(), context);
                        return true;
                }
                // Unmatched items also return true, so every menu click counts as handled.
                return true;
            }
        });
        popup.show();
    }

    /**
     * Base holder for both thread layouts: it looks up the shared text views and routes the more
     * button and row clicks.
     */
    public class ThreadViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        final TextView titleView;
        final ImageView moreButton;
        final TextView sourceView;
        final TextView dateView;

        ThreadViewHolder(final View vi) {
            super(vi);
            titleView = (TextView) vi.findViewById(R.id.title);
            moreButton = (ImageView) vi.findViewById(R.id.more);
            sourceView = (TextView) vi.findViewById(R.id.source);
            dateView = (TextView) vi.findViewById(R.id.date);
            moreButton.setOnClickListener(this);
            vi.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            switch (v.getId()) {
                case R.id.more:
                    showPopupMenu(position, v);
                    break;
                default:
                    // Every click except the more button, in practice the row itself, opens the
                    // thread.
                    listener.onItemClick(position);
                    break;
            }
        }
    }

    /**
     * Magazine layout: adds the circular avatar view that bindItem fills with the author's image.
     */
    public class MagazineThreadViewHolder extends ThreadViewHolder {
        final CircleImageView avatarView;

        MagazineThreadViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.image);
        }
    }

    /**
     * Title-only layout: only the views found by ThreadViewHolder.
     */
    public class TitleOnlyThreadViewHolder extends ThreadViewHolder {
        TitleOnlyThreadViewHolder(View itemView) {
            super(itemView);
        }
    }
}
