package com.selbenix.thesongsnew;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host as Android gives it to the app, under Robolectric: one external storage folder for the
 * whole run (Const reads it once), AsyncTasks run as they are queued, and the app's singletons
 * start empty as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so the folder exists from class load; setUpHost hands the same path to Robolectric
     * before every test.
     */
    static final Path SDCARD = createSdcard();

    static {
        // From here on, SAXParserFactory.newInstance in this JVM returns AndroidSaxParserFactory.
        System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
        // The notes site: a server of the test's own on this machine, read once by Const.
        if (System.getProperty("WOL_MT1016_ROOT") == null) {
            // Port 0 asks the system for a free port. The socket closes at the end of the try,
            // releasing the port for NotesTest's HttpServer to bind.
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty("WOL_MT1016_ROOT", "http://localhost:" + free.getLocalPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected ActivityController<ACA_main> controller;
    protected ACA_main activity;
    protected SharedPreferences prefs;

    private static Path createSdcard() {
        try {
            return Files.createTempDirectory("sdcard");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void setUpHost() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(SDCARD);
        // Each AsyncTask's background part now runs synchronously inside execute(). What it posts
        // to the main looper still waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Nulling the static mInstance makes the next getInstance build a fresh object. Without
        // this, cached songs or a download id from the previous test would carry over.
        for (Class<?> singleton : new Class<?>[] {Var.class, TheSongsCache.class}) {
            Field f = singleton.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Robolectric gives each test a new application, so ThisApp is handed the current one
        // again.
        ThisApp.getInstance().setContext(RuntimeEnvironment.getApplication());
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // SDCARD is shared by every test, so the previous test's songbook and notes must be
        // removed here.
        deleteAll(new File(Const.APPDIR));
    }

    /** The app's bus outlives a test: the activity and its screens end, and leave it, with the test. */
    @After
    public void endActivity() {
        // controller stays null when a test never called start.
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Starts ACA_main the way the launcher does and lets the main thread settle. */
    protected ACA_main start() {
        // setup() takes the activity through create, start, postCreate, resume and visible; idle
        // then runs whatever those steps posted.
        controller = Robolectric.buildActivity(ACA_main.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** A returning user: English chosen before, its songbook of all songs in place. */
    protected ACA_main startWithSongBook() throws IOException {
        // commit rather than apply, so the language is written before the activity reads it at
        // launch.
        prefs.edit().putInt(Const.PREFS_LANGUAGE, Const.LANG_ENGLISH).commit();
        // Written before start so ACA_main finds an English songbook holding every song at launch.
        writeSongBook(new File(Const.APPDIR, "en_sjj_01.epub"), "en", Const.NUMBER_OF_SONGS);
        return start();
    }

    /** The user allows the storage permission when the app asks for it. */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The device's mobile data, its only connection here, goes down. */
    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With TYPE_MOBILE disconnected and no other connection, the app's connectivity check
        // finds no network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    static void idle() {
        // Runs the tasks queued on the main looper, including those posted while running, until
        // none is left.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens song N, as a tap on its tile or row does. */
    protected void openSong(int song) {
        activity.showSongTextFragment(song);
        idle();
    }

    /** Selects an item of ACA_main's menu. */
    protected void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** The view of the current song's page in the song pager. */
    protected View songView() {
        // The default 0 matches no page, so a missing current-song preference ends in the
        // AssertionError below.
        int song = prefs.getInt(Const.PREFS_CURRENT_SONG, 0);
        // The song pages are children of the shown fragment, and the pager can hold neighbours
        // too. The SONG_NUMBER argument picks the current one.
        for (Fragment f : shown().getChildFragmentManager().getFragments()) {
            if (f instanceof F_song_text && f.getArguments().getInt(Const.SONG_NUMBER) == song) {
                return f.getView();
            }
        }
        throw new AssertionError("no page for song " + song);
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.framelayout);
    }

    protected String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    static String dialogTitle() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // alertTitle is the appcompat id of the dialog's title view.
        return String.valueOf(((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
    }

    /**
     * A small songbook EPUB: pagenav.xhtml in the given language, songs 1 to count, each with an
     * accented word, a footnote link and aside, and a scripture link into its -extracted page.
     */
    static void writeSongBook(File file, String lang, int count) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "OEBPS/pagenav.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"" + lang + "\"><body/></html>");
            for (int n = 1; n <= count; n++) {
                // Song n's files are named THE_FIRST_SONG_FILENAME + n - 1, so song 1 uses
                // THE_FIRST_SONG_FILENAME itself.
                String name = String.valueOf(Const.THE_FIRST_SONG_FILENAME + n - 1);
                put(zip, "OEBPS/" + name + ".xhtml", "<html><head><meta charset=\"utf-8\"/></head><body>"
                        + "<p>Text of song " + n + " a\u0301men <a href=\"#fn1\">*</a> <a href=\"" + name + "-extracted.xhtml#s1\">Ps 1:1</a></p>"
                        + "<aside><div id=\"fn1\"><p><strong>(Note " + n + ")</strong> Footnote of song " + n + "</p></div></aside></body></html>");
                // The span id s1 is the target of the song page's link ending in #s1.
                put(zip, "OEBPS/" + name + "-extracted.xhtml", "<html><body><div class=\"extScrpCite\"><span id=\"s1\"></span>"
                        + "<strong>Ps 1:1</strong> Scripture of song " + n + "</div></body></html>");
            }
        }
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /**
     * Children are deleted first because File.delete fails on a folder that is not empty. For a
     * missing path, listFiles returns null and delete just returns false.
     */
    static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
