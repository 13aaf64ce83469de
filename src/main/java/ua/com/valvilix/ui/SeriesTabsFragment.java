/*
 * Builds a three-tab screen of title lists. The pager's adapter maps each position to a fixed list
 * type, TitleListFragment.forListType builds the page, and two listeners keep tab selection and
 * swiping in step. Pages are held by the child fragment manager because they live inside this
 * fragment.
 */
package ua.com.valvilix.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.com.valvilix.R;

/**
 * Three tabs backed by a pager, each page a title list of a fixed type.
 */
public class SeriesTabsFragment extends Fragment {

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public SeriesTabsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tabs, container, false);

        // Created for each new view, while the child manager may hand back page fragments it still
        // holds.
        TabsPagerAdapter pagerAdapter =
                new TabsPagerAdapter(getChildFragmentManager());

        // Set up the ViewPager with the sections adapter.
        ViewPager viewPager = (ViewPager) v.findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        // Tabs are added in the same order as the adapter's positions 0, 1 and 2; reordering them
        // would mislabel the pages.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.top_series_based)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.top_imdb_series_based)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.series_home)));
        // Use a TabLayoutOnPageChangeListener to keep the TabLayout's
        // selected tab in sync with the ViewPager's current item.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // The reverse direction: selecting a tab moves the pager to the matching page.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        return v;
    }

    /**
     * FragmentPagerAdapter calls getItem only for a page not already held in the manager, so a
     * page's type is fixed when it is first built.
     */
    public class TabsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            int fragmentType;
            // Positions 0, 1 and 2 map to list types 4, 19 and 29; any other position falls back
            // to 4.
            switch (position) {
                case 0:
                    fragmentType = 4;
                    break;
                case 1:
                    fragmentType = 19;
                    break;
                case 2:
                    fragmentType = 29;
                    break;
                default:
                    fragmentType = 4;
                    break;
            }
            // In TitleListHelper these types get different sort sets: 4 starts with entry 1, 19
            // with entry 2 and 29 with entry 4.
            return TitleListFragment.forListType(fragmentType);
        }

        /**
         * Three pages, matching the three tabs added in the view setup.
         */
        @Override
        public int getCount() {
            return 3;
        }
    }
}
