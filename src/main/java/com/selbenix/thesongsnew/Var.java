/*
 * Process-wide singleton holding mutable state that the app's classes share: the current language
 * and the EPUB file name and path that Util.initLangAndPathVars sets, plus fragment, dialog-time,
 * download and background-task values.
 */
package com.selbenix.thesongsnew;

public class Var {

    private static Var mInstance = null;

    public long LastDialogMillis;
    public long DownloadID;

    public int CurrentFragment;
    public int CurrentLanguage;

    public String SNEPUBFileName;
    public String SNFileFullpath;

    public boolean AsynctaskCacheIsRunning;

    protected Var() {

        LastDialogMillis = 0;

        CurrentFragment = -1;
        // -1 means no language is chosen yet; Util.initLangAndPathVars replaces it with the stored
        // or default language.
        CurrentLanguage = -1;

        SNEPUBFileName = null;
        SNFileFullpath = null;

        AsynctaskCacheIsRunning = false;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; reads and writes of
     * the public fields are not synchronized.
     */
    public static synchronized Var getInstance() {
        if (null == mInstance) {
            mInstance = new Var();
        }
        return mInstance;
    }

}
