/*
 * Shows a list of title summaries in a RecyclerView, each row a poster image plus a formatted
 * name, and passes taps back to a caller-supplied listener. The poster size is looked up once at
 * construction and reused for every bind. Creation inflates the horizontal item layout into a
 * TitleHolder, and binding fills it from the summary at that position. A click resolves the
 * holder's current adapter position back to its summary.
 */
package ua.com.valvilix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ua.com.valvilix.R;
import ua.com.valvilix.model.TitleSummary;
import ua.com.valvilix.util.ImageUrls;
import ua.com.valvilix.util.Formatter;
import ua.com.valvilix.widgets.PosterTitle;

public class TitleAdapter extends RecyclerView.Adapter {

    private String posterSize;

    class TitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final PosterTitle poster;
        final TextView titleView;

        TitleHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            poster = (PosterTitle) view.findViewById(R.id.image);
            titleView = (TextView) view.findViewById(R.id.title);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time rather than stored at bind time, so it follows
            // later list changes.
            int position = getAdapterPosition();
            listener.onTitleClick(titles.get(position));
        }
    }

    private List<TitleSummary> titles;

    private Context context;
    private final OnTitleClickListener listener;

    public interface OnTitleClickListener {
        void onTitleClick(TitleSummary title);
    }

    public TitleAdapter(Context context, List<TitleSummary> titles, OnTitleClickListener listener) {
        this.titles = titles;
        this.context = context;
        this.listener = listener;
        // Computed once here so each bind does not repeat the lookup.
        posterSize = ImageUrls.getPosterSize(context, 1);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so setTitles(null) shows nothing instead of failing.
        return titles == null? 0 : titles.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public TitleHolder inflateHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new TitleHolder(inflater.inflate(R.layout.title_list_item_horizontal, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns TitleHolder.
        bindHolder((TitleHolder) holder, position);
    }

    public void setTitles(List<TitleSummary> titles) {
        this.titles = titles;
        // The list is kept by reference and every row is redrawn, not just changed ones.
        notifyDataSetChanged();
    }

    public void bindHolder(TitleHolder holder, int position) {
        TitleSummary title = titles.get(position);
        String posterUrl = ImageUrls.getImageUrl(posterSize, title.getPosterTmdb(), title.getPosterValvilix());

        holder.titleView.setText(Formatter.formatWithCount(title.getNameEn(), title.getNameUk(), title.getYear()));
        // With no URL, no image load is started and the poster view is left as it is.
        if (posterUrl != null) com.squareup.picasso.Picasso.with(context).load(posterUrl).fit().centerCrop().into(holder.poster);
    }

    // every position gets its own view type
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

}
