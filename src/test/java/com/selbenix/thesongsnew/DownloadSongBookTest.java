package com.selbenix.thesongsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The songbook download, with Robolectric's DownloadManager as the device's. */
public class DownloadSongBookTest extends AppTest {

    @Before
    public void englishChosen() {
        // commit so the stored language is in place before start() reads it.
        prefs.edit().putInt(Const.PREFS_LANGUAGE, Const.LANG_ENGLISH).commit();
    }

    private View button() {
        return shown().getView().findViewById(R.id.btnDownload);
    }

    private String text() {
        return String.valueOf(((TextView) shown().getView().findViewById(R.id.tvText)).getText());
    }

    @Test
    public void theQueuedDownloadOpensTheSongListWhenComplete() throws Exception {
        grantStorage();
        start();
        button().performClick();
        idle();
        // The wait message shows as soon as the request is queued, before any file arrives.
        assertEquals(activity.getString(R.string.WaitDownloadSN), text());

        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = shadowOf(dm);
        // Var.DownloadID holds the id of the queued request, which the shadow looks up.
        DownloadManager.Request request = sdm.getRequest(Var.getInstance().DownloadID);
        assertEquals(Const.SN_LINKS[0], shadowOf(request).getUri().toString());
        File destination = new File(shadowOf(request).getDestination().getPath());
        assertEquals(new File(Const.APPDIR, "en_sjj_01.epub"), destination);

        // The user leaves the app and comes back while the download runs: one receiver waits.
        controller.pause().stop();
        controller.restart().resume();
        idle();
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(complete).size());

        // The device's part: the file arrives, the download is marked done and announced.
        writeSongBook(destination, "en", 3);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(complete);
        idle();
        assertTrue(shown() instanceof F_pager_song_numbers_titles_subject);
    }

    @Test
    public void refusedPermissionShowsNoPermission() {
        // No grantStorage here: the permission is not granted, so the click shows NoPermission and
        // hides the button.
        start();
        button().performClick();
        assertEquals(activity.getString(R.string.NoPermission), text());
        assertEquals(View.GONE, button().getVisibility());
    }

    @Test
    public void offlineShowsNoInternetAndQueuesNothing() {
        grantStorage();
        goOffline();
        start();
        button().performClick();
        idle();
        assertEquals(activity.getString(R.string.NoInternet), ShadowToast.getTextOfLatestToast());
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Zero requests: the connectivity check runs before anything is queued.
        assertEquals(0, shadowOf(dm).getRequestCount());
    }
}
