/*
 * Holds the app-wide constants: storage paths, preference keys, language indexes with their
 * display names and codes, and per-language download and notes paths. It also holds font size
 * limits and the int and String pairs that name each fragment state for Var.CurrentFragment and
 * the fragment manager tags. Most values are compile-time constants. MAIN_TABS instead reads
 * string resources through ThisApp's context when the class is first loaded, so that context must
 * already be set by then.
 */
package com.selbenix.thesongsnew;

import android.os.Environment;

import java.io.File;

public class Const {
	/**
	 * Evaluated once when the class loads; APPDIR and APPDIR_NOTES are built from it, giving a
	 * notes folder at external storage, then TheSongsNew, then notes.
	 */
	public static final File	EXTERNAL_STORAGE									= Environment.getExternalStorageDirectory();
	public static final String	APP_FOLDERNAME										= "TheSongsNew";
	public static final String	APPDIR												= EXTERNAL_STORAGE + "/" + APP_FOLDERNAME;
	public static final String	APPDIR_NOTES										= APPDIR + "/notes";
	public static final String	EPUB_EXTENSION										= ".epub";
	public static final String	OEBPS												= "OEBPS";
	
	//----- Swipe
	public static final int		SWIPE_MIN_DISTANCE									= 10;
	public static final int		SWIPE_MAX_OFF_PATH									= 250;
	
	// WOL constants; the system property of the same name points the notes site elsewhere.
	public static final String	WOL_MT1016_ROOT										= System.getProperty("WOL_MT1016_ROOT", "https://www.ps2911.com");
	/**
	 * Language indexes; the per-language arrays below follow this order, with 0 English, 1
	 * Russian, 2 Ukrainian and 3 German.
	 */
	public final static int     LANG_ENGLISH                                        = 0;
	public final static int     LANG_RUSSIAN                                        = 1;
	public final static int     LANG_UKRANIAN                                       = 2;
	public final static int     LANG_GERMAN                                         = 3;

	// Shared Preferences VARIABLE keys
	public final static String	PREFS_KEEP_SCREEN_ON								= "PREFS_KEEP_SCREEN_ON";
	public final static String	PREFS_LANGUAGE										= "PREFS_LANGUAGE";
	public final static String	PREFS_USE_LAST_SNNW	    							= "PREFS_USE_LAST_SNNW";
	public final static String	PREFS_CHANGED										= "PREFS_CHANGED";
	public final static String  SHOW_NOTES										    = "SHOW_NOTES";
	public final static String	PREFS_CURRENT_SONG									= "PREFS_CURRENT_SONG";
	public final static String	PREFS_FULLSCREEN_MODE								= "PREFS_FULLSCREEN_MODE";
	public final static String	PREFS_TEXT_FONT_SIZE								= "PREFS_TEXT_FONT_SIZE";
	/**
	 * Matches the publication code that appears in the SN_LINKS file names and the notes paths.
	 */
	public final static String	SN_CODE												= "sjj";
	public final static int		THE_FIRST_SONG_FILENAME								= 1102016801;
	public final static	int		NUMBER_OF_SONGS										= 151;
	/**
	 * The language dialog lists these by position, and the saved PREFS_LANGUAGE value is that
	 * position; LANG_CODES gives the code ACA_main puts in the title, so index 2 gives "uk".
	 */
	public final static String[]	LANGUAGES										= new String[]{"English", "Русский", "Українська"};
	public final static String[]	LANG_CODES										= {"en", "ru", "uk"};

	public static final String  USERAGENT_STRING                                    = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1944.0 Safari/537.36";

	/**
	 * Request code that pairs a storage permission request with its result callback.
	 */
	public static final int	PERMISSION_REQUEST_ACCESS_EXTERNAL_STORAGE				= 0;

	public static final int MIN_TEXT_FONT_SIZE                                     = 14;
	public static final int MAX_TEXT_FONT_SIZE                                     = 28;
	public static final int SEEKBAR_MAX_VALUE                                       = 7;
	public static final String  FONT_SIZE_DIALOG_FRAGMENT                   = "FONT_SIZE_DIALOG_FRAGMENT";
	public static final String PREFS_KEY_FONTSIZE                           = "PREFS_KEY_FONTSIZE";
	public static final String PREFS_KEY_ACCENT                             = "PREFS_KEY_ACCENT";

