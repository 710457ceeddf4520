/*
 * Checks what the main activity shows on start for each song book state: none gives the download
 * screen with the language question over it, a valid book gives the three-tab list pager, and a
 * book in an unknown language is refused.
 */
package com.selbenix.thesongsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** ACA_main started from the launcher. */
public class StartTest extends AppTest {

    @Test
    public void firstLaunchAsksForTheLanguageOverTheDownloadScreen() {
        start();
        // The title reads "Songbook - en" even before any language has been chosen.
        assertEquals("Songbook - en", title());
        assertTrue(shown() instanceof F_download_songbook);
        assertEquals(activity.getString(R.string.ChooseLanguage), dialogTitle());
    }

    @Test
    public void aValidSongBookOpensTheListPager() throws Exception {
        startWithSongBook();
        // With a valid book and a stored language, no dialog has been created at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shown() instanceof F_pager_song_numbers_titles_subject);
        TabLayout tabs = (TabLayout) shown().getView().findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(Const.MAIN_TABS[i], String.valueOf(tabs.getTabAt(i).getText()));
        }
        // Fixes the first tab's label, which the loop above only compares with the constant.
        assertEquals("Number", Const.MAIN_TABS[0]);
    }

    @Test
    public void aSongBookInAnUnknownLanguageIsNotAccepted() throws Exception {
        prefs.edit().putInt(Const.PREFS_LANGUAGE, Const.LANG_ENGLISH).commit();
        // The file has the English name and place but declares language "xx", and holds one song.
        writeSongBook(new File(Const.APPDIR, "en_sjj_01.epub"), "xx", 1);
        start();
        assertTrue(shown() instanceof F_download_songbook);
    }
}
