/*
 * Shows a fixed list of raters as rows with name, avatar and a numeric rating whose text colour
 * depends on its value. Rows have no click handling, and the avatar is loaded asynchronously with
 * Picasso from a URL built by ImageUrls.
 */
package ua.com.valvilix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ua.com.valvilix.R;
import ua.com.valvilix.model.Rater;
import ua.com.valvilix.util.ImageUrls;
import ua.com.valvilix.util.RatingColors;

public class FriendsAdapter extends RecyclerView.Adapter {

	private List<Rater> friends;
	private Context context;

	public FriendsAdapter(List<Rater> friends, Context context) {
		this.friends = friends;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		// The list passed in must be non-null, because there is no null check here.
		return friends.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindViewHolder((FriendViewHolder) viewHolder, position);
	}

	@Override
	public int getItemViewType(int position) {
		// Each position gets its own view type, so RecyclerView keeps separate recycle pools per
		// position. onCreateViewHolder ignores the type and always inflates the same layout.
		return position;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	public FriendViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.friends_rating, parent, false);
		return new FriendViewHolder(view);
	}

	public void bindViewHolder(final FriendViewHolder viewHolder, int listPosition) {
		Rater current = friends.get(listPosition);
		viewHolder.name.setText(current.getName());
		viewHolder.rating.setText(String.valueOf(current.getRating()));
		// The value from RatingColors is used as a colour resource id and resolved through
		// Resources.getColor.
		viewHolder.rating.setTextColor(context.getResources().getColor(RatingColors.getColor(current.getRating())));
		Picasso.with(context)
				.load(ImageUrls.getAvatarUrl(current.getAvatar()))
				.into(viewHolder.avatar);
	}

	class FriendViewHolder extends RecyclerView.ViewHolder {

		final TextView name;
		final ImageView avatar;
		final TextView rating;

		FriendViewHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.name);
			avatar = (ImageView) view.findViewById(R.id.image);
			rating = (TextView) view.findViewById(R.id.rating);
		}
	}
}
