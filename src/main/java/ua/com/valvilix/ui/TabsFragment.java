package ua.com.valvilix.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager of seven title-list tabs. The tab order here must match the positions in
 * SectionsPagerAdapter.
 */
public class TabsFragment extends android.support.v4.app.g {

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ua.com.valvilix.R.layout.fragment_tabs, container, false);

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(t());

        final ViewPager mViewPager = (ViewPager) rootView.findViewById(ua.com.valvilix.R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(ua.com.valvilix.R.id.tabs);
        // The order of these tabs must match the position-to-type switch below and the count of 7.
        tabLayout.a(tabLayout.a().a(a(ua.com.valvilix.R.string.title_in_cinema)));
        tabLayout.a(tabLayout.a().a(a(ua.com.valvilix.R.string.title_soon)));
        tabLayout.a(tabLayout.a().a(a(ua.com.valvilix.R.string.title_home)));
        tabLayout.a(tabLayout.a().a(a(ua.com.valvilix.R.string.title_top_valvilix)));
        tabLayout.a(tabLayout.a().a(a(ua.com.valvilix.R.string.title_top_boxoffice_world)));
        tabLayout.a(tabLayout.a().a(a(ua.com.valvilix.R.string.title_top_boxoffice_ua)));
        tabLayout.a(tabLayout.a().a(a(ua.com.valvilix.R.string.title_top_boxoffice_us)));


        // Sync runs both ways: swiping moves the selected tab, and tapping a tab moves the pager.
        mViewPager.a(new TabLayout.g(tabLayout));

        tabLayout.a(new TabLayout.i(mViewPager));

        return rootView;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    public class SectionsPagerAdapter extends android.support.v4.app.p {

        SectionsPagerAdapter(android.support.v4.app.l fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.g a(int position) {
            // Position to list type: 0→1, 1→2, 2→5, 3→3, 4→8, 5→6, 6→7. Any other position falls
            // back to 1.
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
            return TitleListFragment.createListOfType(type);
        }

        @Override
        public int b() {
            // Must equal the number of tabs added above.
            return 7;
        }
    }

}
