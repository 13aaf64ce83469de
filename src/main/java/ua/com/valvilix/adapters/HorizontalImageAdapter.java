/*
 * Shows a horizontal strip of images that Picasso loads from TMDB URLs built from the stored image
 * paths. The backdrop size is resolved once in the constructor and reused for every bind.
 * setImages swaps the list and redraws all rows. Taps go back to the owner through
 * OnImageClickListener with the row's adapter position.
 */
package ua.com.valvilix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import ua.com.valvilix.R;
import ua.com.valvilix.util.ImageUrls;

/**
 * A {@link RecyclerView.Adapter} for displaying a list
 * of posters in horizontal recycleview.
 */
public class HorizontalImageAdapter extends RecyclerView.Adapter {
	private List<String> images;
	private Context context;
	private final OnImageClickListener listener;
	private final String backdropSize;

	public HorizontalImageAdapter(Context context, List<String> images, OnImageClickListener listener) {
		this.images = images;
		this.context = context;
		this.listener = listener;
		// Computed once here; if it comes back null, bindImage loads nothing for any row.
		this.backdropSize = ImageUrls.getBackdropSize(context, 3);
	}

	public void setImages(List<String> images) {
		this.images = images;
		// Without this full refresh the RecyclerView would keep showing rows bound from the old
		// list.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the adapter can be built before any images arrive.
		return images == null ? 0 : images.size();
	}

	public interface OnImageClickListener {
		public void onImageClick(int position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflate the ImageHolder
	 */
	public ImageHolder inflateImageHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		return new ImageHolder(inflater.inflate(
						R.layout.image_list_item_horizontal, parent, false));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
										   int viewType) {
		return inflateImageHolder(parent, viewType);
	}

	@Override
	public int getItemViewType(int position) {
		// Each position gets its own view type, so holders are not shared between positions;
		// onCreateViewHolder ignores the value and always inflates the same layout.
		return position;
	}

	/**
	 * Bind Image data to the respective Holder
	 */

	public void bindImage(ImageHolder holder, int position) {
		String url = images.get(position);
		if(backdropSize != null) {
			String imgUrl = ImageUrls.buildTmdbUrl(backdropSize, url);
			// fit() with centerCrop() scales the image to fill the ImageView's measured bounds and
			// trims the overflow.
			com.squareup.picasso.Picasso.with(context)
					.load(imgUrl)
					.fit()
					.centerCrop()
					.into(holder.image);
		}
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
								 int position) {

		bindImage((ImageHolder) holder, position);

	}

	/**
	 * A ViewHolder holds a view for a listview object
	 */
	class ImageHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener {

		final ImageView image;

		ImageHolder(View view) {
			super(view);
			view.setOnClickListener(this);
			image = (ImageView) view.findViewById(R.id.image);
		}

		@Override
		public void onClick(View v) {
				// The position is read when the tap happens, so it reflects the holder's current
				// place in the adapter.
				int position = getAdapterPosition();
				listener.onImageClick(position);
		}
	}

}
