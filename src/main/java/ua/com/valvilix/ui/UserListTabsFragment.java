/*
 * Shows eleven pages of the signed-in user's own content in a swipeable pager with one tab per
 * page. The adapter builds a different fragment type per position: a history page, six
 * TitleListFragments from fixed list codes, a person list, and comment, review and list pages
 * created for the user id that AuthUtils returns. onCreateView adds the tab labels in the same
 * position order and links the pager and the tabs both ways.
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
import ua.com.valvilix.util.AuthUtils;

public class UserListTabsFragment extends Fragment {
	public class UserListPagerAdapter extends FragmentPagerAdapter {
		UserListPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Each position must match the label added at the same index in onCreateView, and getCount()
			// must equal the number of cases.
			switch (position) {
			case 0: return new HistoryFragment();
			case 1: return TitleListFragment.newInstance(11);
			case 2: return TitleListFragment.newInstance(9);
			case 3: return TitleListFragment.newInstance(30);
			case 4: return TitleListFragment.newInstance(10);
			case 5: return TitleListFragment.newInstance(27);
			case 6: return TitleListFragment.newInstance(28);
			case 7: return PersonListFragment.forListType(1);
			// FragmentPagerAdapter calls getItem only when it has no fragment for the position
			// yet, so this user id lookup runs when the page is first built, not on every swipe
			// back to it.
			case 8: return CommentsFragment.forUser(AuthUtils.getUserId(UserListTabsFragment.this.getContext()));
			case 9: return ReviewsFragment.forUser(AuthUtils.getUserId(UserListTabsFragment.this.getContext()));
			case 10: return ListsFragment.forUser(AuthUtils.getUserId(UserListTabsFragment.this.getContext()));
			// Reached only for positions beyond 10, which getCount() never yields while it returns 11.
			default: return TitleListFragment.newInstance(11);
			}
		}
		@Override
		public int getCount() {
			return 11;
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
		UserListPagerAdapter mUserListPagerAdapter = new UserListPagerAdapter(getChildFragmentManager());
		// Set up the ViewPager with the adapter.
		ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.container);
		mViewPager.setAdapter(mUserListPagerAdapter);

		// Give the TabLayout the ViewPager
		TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

		// Eleven labels in the same order as the cases in getItem: the comments tab at index 8
		// must stay in step with case 8, and so on for every index.
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.history)));
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.list_watchlisted)));
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.list_rated)));
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.not_watched_episodes)));
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.list_favorited)));
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.seenlist)));
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.blacklist)));
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.favorite_persons)));
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.comments)));
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.title_reviews)));
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.lists_title)));

		// Two-way link: scrolling between pages selects the matching tab, and tapping a tab sets
		// the pager's page.
		mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

		return rootView;
	}
}
