/*
 * Fills the song cache in the background. It raises the running flag, reads each song's text for
 * the current language and stores its two strings, then clears the flag on the UI thread.
 */
package com.selbenix.thesongsnew.asynctasks;

import android.os.AsyncTask;

import com.selbenix.thesongsnew.Const;
import com.selbenix.thesongsnew.TheSongsCache;
import com.selbenix.thesongsnew.Util;
import com.selbenix.thesongsnew.Var;

public class AsyncTaskCache extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
        Var.getInstance().AsynctaskCacheIsRunning = true;
        Util.initLangAndPathVars();

        TheSongsCache.getInstance().cachedLanguage = Var.getInstance().CurrentLanguage;
        for (int snum = 1; snum <= Const.NUMBER_OF_SONGS; snum++) {
            String[] songdata = Util.readEPUBSongText(snum);
            // Songs are numbered from 1 but the arrays start at 0, so song 1 goes to slot 0.
            TheSongsCache.getInstance().cacheSongs[snum - 1] = songdata[0];
            TheSongsCache.getInstance().cacheSongsExtracted[snum - 1] = songdata[1];
        }
        return null;
	}

	@Override
	protected void onPostExecute(Void data) {
		Var.getInstance().AsynctaskCacheIsRunning = false;
	}
}
