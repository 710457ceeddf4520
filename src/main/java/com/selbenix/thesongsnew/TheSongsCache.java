/*
 * Lazily created process-wide cache of song data, indexed by song number minus one. A miss, null
 * or empty, reads the song straight from the EPUB and starts AsyncTaskCache to fill the cache in
 * the background, unless Var reports it is already running.
 */
package com.selbenix.thesongsnew;

import com.selbenix.thesongsnew.asynctasks.AsyncTaskCache;

public class TheSongsCache {
	
	public int cachedLanguage = -1;
	public String[] cacheSongs;
	public String[] cacheSongsExtracted;
	private static TheSongsCache mInstance= null;
	
	protected TheSongsCache(){
	   Util.initLangAndPathVars(); 
	   cacheSongs = new String[Const.NUMBER_OF_SONGS];
	   cacheSongsExtracted = new String[Const.NUMBER_OF_SONGS];
	}
	public static synchronized TheSongsCache getInstance(){
	    if(null == mInstance){
	        mInstance = new TheSongsCache();
	    }
	    return mInstance;
	}
	
	public String[] getSong(int songnumber) {
		String[] songdata = new String[2];
		// Song 1 is stored at index 0; an empty string counts as a miss like null.
		if(cacheSongs[songnumber - 1] != null && cacheSongs[songnumber - 1].equals("") == false) {
			songdata[0] = cacheSongs[songnumber - 1];
			songdata[1] = cacheSongsExtracted[songnumber - 1];
		} else {
			songdata = Util.readEPUBSongText(songnumber);
			// fill the cache in the background
			if(Var.getInstance().AsynctaskCacheIsRunning == false) {
				new AsyncTaskCache().execute();
			}
		}
		return songdata;
	}
}
