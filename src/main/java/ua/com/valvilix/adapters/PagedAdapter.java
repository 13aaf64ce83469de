/*
 * Abstract base for lists loaded page by page. Subclasses supply item holders, item binding and
 * item ids, and this class adds one footer row at the end that can show a progress bar and an
 * error message. showLoader and showError only change footer state and never notify the
 * RecyclerView, so the footer shows the new state only after its row is rebound. setItems also
 * swaps the list without notifying.
 */
package ua.com.valvilix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ua.com.valvilix.R;

public abstract class PagedAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final static int TYPE_ITEM = 1;
	final static int TYPE_FOOTER = 2;
	private boolean loading;
	private boolean hasError = false;
	private String errorMessage;
	LayoutInflater inflater;

	List<T> items;

	PagedAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	// one extra row at the end holds the loader footer
	@Override
	public int getItemCount() {
		// A null or empty list gives zero rows, so the footer never appears alone; for example, 5
		// items give 6 rows with the footer at position 5.
		return items == null || items.size() == 0 ? 0 : items.size() + 1;
	}

	@Override
	public long getItemId(int position) {
		// Every position except the last is an item; with 5 items, positions 0 to 4 return
		// getItemIdAt and position 5 returns -1.
		if (position == 0 || position != getItemCount() - 1) {
			return getItemIdAt(position);
		}
		return -1;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0 || position != getItemCount() - 1) {
			return TYPE_ITEM;
		} else {
			return TYPE_FOOTER;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_FOOTER) {
			View view = inflater.inflate(R.layout.loader_item_layout, parent, false);
			return new LoaderHolder(view);
		} else if (viewType == TYPE_ITEM) {
			return createItemViewHolder(parent);
		} else {
			// Any view type other than the two constants is rejected.
			throw new IllegalArgumentException("Invalid ViewType: " + viewType);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof LoaderHolder) {
			LoaderHolder footerHolder = (LoaderHolder) holder;
			if (loading) {
				footerHolder.progressBar.setVisibility(View.VISIBLE);
			} else {
				footerHolder.progressBar.setVisibility(View.GONE);
			}

			if (hasError) {
				footerHolder.errorMessage.setText(errorMessage);
				footerHolder.errorMessage.setVisibility(View.VISIBLE);
			} else {
				footerHolder.errorMessage.setVisibility(View.GONE);
			}
		} else {
			// The footer is last, so an item's adapter position equals its index in the list.
			bindItem(holder, position);
		}
	}

	public void showLoader() {
		// Starting a load clears any earlier error, so the footer shows only the progress bar.
		loading = true;
		hasError = false;
	}

	public void showError(String message) {
		hasError = true;
		loading = false;
		errorMessage = message;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}

	abstract public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent);

	abstract public void bindItem(RecyclerView.ViewHolder viewHolder, int position);

	abstract public long getItemIdAt(int position);

}
