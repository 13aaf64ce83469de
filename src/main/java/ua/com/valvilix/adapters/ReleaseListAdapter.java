/*
 * Shows a list of IdentifiedTitle entries, one fixed layout per row, with the id as the label and
 * the title as the value. Row clicks report only the adapter position to ReleaseClickListener, and
 * setItems swaps the whole list and rebinds.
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
import ua.com.valvilix.model.IdentifiedTitle;

public class ReleaseListAdapter extends
        RecyclerView.Adapter<ReleaseListAdapter.ReleaseViewHolder> {

    /**
     * May be null; getItemCount then reports 0, so nothing is bound.
     */
    private List<IdentifiedTitle> items;
    private Context context;
    private final ReleaseClickListener listener;

    public ReleaseListAdapter(Context context, List<IdentifiedTitle> items,
                              ReleaseClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so an id follows the slot rather than the entry when the list
        // changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a holder is reused only at the position it was
        // made for. All types inflate the same layout.
        return position;
    }

    @Override
    public ReleaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.release_list_item, parent, false);
        return new ReleaseViewHolder(view);
    }

    /**
     * Replaces the list reference without copying and rebinds every row; null leaves the list
     * empty.
     */
    public void setItems(List<IdentifiedTitle> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ReleaseViewHolder holder, int position) {
        final IdentifiedTitle item = items.get(position);
        holder.labelView.setText(item.getId());
        holder.valueView.setText(item.getTitle());
    }

    class ReleaseViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        final TextView labelView;
        final TextView valueView;

        ReleaseViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            labelView = (TextView) itemView.findViewById(R.id.release_label);
            valueView = (TextView) itemView.findViewById(R.id.release);
        }

        @Override
        public void onClick(View v) {
            // The listener gets the position, not the item, and has to look the entry up in its
            // own list.
            int position = getAdapterPosition();
            listener.onItemClick(position);
        }
    }

    public interface ReleaseClickListener {
        void onItemClick(int position);
    }
}
