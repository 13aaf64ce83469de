/*
 * Shows cast members as one button per row, labelled with the name that Formatter.preferNonEmpty
 * picks from getNameEn() and getNameUk(). A click on either the row or its button hands the
 * CastMember itself to SimpleItemListener. setItems swaps the list and rebinds everything.
 */
package ua.com.valvilix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;

import ua.com.valvilix.R;
import ua.com.valvilix.model.CastMember;
import ua.com.valvilix.util.Formatter;

public class SimpleListAdapter extends
        RecyclerView.Adapter<SimpleListAdapter.SimpleViewHolder> {

    /**
     * May be null, in which case getItemCount reports 0.
     */
    private List<CastMember> items;
    private Context context;
    private final SimpleItemListener listener;

    public SimpleListAdapter(Context context, List<CastMember> items,
                             SimpleItemListener listener) {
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
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so holders are not shared between positions.
        return position;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.simple_list_item, parent, false);
        return new SimpleViewHolder(view);
    }

    /**
     * Stores the given list reference and rebinds all rows.
     */
    public void setItems(List<CastMember> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        final CastMember item = items.get(position);
        holder.titleButton.setText(Formatter.preferNonEmpty(item.getNameEn(),
                item.getNameUk()));
    }

    class SimpleViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        final Button titleButton;

        SimpleViewHolder(View itemView) {
            super(itemView);
            titleButton = (Button) itemView.findViewById(R.id.title);
            // The row and the button share one handler, so a tap on either reports the same item.
            itemView.setOnClickListener(this);
            titleButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The item is read from the current list at click time, so the listener gets the
            // object now at this position.
            listener.onItemClick(items.get(position));
        }
    }

    public interface SimpleItemListener {
        void onItemClick(CastMember item);

    }
}
