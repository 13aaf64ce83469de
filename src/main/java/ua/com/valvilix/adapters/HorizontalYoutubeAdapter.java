/*
 * Shows a list of videos as rows with a thumbnail, title and formatted duration, and reports taps
 * by video id. setItems swaps in the list and triggers a full rebind. Until it is called, the
 * adapter reports zero rows. Binding derives the thumbnail URL from the video id and loads it with
 * Picasso. Each holder listens for clicks on its whole row and looks up the video at the tapped
 * position.
 */
package ua.com.valvilix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ua.com.valvilix.R;
import ua.com.valvilix.model.Video;
import ua.com.valvilix.util.Formatter;
import ua.com.valvilix.util.YouTubeThumbnails;

public class HorizontalYoutubeAdapter extends RecyclerView.Adapter {
  private final VideoClickListener listener;
  private Context context;
  private List<Video> items;

  public interface VideoClickListener {
    void onVideoClick(String youtubeId);
  }

  public HorizontalYoutubeAdapter(Context context, VideoClickListener listener) {
    this.context = context;
    this.listener =  listener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  @Override
  public int getItemViewType(int position) {
    // Each position gets its own view type, so RecyclerView only reuses a holder for that same
    // position; with ten videos there are ten view types.
    return position;
  }

  @Override
  public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public long getItemId(int position) {
    // Ids are the row index, so they follow the position, not the video.
    return position;
  }


  public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater li = LayoutInflater.from(context);
    return new ItemViewHolder(li.inflate(R.layout.youtube_list_item_horizontal, parent, false));
  }

  public void bindItem(ItemViewHolder holder, int position) {
    // The thumbnail URL is computed from the video id, and Picasso's fit and centerCrop size the
    // image to the ImageView and crop the overflow.
    String imageUrl = YouTubeThumbnails.thumbnailUrl(items.get(position).getId());
    holder.title.setText(items.get(position).getTitle());
    holder.duration.setText(Formatter.formatDuration(items.get(position).getDuration()));
    com.squareup.picasso.Picasso.with(context).load(imageUrl)
        .fit()
        .centerCrop()
        .into(holder.thumbnail);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((ItemViewHolder)holder, position);
  }


  public void setItems(List<Video> results) {
    this.items = results;
    notifyDataSetChanged();
  }

  class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final ImageView thumbnail;
    final TextView title;
    final TextView duration;

    ItemViewHolder(View view) {
      super(view);
      view.setOnClickListener(this);

      thumbnail = (ImageView) view.findViewById(R.id.image);
      title = (TextView) view.findViewById(R.id.title);
      duration = (TextView) view.findViewById(R.id.duration);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
      // The position is read when the tap happens, so it matches the current list rather than the
      // list at bind time.
      int position = getAdapterPosition();

      listener.onVideoClick(items.get(position).getId());
    }
  }


}
