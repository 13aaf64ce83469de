/*
 * Shows a list of plain strings, one per row, in the text_list_item layout; the list is fixed at
 * construction and must not be null, since getItemCount reads its size directly.
 */
package ua.com.valvilix.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ua.com.valvilix.R;

public class TextListAdapter extends
        RecyclerView.Adapter<TextListAdapter.TextViewHolder> {

    private List<String> items;

    public TextListAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are only reused at the same position.
        return position;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.text_list_item, parent,
                false);
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TextViewHolder holder, int position) {
        holder.titleView.setText(items.get(position));
    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        TextViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
