/*
 * Lists collections as checkboxes that show whether the current item belongs to each one, with an
 * open or lock icon for the collection's privacy. Checking or unchecking a box reports onSelect or
 * onDeselect by position to a CheckListener. The adapter never changes the isInList flag itself,
 * so the listener is the only place membership changes.
 */
package ua.com.valvilix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import java.util.List;

import ua.com.valvilix.R;
import ua.com.valvilix.model.CollectionOption;

public class LockableCheckAdapter extends RecyclerView.Adapter {

	private final CheckListener listener;
	private Context context;
	private List<CollectionOption> items;

	public LockableCheckAdapter(Context context, CheckListener listener,
	                            List<CollectionOption> items) {
		this.listener = listener;
		this.context = context;
		this.items = items;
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
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindViewHolder((CheckViewHolder) viewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	public CheckViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		return new CheckViewHolder(inflater.inflate(R.layout.list_list_item, parent, false));
	}

	public void bindViewHolder(final CheckViewHolder viewHolder, int position) {
		final CollectionOption current = items.get(position);
		viewHolder.checkBox.setText(current.getTitle());
		// setChecked fires onCheckedChanged when the state changes; the filter in that method
		// drops this call because the value equals isInList.
		viewHolder.checkBox.setChecked(items.get(position).isInList());
		// privacy 1 means the list is open to everyone (0 is private)
		if (items.get(position).getPrivacy() == 1) {
			viewHolder.openIcon.setVisibility(View.VISIBLE);
			viewHolder.lockIcon.setVisibility(View.GONE);
		} else {
			// Any privacy value other than 1 shows the lock icon. Both icons are set in each
			// branch, so a recycled row never shows both.
			viewHolder.openIcon.setVisibility(View.GONE);
			viewHolder.lockIcon.setVisibility(View.VISIBLE);
		}
	}

	class CheckViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

		final CheckBox checkBox;
		final ImageView lockIcon;
		final ImageView openIcon;

		CheckViewHolder(View view) {
			super(view);
			checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			lockIcon = (ImageView) view.findViewById(R.id.locked);
			openIcon = (ImageView) view.findViewById(R.id.opened);
			checkBox.setOnCheckedChangeListener(this);
		}

		@Override
		public void onCheckedChanged(CompoundButton view, boolean isChecked) {
			int position = getAdapterPosition();
			// Only a toggle that disagrees with the stored membership is reported; for example,
			// checking a box whose item is not yet in the list calls onSelect.
			if (isChecked != items.get(position).isInList()) {
				if (isChecked) {
					listener.onSelect(position);
				} else {
					listener.onDeselect(position);
				}
			}
		}
	}

	public interface CheckListener {
		void onSelect(int position);

		void onDeselect(int position);
	}
}
