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

import java.util.Calendar;

import ua.com.valvilix.R;

/**
 * One tab per calendar month of the current year.
 */
public class MonthTabsFragment extends g {
	private Calendar calendar = Calendar.getInstance();
	private int year;

	public class MonthPagerAdapter extends p {
		MonthPagerAdapter(l fm) {
			super(fm);
		}
		@Override
		public g a(int position) {
			// Positions are 0-based and months 1-based: position 0 is month 1, position 11 month
			// 12.
			return TitleListFragment.newInstanceByDate(MonthTabsFragment.this.year, position + 1);
		}
		@Override
		public int b() {
			return 12;
		}
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		year = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		View rootView = inflater.inflate(R.layout.fragment_tabs, container, false);

		// Create the adapter that will return a fragment
		MonthPagerAdapter mMonthPagerAdapter = new MonthPagerAdapter(t());
		// Set up the ViewPager with the adapter.
		ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.container);
		mViewPager.setAdapter(mMonthPagerAdapter);
		// Calendar.MONTH is 0-based, so it matches the pager position of the current month
		// directly.
		mViewPager.setCurrentItem(currentMonth);

		// Give the TabLayout the ViewPager
		TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
		// Tab labels come from R.array.months in order; the array needs twelve entries matching
		// positions 0 to 11.
		String [] months = o().getResources().getStringArray(R.array.months);
		for (String month : months)
			tabLayout.a(tabLayout.a().a(month));
		mViewPager.a(new TabLayout.g(tabLayout));
		tabLayout.a(new TabLayout.i(mViewPager));

		return rootView;
	}
}
