package com.selbenix.thesongsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbenix.thesongsnew.asynctasks.AsyncTaskBus;
import com.selbenix.thesongsnew.asynctasks.AsyncTaskResultEvent;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** A song's notes, downloaded from a notes site served on this machine. */
public class NotesTest extends AppTest {
    /**
     * A 200 by 100 image; changeViewTogglesBetweenTheNotesAndTheText checks that it is drawn at
     * screen width.
     */
    static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"200\" height=\"100\"><rect width=\"200\" height=\"100\"/></svg>";
    private HttpServer site;

    @Before
    public void serveTheNotesSite() throws Exception {
        // The port comes from Const.WOL_MT1016_ROOT, which AppTest set to a port it found free.
        site = HttpServer.create(new InetSocketAddress("localhost", URI.create(Const.WOL_MT1016_ROOT).getPort()), 0);
        site.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // A song's notes path is this prefix followed by its number, so song 2's is prefix +
            // "2".
            String prefix = Const.SN_WOL_NOTES_LINK[Const.LANG_ENGLISH];
            // The site's home page, and every song's notes but song 2's.
            byte[] body = path.equals("/") ? "<html><body>notes</body></html>".getBytes(StandardCharsets.UTF_8)
                    : path.startsWith(prefix) && !path.equals(prefix + "2") ? SVG.getBytes(StandardCharsets.UTF_8) : null;
            exchange.getResponseHeaders().set("Content-Type", path.equals("/") ? "text/html" : "image/svg+xml");
            // A length of -1 sends no body, as a 404 here carries none.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        site.start();
        grantStorage();
    }

    @After
    public void stopTheSite() {
        site.stop(0);
    }

    @Test
    public void downloadingTheNotesEndsOnTheLastSongWithItsNotes() throws Exception {
        startWithSongBook();
        openSong(7);
        menu(R.id.changeview);
        assertTrue(shown() instanceof F_download_notes);

        // A one-element array lets the anonymous listener write the result; it stays -1 if no
        // event arrives.
        final int[] result = {-1};
        Object listener = new Object() {
            @Subscribe
            public void onResult(AsyncTaskResultEvent event) {
                result[0] = event.getResult();
            }
        };
        AsyncTaskBus.getInstance().register(listener);
        button().performClick();
        TextView text = (TextView) shown().getView().findViewById(R.id.tvText);
        Set<String> counts = new HashSet<>();
        // Tasks run one at a time instead of through idle(), so the progress text is sampled after
        // each task and intermediate counts are not lost.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            counts.add(text.getText().toString());
        }
        AsyncTaskBus.getInstance().unregister(listener);
        // A result of 0 is expected even with song 2's 404 in the run.
        assertEquals("song 2 failed", 0, result[0]);
        for (int n : new int[] {2, 151}) {
            // Progress passed song 2, the failing one, and still went on to the last song.
            assertTrue(counts.contains(activity.getString(R.string.WaitDownloadNotes) + " " + n + " of 151"));
        }

        for (int n = 1; n <= Const.NUMBER_OF_SONGS; n++) {
            File notes = new File(Const.APPDIR_NOTES, "en_" + n);
            // The file name is the language prefix and the song number, for example en_7; only
            // song 2 has none.
            assertEquals(notes.getName(), n != 2, notes.exists());
        }
        assertEquals(SVG, new String(Files.readAllBytes(new File(Const.APPDIR_NOTES, "en_151").toPath()), StandardCharsets.UTF_8));
        // After the download the song pager is back on song 7, now showing its notes image.
        assertTrue(shown() instanceof F_pager_song_numbers_and_text);
        assertEquals("Song 7", title());
        assertEquals(View.VISIBLE, songView().findViewById(R.id.iv).getVisibility());

        // Song 2 has no notes: its text shows.
        openSong(2);
        assertEquals(View.VISIBLE, songView().findViewById(R.id.wvsongtext).getVisibility());
    }

    private View button() {
        return shown().getView().findViewById(R.id.btnDownload);
    }

    @Test
    public void aDownloadThatEndedWithoutItsScreenLeavesTheButtonForAnother() throws Exception {
        // As a process killed during a download leaves it.
        prefs.edit().putBoolean(Const.DOWNLOADING_NOTES, true).commit();
        startWithSongBook();
        openSong(7);
        menu(R.id.changeview);
        assertEquals(View.VISIBLE, button().getVisibility());

        // The user leaves the screen while the download runs; it ends later (the site is down).
        List<Runnable> download = new ArrayList<>();
        // The executor now only collects the task, so the download stays pending while the user
        // leaves the screen.
        ShadowPausedAsyncTask.overrideExecutor(download::add);
        // With the site stopped, the pending download fails when it finally runs.
        site.stop(0);
        button().performClick();
        activity.onBackPressed();
        idle();
        // The download ends only after its screen is gone; coming back to the screen must still
        // offer the button.
        download.get(0).run();
        idle();
        openSong(7);
        menu(R.id.changeview);
        assertEquals(View.VISIBLE, button().getVisibility());
    }

    @Test
    public void offlineShowsNoInternetAndStartsNothing() throws Exception {
        startWithSongBook();
        openSong(7);
        menu(R.id.changeview);
        goOffline();
        button().performClick();
        idle();
        assertEquals(activity.getString(R.string.NoInternet), ShadowToast.getTextOfLatestToast());
        // The offline check runs before the download starts, so the flag is never set and no notes
        // file is written.
        assertFalse(prefs.getBoolean(Const.DOWNLOADING_NOTES, false));
        assertEquals(0, new File(Const.APPDIR_NOTES).list().length);
        assertTrue(shown() instanceof F_download_notes);
    }

    @Test
    public void changeViewTogglesBetweenTheNotesAndTheText() throws Exception {
        startWithSongBook();
        // Song 7's notes file is written directly, so changeview shows the image without
        // downloading.
        Files.write(Util.getSVGFile(7).toPath(), SVG.getBytes(StandardCharsets.UTF_8));
        openSong(7);
        menu(R.id.changeview);
        assertTrue(prefs.getBoolean(Const.SHOW_NOTES, false));
        ImageView iv = (ImageView) songView().findViewById(R.id.iv);
        assertEquals(View.VISIBLE, iv.getVisibility());
        assertEquals(View.GONE, songView().findViewById(R.id.wvsongtext).getVisibility());
        // The bitmap's width equals the display width, so the SVG is rendered scaled to the screen
        // rather than at its own 200 pixels.
        assertEquals(Util.getScreenWidth(activity.getWindowManager().getDefaultDisplay()),
                ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());

        menu(R.id.changeview);
        assertFalse(prefs.getBoolean(Const.SHOW_NOTES, true));
        assertEquals(View.VISIBLE, songView().findViewById(R.id.wvsongtext).getVisibility());
    }
}
