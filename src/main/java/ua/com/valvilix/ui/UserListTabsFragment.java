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
import ua.com.valvilix.util.AuthUtils;

/**
 * User's personal lists: history, title lists, favourite persons, and the user's own comments,
 * reviews and lists.
 */
public class UserListTabsFragment extends g {
	public class UserListPagerAdapter extends p {
		UserListPagerAdapter(l fm) {
			super(fm);
		}
		@Override
		public g a(int position) {
			// Each position must match the label added at the same index in onCreateView, and b()
			// must equal the number of cases.
			switch (position) {
			case 0: return new HistoryFragment();
			case 1: return TitleListFragment.newInstance(11);
			case 2: return TitleListFragment.newInstance(9);
			case 3: return TitleListFragment.newInstance(30);
			case 4: return TitleListFragment.newInstance(10);
			case 5: return TitleListFragment.newInstance(27);
			case 6: return TitleListFragment.newInstance(28);
			case 7: return PersonListFragment.newInstance(1);
			// The user id is read when the page is created, so a page built before login keeps the
			// id read at that time.
			case 8: return CommentsFragment.newInstance(AuthUtils.getUserId(UserListTabsFragment.this.o()));
			case 9: return ReviewsFragment.newInstance(AuthUtils.getUserId(UserListTabsFragment.this.o()));
			case 10: return ListsFragment.newInstance(AuthUtils.getUserId(UserListTabsFragment.this.o()));
			// Reached only for positions beyond 10, which b() never yields while it returns 11.
			default: return TitleListFragment.newInstance(11);
			}
		}
		@Override
		public int b() {
			return 11;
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
		UserListPagerAdapter mUserListPagerAdapter = new UserListPagerAdapter(t());
		// Set up the ViewPager with the adapter.
		ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.container);
		mViewPager.setAdapter(mUserListPagerAdapter);

		// Give the TabLayout the ViewPager
		TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

		// Tab order here defines which label sits over which page; keep it aligned with the
		// adapter's switch.
		tabLayout.a(tabLayout.a().a(a(R.string.history)));
		tabLayout.a(tabLayout.a().a(a(R.string.list_watchlisted)));
		tabLayout.a(tabLayout.a().a(a(R.string.list_rated)));
		tabLayout.a(tabLayout.a().a(a(R.string.not_watched_episodes)));
		tabLayout.a(tabLayout.a().a(a(R.string.list_favorited)));
		tabLayout.a(tabLayout.a().a(a(R.string.seenlist)));
		tabLayout.a(tabLayout.a().a(a(R.string.blacklist)));
		tabLayout.a(tabLayout.a().a(a(R.string.favorite_persons)));
		tabLayout.a(tabLayout.a().a(a(R.string.comments)));
		tabLayout.a(tabLayout.a().a(a(R.string.title_reviews)));
		tabLayout.a(tabLayout.a().a(a(R.string.lists_title)));

		mViewPager.a(new TabLayout.g(tabLayout));
		tabLayout.a(new TabLayout.i(mViewPager));

		return rootView;
	}
}
