/*
 * Shows a pager of twelve month pages for the current year, each a TitleListFragment built by
 * newInstanceByDate from the year and a 1-based month, with a tab row labelled from the months
 * string array. onCreateView reads the year and month from a Calendar taken when the fragment was
 * created and opens the pager on the current month. It then links the pager and the tabs both
 * ways, so a swipe moves the tab and a tap moves the page.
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

public class MonthTabsFragment extends Fragment {
	/**
	 * Captured once when the fragment is constructed, so a recreated view reads the same year and
	 * month from it.
	 */
	private Calendar calendar = Calendar.getInstance();
	private int year;

	public class MonthPagerAdapter extends FragmentPagerAdapter {
		MonthPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Page positions are 0-based, so adding 1 gives months 1 to 12: page 0 becomes month 1
			// and page 11 month 12.
			return TitleListFragment.newInstanceByDate(MonthTabsFragment.this.year, position + 1);
		}
		@Override
		public int getCount() {
			return 12;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Kept in a field because the adapter reads it each time it builds a page.
		year = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		View rootView = inflater.inflate(R.layout.fragment_tabs, container, false);

		// Create the adapter that will return a fragment
		MonthPagerAdapter mMonthPagerAdapter = new MonthPagerAdapter(getChildFragmentManager());
		// Set up the ViewPager with the adapter.
		ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.container);
		mViewPager.setAdapter(mMonthPagerAdapter);
		// Calendar.MONTH is 0-based like the page positions: in the fourth month it is 3, which
		// opens page 3, whose list is built for month 4.
		mViewPager.setCurrentItem(currentMonth);

		// Give the TabLayout the ViewPager
		TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
		String [] months = getContext().getResources().getStringArray(R.array.months);
		for (String month : months)
			tabLayout.addTab(tabLayout.newTab().setText(month));
		// The pager was moved before the tabs existed: mark its page's tab too.
		tabLayout.getTabAt(mViewPager.getCurrentItem()).select();
		mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

		return rootView;
	}
}
