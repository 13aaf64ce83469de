package ua.com.valvilix.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ua.com.valvilix.R;

/**
 * A ViewHolder for a Loader at the bottom of recycler view
 */

class LoaderHolder extends RecyclerView.ViewHolder {
	/**
	 * The row holder for view type 2 in the paged adapters. Its progress and error views are
	 * reached directly.
	 */
	TextView errorMessage;
	ProgressBar progressBar;

	LoaderHolder(View view) {
		super(view);
		progressBar = (ProgressBar)view.findViewById(R.id.progressbar);
		errorMessage = (TextView)view.findViewById(R.id.error_message);
	}
}
