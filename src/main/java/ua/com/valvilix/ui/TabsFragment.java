/*
 * Hosts seven tabs over a ViewPager, with each page a TitleListFragment for one list type. The
 * tabs are added by hand in the same order as the positions in getItem. Two listeners keep tab
 * selection and page swipes in step in both directions.
 */
package ua.com.valvilix.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TabsFragment extends android.support.v4.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ua.com.valvilix.R.layout.fragment_tabs, container, false);

        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        final ViewPager mViewPager = (ViewPager) rootView.findViewById(ua.com.valvilix.R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(ua.com.valvilix.R.id.tabs);
        // Tab order must match the switch in getItem: the tab at index n shows the list type
        // mapped for position n.
        tabLayout.addTab(tabLayout.newTab().setText(getString(ua.com.valvilix.R.string.title_in_cinema)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(ua.com.valvilix.R.string.title_soon)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(ua.com.valvilix.R.string.title_home)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(ua.com.valvilix.R.string.title_top_valvilix)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(ua.com.valvilix.R.string.title_top_boxoffice_world)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(ua.com.valvilix.R.string.title_top_boxoffice_ua)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(ua.com.valvilix.R.string.title_top_boxoffice_us)));


        // Swiping a page selects the matching tab.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Tapping a tab moves the pager to that page.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public class SectionsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        SectionsPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Maps position to list type: 0→1, 1→2, 2→5, 3→3, 4→8, 5→6, 6→7; positions outside 0–6
            // keep type 1.
            int type = 1;
            switch (position) {
                case 0:
                    break;
                case 1:
                    type = 2;
                    break;
                case 2:
                    type = 5;
                    break;
                case 3:
                    type = 3;
                    break;
                case 4:
                    type = 8;
                    break;
                case 5:
                    type = 6;
                    break;
                case 6:
                    type = 7;
                    break;
            }
            return TitleListFragment.forListType(type);
        }

        @Override
        public int getCount() {
            // Must equal the seven tabs added in onCreateView.
            return 7;
        }
    }

}
