/*
 * Asks the system DownloadManager to fetch the song book EPUB for the current language and keeps
 * the enqueue id in Var.DownloadID so other code can follow the download. The outcome is posted on
 * the shared bus as an AsyncTaskResultEvent: 1 when a request was queued or there was no link, 0
 * when queuing threw.
 */
package com.selbenix.thesongsnew.asynctasks;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.selbenix.thesongsnew.Const;
import com.selbenix.thesongsnew.R;
import com.selbenix.thesongsnew.ThisApp;
import com.selbenix.thesongsnew.Util;
import com.selbenix.thesongsnew.Var;

import java.io.File;

public class AsyncTaskDownloadSongBook extends AsyncTask<Void, Void, Integer> {
    private DownloadManager dm;
    private String tag = "AsyncTaskDownloadSongBook";

    @Override
    protected Integer doInBackground(Void... params) {
        int result = 0;

        // Runs first, because CurrentLanguage, SNEPUBFileName and SNFileFullpath are read from Var
        // below.
        Util.initLangAndPathVars();

        String epublink = Util.getDownloadLink(Const.SN_CODE, Var.getInstance().CurrentLanguage);

        if (epublink != null) {
            try {
                Context context = ThisApp.getInstance().getContext();
                String sEPUBFileName = Var.getInstance().SNEPUBFileName;

                dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(epublink));
                request.setTitle(context.getResources().getString(R.string.SongBook));
                request.setDescription(sEPUBFileName);
                // Saves the file as SNEPUBFileName in a TheSongsNew folder on public external
                // storage, the path that SongBookFileExists checks. Android 10 and later refuse a
                // public folder that is not a standard one, so the file itself is given.
                request.setDestinationUri(Uri.fromFile(new File(Var.getInstance().SNFileFullpath)));
                // enqueue returns at once and the file arrives later, so a result of 1 means
                // queued, not downloaded.
                Var.getInstance().DownloadID = dm.enqueue(request);
                result = 1;
            } catch (Exception e) {
                Log.e(tag, e.toString());
            }
        } else {
            // With no link nothing is queued, yet the result is still 1, the same as success.
            result = 1;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        AsyncTaskBus.getInstance().post(new AsyncTaskResultEvent(result));
    }
}
