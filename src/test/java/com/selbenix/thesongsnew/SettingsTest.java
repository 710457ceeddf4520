/*
 * Drives the settings screen the way a user reaches it from the main activity's menu. A test opens
 * a song, builds ACA_preferences from the intent the menu fired, and clicks one preference row by
 * its key. It then returns and checks what the main activity does with the stored value. While
 * settings runs, the main controller is paused and stopped, and back() restarts and resumes it, so
 * every check after back() goes through the resume path. The settings field is shared by
 * tapInSettings and back, so back must follow a tapInSettings call.
 */
package com.selbenix.thesongsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The settings and about screens, opened from ACA_main's menu. */
public class SettingsTest extends AppTest {
    /**
     * Controller of the settings activity, set by tapInSettings; back() needs it set.
     */
    private ActivityController<ACA_preferences> settings;

    /** Opens settings from the menu, as the user does while reading song 9, and taps an entry. */
    private ACA_preferences openSettingsAndTap(String key) throws Exception {
        startWithSongBook();
        openSong(9);
        // Song 9 is open when settings starts, which is why the tests expect "Song 9" after
        // back().
        return tapInSettings(key);
    }

    /** Opens settings from the menu of the screen shown and taps an entry. */
    private ACA_preferences tapInSettings(String key) {
        menu(R.id.settings);
        // Robolectric records the started intent instead of launching it, so the test builds the
        // activity from that same intent and keeps its extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ACA_preferences.class.getName(), intent.getComponent().getClassName());
        // The song screen is paused and stopped before settings is created, as Android does when
        // another activity covers it, so back() can restart and resume it.
        controller.pause().stop();
        settings = Robolectric.buildActivity(ACA_preferences.class, intent).setup();
        idle();
        ListView list = (ListView) settings.get().findViewById(android.R.id.list);
        // Rows are matched by preference key rather than position; an unknown key clicks nothing,
        // and the caller's assertions then fail.
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                // getView with a null convertView builds a fresh row view; position and id are
                // both i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // Runs work posted by the click, such as adding a dialog fragment, before the caller looks
        // for it.
        idle();
        return settings.get();
    }

    /** Back from settings to the song. */
    private void back() {
        // Settings is destroyed before the song screen restarts, the order in which Android
        // returns from a finished activity.
        settings.pause().stop().destroy();
        controller.restart().resume();
        idle();
    }

    private WebView songText() {
        return (WebView) songView().findViewById(R.id.wvsongtext);
    }

    /**
     * The dialog fragment lives in the child fragment manager of the fragment filling
     * android.R.id.content; if it is not there, findFragmentByTag gives null and getView throws.
     */
    private static View fontSizeDialog(ACA_preferences screen) {
        Fragment prefsFragment = screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return prefsFragment.getChildFragmentManager().findFragmentByTag(Const.FONT_SIZE_DIALOG_FRAGMENT).getView();
    }

    @Test
    public void theFontSizeDialogStoresTheSizeAndTheSongIsRebuiltWithIt() throws Exception {
        View dialog = fontSizeDialog(openSettingsAndTap(Const.PREFS_KEY_FONTSIZE));
        ((SeekBar) dialog.findViewById(R.id.sbFontSize)).setProgress(3);
        assertEquals("20", ((TextView) dialog.findViewById(R.id.tvFontSizeVal)).getText().toString());
        assertEquals(20, prefs.getInt(Const.PREFS_TEXT_FONT_SIZE, -1));
        assertTrue(prefs.getBoolean(Const.PREFS_CHANGED, false));

        Fragment before = shown();
        back();
        // A new fragment instance shows the song screen was rebuilt rather than reused, while the
        // title shows the same song is still open.
        assertNotSame(before, shown());
        assertEquals("Song 9", title());
        assertEquals(20, songText().getSettings().getDefaultFontSize());
        // The changed flag is cleared once the rebuild has used it.
        assertFalse(prefs.getBoolean(Const.PREFS_CHANGED, true));
    }

