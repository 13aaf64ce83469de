/*
 * Shows cast members in a horizontal list, each with a name, a character role and a poster that
 * falls back to a placeholder drawable. The list starts empty until setItems supplies one. Tapping
 * a row passes the CastMember itself to a PersonClickListener. The poster size is resolved once in
 * the constructor and used to build each row's image URL.
 */
package ua.com.valvilix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ua.com.valvilix.R;
import ua.com.valvilix.model.CastMember;
import ua.com.valvilix.util.Formatter;
import ua.com.valvilix.util.ImageUrls;
import ua.com.valvilix.widgets.PosterPerson;

public class PersonAdapter extends RecyclerView.Adapter {

	private final PersonClickListener listener;
	private final String posterSize;
	private Context context;
	private List<CastMember> items;

	public PersonAdapter(Context context, PersonClickListener listener) {
		this.context = context;
		this.listener = listener;
		// The poster size is resolved once with argument 1 and reused for every row.
		posterSize = ImageUrls.getPosterSize(context, 1);
	}

	@Override
	public int getItemCount() {
		if (items == null) {
			return 0;
		} else {
			return this.items.size();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((PersonViewHolder) holder, position);
	}

	@Override
	public int getItemViewType(int position) {
		// Each position gets its own view type; every type inflates the same horizontal layout.
		return position;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	/**
	 * Replaces the list and redraws every row; null shows an empty list.
	 */
	public void setItems(List<CastMember> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public PersonViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		return new PersonViewHolder(inflater.inflate(R.layout.person_list_item_horizontal, parent, false));
	}

	public void bindViewHolder(PersonViewHolder holder, int position) {
		final CastMember current = items.get(position);
		// Formatter.preferNonEmpty chooses between the two name fields, with nameEn passed first.
		holder.name.setText(Formatter.preferNonEmpty(current.getNameEn(), current.getNameUk()));
		holder.role.setText(current.getCharacter());
		String posterUrl = ImageUrls.getImageUrl(posterSize, current.getPosterTmdb(), current.getPosterSite());
		// The check is on posterSize, not the URL: when the size is null, neither branch runs and
		// the image is left as it was.
		if (posterSize != null) {
			if (posterUrl != null) {
				// The placeholder shows while Picasso loads the poster asynchronously.
				Picasso.with(context)
						.load(posterUrl)
						.placeholder(R.drawable.placeholder_poster_person)
						.into(holder.image);
			} else {
				// Setting the placeholder directly replaces any poster a recycled holder still
				// shows from an earlier person.
				holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_poster_person));
			}
		}

	}

	class PersonViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {

		final PosterPerson image;
		final TextView name;
		final TextView role;

		PersonViewHolder(View view) {
			super(view);
			view.setOnClickListener(this);
			name = (TextView) view.findViewById(R.id.castName);
			role = (TextView) view.findViewById(R.id.characterName);
			image = (PosterPerson) view.findViewById(R.id.castImage);
		}

		@Override
		public void onClick(View view) {
			int position = getAdapterPosition();
			// Passes the whole CastMember instead of the position, so the listener does not need
			// this adapter's list.
			listener.onPersonClick(items.get(position));
		}
	}

	public interface PersonClickListener {
		void onPersonClick(CastMember item);
	}

}
