/*
 * Tests browsing the list pager's three tabs (number tiles, titles, subjects) and reading songs in
 * the song pager. The song book comes from the AppTest helpers and uses texts of the form "Title
 * of song N". tab() selects a page and returns its fragment, and tapTile() sends a raw touch to a
 * tile found by its tag. assertSongOpen() checks the screen, the action bar and the current song
 * stored in preferences together.
 */
package com.selbenix.thesongsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.io.File;

import com.selbenix.thesongsnew.F_pager_song_numbers_titles_subject.F_song_list;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

/** Browse the songs by number, title and subject, read one, open its links. */
public class SongsTest extends AppTest {

    /** Selects a tab of the list pager and gives its fragment. */
    private Fragment tab(int position) {
        ViewPager pager = (ViewPager) shown().getView().findViewById(R.id.pager);
        pager.setCurrentItem(position);
        idle();
        // Called once the page exists, instantiateItem is relied on to return the fragment already
        // on screen, not a new one.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /**
     * Tiles are tagged with their song number as an Integer, which findViewWithTag matches with
     * equals.
     */
    private View tapTile(int song) {
        View tile = tab(0).getView().findViewWithTag(song);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one point make a tap, so the tile's own touch handling
        // runs as it would on a device.
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        return tile;
    }

    private void assertSongOpen(int song) {
        assertTrue(shown() instanceof F_pager_song_numbers_and_text);
        assertEquals("Song " + song, title());
        assertEquals("Title of song " + song, String.valueOf(activity.getSupportActionBar().getSubtitle()));
        // Opening a song stores its number as the current song.
        assertEquals(song, prefs.getInt(Const.PREFS_CURRENT_SONG, 0));
    }

    @Test
    public void aTileOpensItsSong() throws Exception {
        startWithSongBook();
        View tiles = tab(0).getView();
        // The last tile is tagged Const.NUMBER_OF_SONGS and there is none after it.
        assertNotNull(tiles.findViewWithTag(Const.NUMBER_OF_SONGS));
        assertNull(tiles.findViewWithTag(Const.NUMBER_OF_SONGS + 1));
        tapTile(37);
        assertSongOpen(37);
    }

    @Test
    public void aTitleRowOpensItsSong() throws Exception {
        startWithSongBook();
        F_song_list titles = (F_song_list) tab(1);
        // Rows are zero based and in song order, so row 11 is song 12.
        assertEquals("12. Title of song 12", titles.getListAdapter().getItem(11));
        titles.getListView().performItemClick(null, 11, 11);
        idle();
        assertSongOpen(12);
    }

    @Test
    public void aSubjectRowOpensItsSong() throws Exception {
        startWithSongBook();
        F_song_list subjects = (F_song_list) tab(2);
        // Sorted by subject, so the rows are not in song order.
        assertEquals("Subject of song 1: 1. Title of song 1", subjects.getListAdapter().getItem(0));
        assertEquals("Subject of song 10: 10. Title of song 10", subjects.getListAdapter().getItem(1));
        subjects.getListView().performItemClick(null, 1, 1);
        idle();
        assertSongOpen(10);
    }

    @Test
    public void aSongShowsItsTextAndSwipingMovesToTheNext() throws Exception {
        startWithSongBook();
        openSong(20);
        assertSongOpen(20);
        // The last HTML given to loadDataWithBaseURL is what the page shows: it keeps the
        // combining acute, has inline style, and leaves footnotes out of the text.
        String html = shadowOf((WebView) songView().findViewById(R.id.wvsongtext)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Text of song 20 a\u0301men"));
        assertTrue(html.contains("<style>"));
        assertFalse(html.contains("Footnote of song 20"));

        ((ViewPager) shown().getView().findViewById(R.id.pager)).setCurrentItem(20);
        idle();
        assertSongOpen(21);
    }

    @Test
    public void aSongMissingFromTheSongBookOpensNothing() throws Exception {
        prefs.edit().putInt(Const.PREFS_LANGUAGE, Const.LANG_ENGLISH).commit();
        // The book holds 150 songs, so tile 151 has no song: tapping it keeps the list pager and
        // its background is the gray drawable.
        writeSongBook(new File(Const.APPDIR, "en_sjj_01.epub"), "en", 150);
        start();
        View tile = tapTile(151);
        assertTrue(shown() instanceof F_pager_song_numbers_titles_subject);
        assertEquals(R.drawable.color_gray, shadowOf(tile.getBackground()).getCreatedFromResId());
    }

    @Test
    public void noteAndScriptureLinksOpenDialogsFromTheirPages() throws Exception {
        startWithSongBook();
        openSong(5);
        WebView wv = (WebView) songView().findViewById(R.id.wvsongtext);
        String html = shadowOf(wv).getLastLoadDataWithBaseURL().data;
        // One href is a footnote link and the other a scripture link, both inside the song HTML.
        for (String href : new String[] {"dummy.html#fn1", "1102016805-extracted.xhtml#s1"}) {
            assertTrue(html.contains("href=\"" + href + "\""));
        }

        // Calling the WebView client directly takes the place of a tap on the link; true means the
        // WebView does not navigate, and a note dialog opens instead.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, Const.BASE_URL + "dummy.html#fn1"));
        assertEquals("Note 5", dialogTitle());
        assertTrue(ShadowView.innerText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Footnote of song 5"));

        // The scripture dialog is titled with the reference; the return value is not checked here.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, Const.BASE_URL + "1102016805-extracted.xhtml#s1");
        assertEquals("Ps 1:1", dialogTitle());
        assertTrue(ShadowView.innerText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Scripture of song 5"));
    }
}
