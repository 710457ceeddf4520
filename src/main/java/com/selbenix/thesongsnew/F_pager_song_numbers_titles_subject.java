package com.selbenix.thesongsnew;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The song list: one tab per Const.MAIN_TABS entry, songs by number (tiles), by title and by
 * subject. A tap on a song opens it through ACA_main.showSongTextFragment.
 */
public class F_pager_song_numbers_titles_subject extends Fragment {

    public static F_pager_song_numbers_titles_subject newInstance() {
        return new F_pager_song_numbers_titles_subject();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_tabs_pager, container, false);
        TabLayout tabs = (TabLayout) view.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        // FragmentStatePagerAdapter may destroy off-screen pages and rebuild them from their saved
        // state.
        pager.setAdapter(new PagerAdapter(getChildFragmentManager()));
        tabs.setupWithViewPager(pager);
        return view;
    }

    public class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Const.MAIN_TABS[position];
        }

        @Override
        public int getCount() {
            return Const.MAIN_TABS.length;
        }

        @Override
        public Fragment getItem(final int pos) {
            // Any position past 1 falls to the subject list, so a fourth entry in Const.MAIN_TABS
            // would show a second subject list rather than fail.
            switch (pos) {
                case 0:
                    return F_song_tiles.newInstance();
                case 1:
                    return F_song_list.newInstance(Const.INT_SONG_TITLES_FRAGMENT);
                default:
                    return F_song_list.newInstance(Const.INT_SONG_SUBJECT_FRAGMENT);
            }
        }
    }

    /**
     * The songs as a list: by title in song order, or sorted by subject (R.array.sasubjects, which
     * is aligned with R.array.sasongs).
     */
    public static class F_song_list extends ListFragment {
        /**
         * Song number shown in each row, indexed by list position; onListItemClick reads it to
         * turn a tapped row back into its song. It is boxed Integer because Arrays.sort with a
         * Comparator needs objects.
         */
        private Integer[] aiSongNumbers;

        static F_song_list newInstance(int kind) {
            F_song_list f = new F_song_list();
            Bundle b = new Bundle();
            b.putInt("KIND", kind);
            f.setArguments(b);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final String[] asTitles = getResources().getStringArray(R.array.sasongs);
            final String[] asSubjects = getResources().getStringArray(R.array.sasubjects);
            // KIND is set only by newInstance; any kind other than INT_SONG_SUBJECT_FRAGMENT gives
            // the plain number order.
            boolean bBySubject = getArguments().getInt("KIND") == Const.INT_SONG_SUBJECT_FRAGMENT;

            // Numbers run 1 to NUMBER_OF_SONGS, and each is read back as index n - 1 into both
            // resource arrays. Those arrays must therefore hold at least NUMBER_OF_SONGS entries,
            // or the lookups throw ArrayIndexOutOfBoundsException.
            aiSongNumbers = new Integer[Const.NUMBER_OF_SONGS];
            for (int i = 0; i < aiSongNumbers.length; i++) {
                aiSongNumbers[i] = i + 1;
            }
            if (bBySubject) {
                // Arrays.sort on objects is stable, so songs with the same subject keep ascending
                // number order. For example, if songs 4 and 9 share a subject, 4 stays above 9.
                Arrays.sort(aiSongNumbers, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer a, Integer b) {
                        return asSubjects[a - 1].compareTo(asSubjects[b - 1]);
                    }
                });
            }

            String[] asRows = new String[aiSongNumbers.length];
            for (int i = 0; i < asRows.length; i++) {
                int n = aiSongNumbers[i];
                // Song 5 gives "5. " plus its title in the title list, and its subject, ": ", then
                // "5. " plus its title in the subject list.
                asRows[i] = (bBySubject ? asSubjects[n - 1] + ": " : "") + n + ". " + asTitles[n - 1];
            }
            setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, asRows));
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            ((ACA_main) getActivity()).showSongTextFragment(aiSongNumbers[position]);
        }
    }
}
