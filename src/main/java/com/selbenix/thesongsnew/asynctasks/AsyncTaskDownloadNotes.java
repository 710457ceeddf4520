package com.selbenix.thesongsnew.asynctasks;

import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selbenix.thesongsnew.Const;
import com.selbenix.thesongsnew.R;
import com.selbenix.thesongsnew.ThisApp;
import com.selbenix.thesongsnew.Util;
import com.selbenix.thesongsnew.Var;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Fetches the note files that are missing for songs 1 to 151 and publishes each song number as
 * progress. The result is 1, or 0 when any song's download failed.
 */
public class AsyncTaskDownloadNotes extends AsyncTask<Void, Integer, Integer> {
    private String tag = "AsyncTaskDownloadNotes";

	@Override
	protected Integer doInBackground(Void... params) {
        int result = 1;

        // Up to five attempts to reach the main site before downloading
        // The loop stops at the first successful fetch; failures are only logged, and the
        // downloads below run even if all five attempts fail.
        for (int i = 1; i<=Const.ATTEMPTS_TO_TRY; i++) {
            try {
                Document doc = Jsoup.connect(Const.WOL_MT1016_ROOT).userAgent(Const.USERAGENT_STRING).get();
                if (doc != null) {
                    break;
                }
            } catch (Exception ex) {
                Log.e(tag, ex.toString());
            }
        }

        for (int snum = 1; snum <= Const.NUMBER_OF_SONGS; snum++) {
            // Published before the existence check, so songs that are skipped still advance the
            // progress count.
            publishProgress(snum);
            File file = Util.getSVGFile(snum);
            // Files already on disk are kept, so a rerun fetches only songs that are missing or
            // were removed after a failure.
            if (!file.exists()) {
                // The URL is the site root, then the language path selected by CurrentLanguage,
                // then the song's entry at index snum-1 of the resource array.
                String slink = Const.WOL_MT1016_ROOT + Const.SN_WOL_NOTES_LINK[Var.getInstance().CurrentLanguage] + ThisApp.getInstance().getContext().getResources().getStringArray(R.array.sasnwolnoteslinks)[snum-1];

                HttpURLConnection httpConnection = null;
                try {
                    URL url = new URL(slink);
                    httpConnection = (HttpURLConnection) url.openConnection();
                    httpConnection.setRequestMethod("GET");
                    httpConnection.connect();
                    try (FileOutputStream foutstream = new FileOutputStream(file);
                         InputStream instream = httpConnection.getInputStream()) {
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = instream.read(buffer)) > 0) {
                            foutstream.write(buffer, 0, len);
                        }
                    }
                } catch (Exception ex) {
                    Log.e(tag, ex.toString());
                    result = 0;
                    // Remove a partially written file
                    if (file.exists()) {file.delete();}
                } finally {
                    if (httpConnection != null) {httpConnection.disconnect();}
                }
            }
        }
	return result;
	}

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // progress[0] is the single song number that was published.
        AsyncTaskBus.getInstance().post(new AsyncTaskProgressEvent(progress[0]));
    }

	@Override
	protected void onPostExecute(Integer result) {
	    super.onPostExecute(result);
        // The download has ended, whether or not its screen is still there to hear of it.
        PreferenceManager.getDefaultSharedPreferences(ThisApp.getInstance().getContext()).edit().putBoolean(Const.DOWNLOADING_NOTES, false).commit();
        AsyncTaskBus.getInstance().post(new AsyncTaskResultEvent(result));
	}
}
