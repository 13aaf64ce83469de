/*
 * Shows comments in a RecyclerView, each row with author, relative time, body, vote counts, avatar
 * and an indent that grows with reply depth. The row holder sends taps on reply, the vote buttons
 * and the overflow icon to a CommentActionListener, identified by adapter position. The overflow
 * icon opens a popup whose menu depends on whether the comment's author is the signed-in user.
 * Edit and delete go to the listener, while open and share act directly on the comment URL through
 * Navigator. The adapter only reads the list it was given.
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

import com.squareup.picasso.Picasso;

import java.util.List;

import ua.com.valvilix.R;
import ua.com.valvilix.model.Comment;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.Formatter;
import ua.com.valvilix.util.ImageUrls;
import ua.com.valvilix.util.Navigator;

public class CommentAdapter extends RecyclerView.Adapter {

	private final CommentActionListener listener;
	/**
	 * Any nonzero value hides the reply button on every row this adapter binds.
	 */
	private final int mode;
	private Context context;
	private List<Comment> comments;

	public CommentAdapter(Context context, List<Comment> comments, CommentActionListener listener,
	                      int mode) {
		this.context = context;
		this.comments = comments;
		this.listener = listener;
		this.mode = mode;
	}

	@Override
	public int getItemCount() {
		if (comments == null) {
			return 0;
		} else {
			return this.comments.size();
		}
	}

	@Override
	public long getItemId(int position) {
		// Uses the comment's own id, so a row's id follows the comment rather than its position.
		return comments.get(position).getCommentId();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindViewHolder((CommentViewHolder) viewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	public CommentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.comment_list_item, parent, false);
		return new CommentViewHolder(view);
	}

	public void bindViewHolder(final CommentViewHolder viewHolder, int position) {
		Comment current = comments.get(position);
		// Mode is final, so a holder created by this adapter never needs its reply view made
		// visible again.
		if (mode != 0) {
			viewHolder.reply.setVisibility(View.GONE);
		}
		viewHolder.body.setText(current.getBody());
		viewHolder.author.setText(String.format(context.getString(R.string.comment_subtitle),
						current.getUser().getName(),
						Formatter.formatRelativeTime(current.getCreatedAt())
				)
		);
		viewHolder.thumbUp.setText(Formatter.formatCount(current.getLikes()));
		viewHolder.thumbDown.setText(Formatter.formatCount(current.getDislikes()));

		// A vote of 1 selects thumb up, -1 selects thumb down, and anything else clears both. Both
		// flags are set in every branch because recycled holders would otherwise keep the previous
		// row's selection. onClick later reads this selected state to choose between voting and
		// cancelling.
		if (current.getMyVote() == 1) {
			viewHolder.thumbUp.setSelected(true);
			viewHolder.thumbDown.setSelected(false);
		} else if (current.getMyVote() == -1) {
			viewHolder.thumbDown.setSelected(true);
			viewHolder.thumbUp.setSelected(false);
		} else {
			viewHolder.thumbUp.setSelected(false);
			viewHolder.thumbDown.setSelected(false);
		}
		Picasso.with(context)
				.load(ImageUrls.getAvatarUrl(current.getUser()
				.getAvatar()))
				.fit()
				.centerCrop()
				.into(viewHolder.image);
		// placeholders indent the comment by its reply depth
		switch (current.getLevel()) {
			case 0:
				viewHolder.placeholder1.setVisibility(View.GONE);
				viewHolder.placeholder2.setVisibility(View.GONE);
				break;
			case 1:
				viewHolder.placeholder1.setVisibility(View.VISIBLE);
				viewHolder.placeholder2.setVisibility(View.GONE);
				break;
			case 2:
				viewHolder.placeholder1.setVisibility(View.VISIBLE);
				viewHolder.placeholder2.setVisibility(View.VISIBLE);
				break;
			// Levels 3 and above show all three indents and return early. Levels 0 to 2 break out
			// and hide the third indent below; for example, level 1 shows only placeholder1.
			default:
				viewHolder.placeholder1.setVisibility(View.VISIBLE);
				viewHolder.placeholder2.setVisibility(View.VISIBLE);
				viewHolder.placeholder3.setVisibility(View.VISIBLE);
				return;
		}
		// Runs only for levels 0 to 2, clearing a third indent left over from a deeper comment
		// that used this holder earlier.
		viewHolder.placeholder3.setVisibility(View.GONE);
	}

	/**
	 * Compares the comment author's id with the stored user id to choose the owner menu or the
	 * general one. Edit and delete go to the listener by position, open and share pass the comment
	 * URL to Navigator, and every item click returns true to mark it handled.
	 */
	private void showPopupMenu(final int position, final View sourceView) {
		long user_id = comments.get(position).getUser().getId();
		int menu = AuthUtils.getUserId(context) == user_id ? R.menu.popup_resource_user :
				R.menu.popup_resource;
		PopupMenu popup = new PopupMenu(context,
				sourceView);

		popup.getMenuInflater().inflate(menu, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.edit:
						listener.onEdit(position);
						break;

					case R.id.delete:
						listener.onDelete(position);
						break;
					case R.id.open:
						Navigator.openUrl(comments.get(position).getCommentUrl(), context);
						break;
					case R.id.share:
						Navigator.share(comments.get(position).getCommentUrl(), context);
						break;
					default:
						break;
				}
				return true;
			}
		});
		popup.show();
	}

	public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		final TextView author;
		final TextView body;
		final TextView reply;
		final TextView thumbUp;
		final TextView thumbDown;
		final ImageView more;
		final ImageView image;
		final View placeholder1;
		final View placeholder2;
		final View placeholder3;


		CommentViewHolder(View view) {
			super(view);
			author = (TextView) view.findViewById(R.id.author);
			image = (ImageView) view.findViewById(R.id.image);
			body = (TextView) view.findViewById(R.id.body);
			thumbUp = (TextView) view.findViewById(R.id.thumb_up);
			thumbDown = (TextView) view.findViewById(R.id.thumb_down);
			more = (ImageView) view.findViewById(R.id.more);
			reply = (TextView) view.findViewById(R.id.reply);
			placeholder1 = view.findViewById(R.id.placeholder1);
			placeholder2 = view.findViewById(R.id.placeholder2);
			placeholder3 = view.findViewById(R.id.placeholder3);

			image.setOnClickListener(this);
			thumbUp.setOnClickListener(this);
			thumbDown.setOnClickListener(this);
			more.setOnClickListener(this);
			reply.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			int position = getAdapterPosition();

			// A vote tap on a view already selected by binding cancels that vote; for example,
			// tapping a selected thumb up calls onThumbUpCancel instead of onThumbUp.
			switch (view.getId()) {
				case R.id.reply:
					listener.onReply(position, view);
					break;
				case R.id.more:
					showPopupMenu(position, view);
					break;
				case R.id.thumb_down:
					if (view.isSelected()) {
						listener.onThumbDownCancel(position, view);
					} else {
						listener.onThumbDown(position, view);
					}
					break;
				case R.id.thumb_up:
					if (view.isSelected()) {
						listener.onThumbUpCancel(position, view);
					} else {
						listener.onThumbUp(position, view);
					}
					break;

			}
		}
	}

	/**
	 * Every callback gets the adapter position of the row. Vote, cancel and reply callbacks also
	 * get the tapped view.
	 */
	public interface CommentActionListener {

		void onThumbUp(int position, View view);

		void onThumbDown(int position, View view);

		void onEdit(int position);

		void onDelete(int position);

		void onThumbDownCancel(int position, View view);

		void onThumbUpCancel(int position, View view);

		void onReply(int position, View view);
	}
}
