package ua.com.valvilix.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.p;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.com.valvilix.R;

/**
 * Five rating-based title lists, one per tab.
 */
public class RatingTabsFragment extends g {
	public class RatingPagerAdapter extends p {
		RatingPagerAdapter(l fm) {
			super(fm);
		}
		@Override
		public g a(int position) {
			// Positions must match the label order added in onCreateView; b() returns 5 to cover
			// cases 0 to 4.
			switch (position) {
			case 0: return TitleListFragment.newInstance(12);
			case 1: return TitleListFragment.newInstance(20);
			case 2: return TitleListFragment.newInstance(21);
			case 3: return TitleListFragment.newInstance(22);
			case 4: return TitleListFragment.newInstance(23);
			// Unreachable while b() returns 5; it falls back to the first list.
			default: return TitleListFragment.newInstance(12);
			}
		}
		@Override
		public int b() {
			return 5;
		}
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tabs, container, false);

		// Create the adapter that will return a fragment
		RatingPagerAdapter mRatingPagerAdapter = new RatingPagerAdapter(t());
		// Set up the ViewPager with the adapter.
		ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.container);
		mViewPager.setAdapter(mRatingPagerAdapter);

		// Give the TabLayout the ViewPager
		TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
		// Labels are added in the same order as the adapter's positions 0 to 4.
		tabLayout.a(tabLayout.a().a(a(R.string.rating_based)));
		tabLayout.a(tabLayout.a().a(a(R.string.top_movies_based)));
		tabLayout.a(tabLayout.a().a(a(R.string.top_series_based)));
		tabLayout.a(tabLayout.a().a(a(R.string.top_imdb_movies_based)));
		tabLayout.a(tabLayout.a().a(a(R.string.top_imdb_series_based)));

		mViewPager.a(new TabLayout.g(tabLayout));
		tabLayout.a(new TabLayout.i(mViewPager));

		return rootView;
	}
}
