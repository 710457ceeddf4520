package com.selbenix.thesongsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowView;

/** The up arrow, back and the MENU key. */
public class NavigationTest extends AppTest {

    private void press(int keyCode) {
        // A key press is a down event followed by an up event; idle then runs whatever the press
        // posted.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    @Test
    public void backFromASongReturnsToTheRootAndTheLastBackCloses() throws Exception {
        startWithSongBook();
        Menu menu = shadowOf(activity).getOptionsMenu();
        openSong(3);
        // In a song, changeview shows and language hides; the root reverses both.
        assertTrue(menu.findItem(R.id.changeview).isVisible());
        assertFalse(menu.findItem(R.id.language).isVisible());

        // android.R.id.home is the up arrow in the action bar.
        menu(android.R.id.home);
        assertTrue(shown() instanceof F_pager_song_numbers_titles_subject);
        assertEquals("Songbook - en", title());
        assertNull(activity.getSupportActionBar().getSubtitle());
        assertFalse(menu.findItem(R.id.changeview).isVisible());
        assertTrue(menu.findItem(R.id.language).isVisible());
        assertFalse(activity.isFinishing());

        press(KeyEvent.KEYCODE_BACK);
        // The root is alone on the stack, so back closes the activity instead of leaving an empty
        // frame.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMenuKeyOpensMenumore() throws Exception {
        startWithSongBook();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // One window before the key press: the activity's own.
        assertEquals(1, windows.size());
        press(KeyEvent.KEYCODE_MENU);
        windows = WindowManagerGlobal.getInstance().getWindowViews();
        assertEquals(2, windows.size());
        // innerText joins the popup's item texts with spaces, hence the joined string and the
        // trim.
        assertEquals(activity.getString(R.string.Settings) + " " + activity.getString(R.string.About), ShadowView.innerText(windows.get(1)).trim());
    }
}
