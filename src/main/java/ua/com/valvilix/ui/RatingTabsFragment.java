/*
 * Shows five rating-based title lists in a swipeable pager with a matching row of tabs. The
 * adapter maps each page position to a TitleListFragment built from a fixed list code.
 * onCreateView adds one tab label per position in the same order, then links the pager and the
 * tabs both ways so swiping and tapping stay in step. The pager opens on its first page.
 */
package ua.com.valvilix.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.com.valvilix.R;

public class RatingTabsFragment extends Fragment {
	public class RatingPagerAdapter extends FragmentPagerAdapter {
		RatingPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Positions must match the label order added in onCreateView; getCount() returns 5 to cover
			// cases 0 to 4.
			switch (position) {
			case 0: return TitleListFragment.newInstance(12);
			case 1: return TitleListFragment.newInstance(20);
			case 2: return TitleListFragment.newInstance(21);
			case 3: return TitleListFragment.newInstance(22);
			case 4: return TitleListFragment.newInstance(23);
			// Unreachable while getCount() returns 5; it falls back to the first list.
			default: return TitleListFragment.newInstance(12);
			}
		}
		@Override
		public int getCount() {
			return 5;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tabs, container, false);

		// Create the adapter that will return a fragment
		RatingPagerAdapter mRatingPagerAdapter = new RatingPagerAdapter(getChildFragmentManager());
		// Set up the ViewPager with the adapter.
		ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.container);
		// The adapter uses the child fragment manager, so the list pages are owned by this
		// fragment rather than by the activity.
		mViewPager.setAdapter(mRatingPagerAdapter);

		// Give the TabLayout the ViewPager
		TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
		// Tab order mirrors getItem, from tab 0 for case 0 to tab 4 for case 4; a tab added out of
		// order would show one list under another list's label.
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.rating_based)));
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.top_movies_based)));
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.top_series_based)));
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.top_imdb_movies_based)));
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.top_imdb_series_based)));

		// The first listener moves the selected tab as pages scroll; the second moves the pager
		// when a tab is tapped.
		mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

		return rootView;
	}
}