    /** No size stored yet, on a screen 340 dp wide: the smallest size. */
    @Test
    @Config(qualifiers = "w340dp-h470dp")
    public void theFontSizeDialogStartsAtTheSmallestSizeUpTo350dp() throws Exception {
        // Only the language is stored and no song book is written, so settings are opened from
        // whatever start() shows.
        prefs.edit().putInt(Const.PREFS_LANGUAGE, Const.LANG_ENGLISH).commit();
        start();
        View dialog = fontSizeDialog(tapInSettings(Const.PREFS_KEY_FONTSIZE));
        assertEquals("14", ((TextView) dialog.findViewById(R.id.tvFontSizeVal)).getText().toString());
        // Opening the dialog stores its start value, although the seek bar was never moved.
        assertEquals(14, prefs.getInt(Const.PREFS_TEXT_FONT_SIZE, -1));
    }

    /** The same for a song opened first. */
    @Test
    @Config(qualifiers = "w340dp-h470dp")
    public void aSongStartsAtTheSmallestFontSizeUpTo350dp() throws Exception {
        startWithSongBook();
        openSong(9);
        // No size is stored, so the 14 depends only on the 340 dp width from the qualifiers.
        assertEquals(14, songText().getSettings().getDefaultFontSize());
    }

    @Test
    public void hideAccentsRemovesTheCombiningAcutes() throws Exception {
        openSettingsAndTap(Const.PREFS_KEY_ACCENT);
        // The accent preference's key is also the key under which its value is stored.
        assertTrue(prefs.getBoolean(Const.PREFS_KEY_ACCENT, false));
        assertTrue(prefs.getBoolean(Const.PREFS_CHANGED, false));
        back();
        // The loaded HTML holds the plain word, whereas SongsTest finds the same text with a
        // combining acute after the a.
        assertTrue(shadowOf(songText()).getLastLoadDataWithBaseURL().data.contains("Text of song 9 amen"));
    }

    /** A vertical fling, then time for the action bar's animation. */
    private void fling(View v, float fromY, float toY) {
        // The three events share down time t and take 20 ms from down to up at x 100, with a move
        // through the midpoint, giving a quick vertical swipe.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
        // One second of main looper time lets the action bar's hide or show animation finish
        // before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void fullscreenLetsAVerticalFlingHideAndShowTheActionBar() throws Exception {
        openSettingsAndTap(Const.PREFS_FULLSCREEN_MODE);
        assertTrue(prefs.getBoolean(Const.PREFS_FULLSCREEN_MODE, false));
        assertTrue(prefs.getBoolean(Const.PREFS_CHANGED, false));
        back();
        // From 400 to 100 is an upward swipe, which hides the bar; 100 to 400 shows it again.
        fling(songText(), 400, 100);
        assertFalse(activity.getSupportActionBar().isShowing());
        fling(songText(), 100, 400);
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void keepScreenOnSetsTheWindowFlagOnResume() throws Exception {
        openSettingsAndTap(Const.PREFS_KEEP_SCREEN_ON);
        back();
        // Checked after back(), because the flag is applied when the activity resumes, not when
        // the preference is clicked.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void startFromTheListDropsTheScreensWhenLeaving() throws Exception {
        openSettingsAndTap(Const.PREFS_USE_LAST_SNNW);
        back();
        // Straight after returning from settings the song is still open.
        assertTrue(shown() instanceof F_pager_song_numbers_and_text);
        // A pause and resume stand for leaving and coming back; with this option set, the song
        // screen is dropped for the list pager, leaving a single back stack entry.
        controller.pause();
        controller.resume();
        idle();
        assertTrue(shown() instanceof F_pager_song_numbers_titles_subject);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Songbook - en", title());
    }

    @Test
    public void aboutOpensTheAboutScreen() throws Exception {
        startWithSongBook();
        menu(R.id.about);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AppCompatActivity about = Robolectric.buildActivity(ACA_about.class, intent).setup().get();
        // The about screen's text is the first child of its content view.
        TextView text = (TextView) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.AboutText), text.getText().toString());
    }
}
