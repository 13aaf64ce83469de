/*
 * Shows a pager of year pages running from next year down to 2004, each a TitleListFragment for
 * that year with month 0, under a matching row of year tabs. onCreateView reads the current year,
 * sets the page count, and opens on the current year rather than next year. It then links the
 * pager and the tabs both ways.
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

import java.util.Calendar;

import ua.com.valvilix.R;

public class YearTabsFragment extends Fragment {
	private int year, yearCount;
	private Calendar calendar = Calendar.getInstance();

	public class YearPagerAdapter extends FragmentPagerAdapter {
		YearPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Position 0 is next year and each later position is one year earlier: with current
			// year Y, position 1 gives Y and the last position, Y - 2003, gives 2004.
			return TitleListFragment.newInstanceByDate(YearTabsFragment.this.year + 1 - position, 0);
		}
		@Override
		public int getCount() {
			// Set in onCreateView before the adapter is attached, so the pager never sees the
			// initial zero.
			return YearTabsFragment.this.yearCount;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		year = calendar.get(Calendar.YEAR);
		// Tabs run from next year down to 2004
		yearCount = year - 2003 + 1;
		View rootView = inflater.inflate(R.layout.fragment_tabs, container, false);

		// Create the adapter that will return a fragment
		YearPagerAdapter mYearPagerAdapter = new YearPagerAdapter(getChildFragmentManager());
		// Set up the ViewPager with the adapter.
		ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.container);
		mViewPager.setAdapter(mYearPagerAdapter);
		// Index 1 is the current year, because index 0 holds next year.
		mViewPager.setCurrentItem(1);

		// Give the TabLayout the ViewPager
		TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
		// Counts down from Y + 1 to 2004, giving the same Y - 2002 labels as yearCount, so tab i
		// sits over page i.
		for (int i = year + 1; i > 2003; --i)
			tabLayout.addTab(tabLayout.newTab().setText(String.valueOf(i)));
		// The pager was moved before the tabs existed: mark its page's tab too.
		tabLayout.getTabAt(mViewPager.getCurrentItem()).select();
		mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

		return rootView;
	}
}
