package com.selbenix.thesongsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The songbook language, chosen from the menu. */
public class LanguageTest extends AppTest {

    @Test
    public void okStoresTheLanguageAndRebuildsFromTheRoot() throws Exception {
        startWithSongBook();
        // The language item shows only at the root, where start leaves a returning user.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.language).isVisible());
        menu(R.id.language);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(Const.LANGUAGES.length, list.getCount());
        // The row index is passed as both position and id, as a tap on that row gives; OK then
        // confirms the checked row.
        list.performItemClick(list.getChildAt(Const.LANG_RUSSIAN), Const.LANG_RUSSIAN, Const.LANG_RUSSIAN);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Const.LANG_RUSSIAN, prefs.getInt(Const.PREFS_LANGUAGE, -1));
        assertEquals("Songbook - ru", title());
        // Same folder and naming as en_sjj_01.epub, with the ru prefix.
        assertTrue(Var.getInstance().SNFileFullpath.endsWith("/TheSongsNew/ru_sjj_01.epub"));
        // No Russian songbook yet: the root is the download screen, alone on the stack.
        assertTrue(shown() instanceof F_download_songbook);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
