/*
 * Pages through the song texts with a ViewPager and a tab strip numbered from 1. It opens at the
 * song passed in the arguments. Each page change stores the current song in preferences, clears
 * SHOW_NOTES and updates the action bar title and subtitle. On resume, a set PREFS_CHANGED flag
 * makes it pop itself, clear the flag and reopen the song text for the current song, so the
 * changed settings are used.
 */
package com.selbenix.thesongsnew;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class F_pager_song_numbers_and_text extends Fragment {
    /**
     * One-based song number; the page index is this value minus one.
     */
    private int iSongNumber;
    private TabLayout tabs;
    private ViewPager pager;
    private PagerAdapter adapter;
    private ACA_main aca;

    public static F_pager_song_numbers_and_text newInstance() {
        return new F_pager_song_numbers_and_text();
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_tabs_pager, container, false);

        // Refreshed before the child pages are built, since they are created from this view.
        Util.initLangAndPathVars();

        aca = (ACA_main) getActivity();
        // Expects Const.SONG_NUMBER in the arguments, from 1 to 151.
        iSongNumber = getArguments().getInt(Const.SONG_NUMBER);

        Var.getInstance().CurrentFragment = Const.INT_PAGER_SONGS_NUMBERS_AND_TEXT;

        tabs = (TabLayout) view.findViewById(R.id.tabs);
        pager = (ViewPager) view.findViewById(R.id.pager);

        // One page per song, NUMBER_OF_SONGS in total.
        adapter = new PagerAdapter(getChildFragmentManager(), Const.NUMBER_OF_SONGS);
        pager.setAdapter(adapter);
        // Song 12 opens page 11. The listener is attached only below, so this first selection
        // neither stores preferences nor changes the title.
        pager.setCurrentItem(iSongNumber - 1);
        // Builds the tabs from the adapter's page titles.
        tabs.setupWithViewPager(pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Page 0 becomes song 1.
                iSongNumber = position + 1;

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putInt(Const.PREFS_CURRENT_SONG, iSongNumber);
                prefsEditor.putBoolean(Const.SHOW_NOTES, false);
                prefsEditor.commit();

                aca.setActionBarTitle(getResources().getString(R.string.Song) + " " + String.valueOf(iSongNumber));
                // Indexes sasongs by the zero-based page, so the array needs at least
                // NUMBER_OF_SONGS entries.
                aca.setActionBarSubTitle(getResources().getStringArray(R.array.sasongs)[iSongNumber - 1]);
                ((ACA_main) getActivity()).showChangeViewMenuItem();
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean bPrefsChanged = prefs.getBoolean(Const.PREFS_CHANGED, false);

        if (bPrefsChanged) {
            // Pops first, then clears the flag so the rebuilt screen does not rebuild again, then
            // reopens at the last selected song.
            aca.popFragmentBackStack(Const.PAGER_SONG_NUMBERS_AND_TEXT);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean(Const.PREFS_CHANGED, false);
            prefsEditor.commit();

            aca.showSongTextFragment(iSongNumber);
        }
    }

    public class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Only its length is read: it sets the page count, while titles come from getPageTitle.
         */
        private String[] saTitles;

        public PagerAdapter(FragmentManager fm, int numberOfSongs) {
            super(fm);
            saTitles = new String[numberOfSongs];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return String.valueOf(position + 1);
        }

        @Override
        public int getCount() {
            return saTitles.length;
        }

        @Override
        public Fragment getItem(final int pos) {
            // Passes the zero-based page index, not the song number.
            return F_song_text.newInstance(pos);
        }
    }
}