	/**
	 * Preference key for the flag marking a notes download as running; ACA_main resets it to false
	 * in both onCreate and onDestroy.
	 */
	public static final String DOWNLOADING_NOTES = "DOWNLOADING_NOTES";

	/**
	 * Indexed by language: the first three entries name songbook .epub files, while the German
	 * entry ends at a folder rather than a file.
	 */
	public static final String	SN_LINKS[] = {
			"https://download-a.akamaihd.net/files/media_publication/fb/sjj_E.epub",
			"https://download-a.akamaihd.net/files/media_publication/ce/sjj_U.epub",
			"https://download-a.akamaihd.net/files/media_publication/c1/sjj_K.epub",
			"https://download-a.akamaihd.net/files/media_books/"
	};

	/**
	 * One version string per language index, in the same order as SN_LINKS.
	 */
	public static final String[]	SN_FILE_VERSION = new String[] {"01", "01", "01", "01"};

	/**
	 * Per-language notes paths, in the same language index order as SN_LINKS.
	 */
	public static final String[]	SN_WOL_NOTES_LINK = new String[]{
		"/en/wol/mp/r1/lp-e-ru/sjj/2016/",
		"/ru/wol/mp/r2/lp-u-ru/sjj/2017/",
		"/uk/wol/mp/r15/lp-k-ru/sjj/2016/",
		"/de/"
	};

	public static final String BASE_URL = "app://needed/for/links/";
	public static final String	WEEK_OF_YEAR	= "WEEK_OF_YEAR";
	/**
	 * A CSS selector string that matches a div with the class dailytext.
	 */
	public static final String	WOL_IS_AVAILABLE        = "div.dailytext";
	public static final int ATTEMPTS_TO_TRY    = 5;

	// Fragments
	public static final int INT_DOWNLOAD_SONGBOOK_FRAGMENT = 1;
	public static final String DOWNLOAD_SONGBOOK_FRAGMENT = "DOWNLOAD_SONGBOOK_FRAGMENT";
	public static final int INT_SONG_TEXT_FRAGMENT = 2;
	public final static String  SONG_TEXT_FRAGMENT                      = "SONG_TEXT_FRAGMENT";
	public static final int INT_DOWNLOAD_NOTES_FRAGMENT    = 3;
	public static final String DOWNLOAD_NOTES_FRAGMENT = "DOWNLOAD_NOTES_FRAGMENT";
	public static final int INT_SONG_TILES_FRAGMENT = 4;
	public final static String  SONG_TILES_FRAGMENT                     = "SONG_TILES_FRAGMENT";
	public static final int INT_SONG_TITLES_FRAGMENT    = 5;
	/**
	 * ACA_main compares CurrentFragment against this value on resume to show the song pager again.
	 */
	public final static int INT_PAGER_SONGS_NUMBERS_AND_TEXT               = 7;
	public final static String PAGER_SONG_NUMBERS_AND_TEXT                = "PAGER_SONG_NUMBERS_AND_TEXT";
	public final static int INT_PAGER_SONGS_NUMBERS_TITLES_SUBJECT         = 6;
	public final static String PAGER_SONG_NUMBERS_AND_TITLES        = "PAGER_SONG_NUMBERS_AND_TITLES";
	public static final int	INT_SONG_SUBJECT_FRAGMENT    = 8;

	/**
	 * Built once when Const is initialized, from ThisApp's context, so the tab titles keep the
	 * locale of that moment for the rest of the process.
	 */
	public final static String[]	MAIN_TABS                                       = new String[] {
		ThisApp.getInstance().getContext().getResources().getString(R.string.Number),
		ThisApp.getInstance().getContext().getResources().getString(R.string.Title),
		ThisApp.getInstance().getContext().getResources().getString(R.string.Subject)
	};

	public final static String SONG_NUMBER = "SONG_NUMBER";
	public final static String SONG_TITLE = "SONG_TITLE";
	public final static String  SONG_TEXT_ARRAY = "SONG_TEXT_ARRAY";

	//in-app
	public static final String	DONATION_BLACK_DIAMOND								= "DONATION_BLACK_DIAMOND";
	public static final String	DONATION_DIAMOND									= "DONATION_DIAMOND";
	public static final String	DONATION_SAPPHIRE									= "DONATION_SAPPHIRE";
	public static final String	DONATION_EMERALD									= "DONATION_EMERALD";
	public static final String	DONATION_RUBY										= "DONATION_RUBY";

}
