/*
 * Runs the app's one screen by swapping fragments in a single frame layout: a number/title/subject
 * pager, a songbook download screen, a song text pager and a notes download screen. onCreate sets
 * up preferences, the event bus and background tasks. onResume applies screen settings, reloads
 * language variables and calls runApp. runApp picks the fragment from whether the songbook file
 * exists and from the shared Var.CurrentFragment value. Menu items, the language dialog and back
 * presses change preferences, pop the back stack and call resetAppData to return the bar and menu
 * to the list state.
 */
package com.selbenix.thesongsnew;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.selbenix.thesongsnew.asynctasks.AsyncTaskBooleanResult;
import com.selbenix.thesongsnew.asynctasks.AsyncTaskBus;
import com.selbenix.thesongsnew.asynctasks.AsyncTaskCache;
import com.selbenix.thesongsnew.asynctasks.AsyncTaskCheckDonation;
import com.squareup.otto.Subscribe;

import java.util.Locale;

 public class ACA_main extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

	private static final String tag = ACA_main.class.getSimpleName();
	/**
	 * Kept from onCreateOptionsMenu so other methods can change item visibility later; it is null
	 * until the menu is first created, which the show/hide helpers absorb by catching the
	 * exception.
	 */
	private Menu mMainMenu;
	/**
	 * Language choice held while the dialog is open: seeded with the saved index, overwritten by
	 * each radio click and saved only when OK is pressed.
	 */
	private int mLanguageIndex;
	private ActionBar mSupportActionBar;
	private SharedPreferences prefs;
	/**
	 * Cached in onCreate; it is the same manager that getSupportFragmentManager() returns
	 * elsewhere in this class.
	 */
	private FragmentManager mfm;

	/*----------------------------------------------------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aca_main);
		// Set before the other setup steps because Const.MAIN_TABS reads string resources through
		// this context when Const is first loaded.
		ThisApp.getInstance().setContext(getApplicationContext());
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Cleared on create as on destroy, so the flag of a process that was killed during a
		// notes download, without onDestroy, does not stay true.
		prefs.edit().putBoolean(Const.DOWNLOADING_NOTES, false).commit();
		
		mfm = getSupportFragmentManager();
		mfm.addOnBackStackChangedListener(this);
		mSupportActionBar = getSupportActionBar();
		mSupportActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.actionbarcolor)));
		
		Util.createProgramFolder();
		
		// Registration lets onAsyncTaskResult receive bus events; a failure is only logged, so the
		// activity still starts.
		try {
			AsyncTaskBus.getInstance().register(this);
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
		
		// A missing language key reads as the -1 default and marks a first start, so the language
		// dialog opens; the choice is saved when OK is pressed.
		if(prefs.getInt(Const.PREFS_LANGUAGE, -1)==-1) {
			showLanguagesDialog();
		}
		
		new AsyncTaskCheckDonation().execute();
		// The shared flag keeps a second cache task from starting when the activity is recreated
		// while one is still running.
		if(!Var.getInstance().AsynctaskCacheIsRunning) new AsyncTaskCache().execute();
	}

	/*----------------------------------------------------------------------------------*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mainmenu, menu);
		mMainMenu = menu;
		
		// Only one of the two items is made visible here: change-view when song text is current,
		// otherwise the language item.
		if(Var.getInstance().CurrentFragment == Const.INT_SONG_TEXT_FRAGMENT) showChangeViewMenuItem();
		else showChangeLanguageMenuItem();
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/*----------------------------------------------------------------------------------*/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// Only the key-up of MENU is consumed, and it opens the menumore item; the key-down of
		// MENU and every other key go to the default handling.
		if(event.getAction()==KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_MENU:
					mMainMenu.performIdentifierAction(R.id.menumore, 0);
					break;
				default:
					result = super.dispatchKeyEvent(event);
			}
		}
		else result = super.dispatchKeyEvent(event);
		return result;
	}
	
	/*----------------------------------------------------------------------------------*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		switch (id) {
			// Home button
			case android.R.id.home:
				onBackPressed();
				break;
			
			// Flips the notes preference, then drops the song pager and everything above it. If an
			// SVG file exists for the saved song, a new song pager is built with the new setting;
			// otherwise the list state is restored and the notes download screen opens.
			case R.id.changeview:
				SharedPreferences.Editor prefsEditor = prefs.edit();
				if(prefs.getBoolean(Const.SHOW_NOTES, false)) {
					prefsEditor.putBoolean(Const.SHOW_NOTES, false);
				}
				else {
					prefsEditor.putBoolean(Const.SHOW_NOTES, true);
				}
				prefsEditor.commit();
				
				int isongnumber = prefs.getInt(Const.PREFS_CURRENT_SONG, 0);
				popFragmentBackStack(Const.PAGER_SONG_NUMBERS_AND_TEXT);
				if(Util.SVGFileExists(isongnumber)) {
					showSongTextFragment(isongnumber);
				}
				else {
					resetAppData();
					hideChangeLanguageMenuItem();
					showDownloadNotesFragment();
				}
				break;
			
			case R.id.language:
				showLanguagesDialog();
				break;
			
			case R.id.settings:
				startActivity(new Intent(this, ACA_preferences.class));
				break;
			
			case R.id.about:
				startActivity(new Intent(this, ACA_about.class));
				break;
			
			default:
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/*----------------------------------------------------------------------------------*/
	
	@Override
	public void onBackStackChanged() {
	}
	
	/*----------------------------------------------------------------------------------*/
	public void runApp() {
		Fragment f;
		
		//************************** Check the phone ***************************
		String manuf = Build.MANUFACTURER.toLowerCase(Locale.getDefault());
		String model = Build.MODEL.toLowerCase(Locale.getDefault());
		String device = Build.DEVICE.toLowerCase(Locale.getDefault());
		// When the combined lowercase manufacturer, model and device string contains this marker,
		// the activity finishes; finish() does not return, so the fragment logic below still runs
		// in this call.
		if((manuf + " " + model + " " + device).contains("htt92_wet_jb9")) {
			finish();
		}
		//**********************************************************************
		
		if(Util.SongBookFileExists()) {
			if(Var.getInstance().CurrentFragment == -1) {
				if(getSupportFragmentManager().getBackStackEntryCount()==0) {
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.framelayout, F_pager_song_numbers_titles_subject.newInstance(), Const.PAGER_SONG_NUMBERS_AND_TITLES)
							.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
							.addToBackStack(Const.PAGER_SONG_NUMBERS_AND_TITLES)
							.commit();
				}
				else {
					f = mfm.findFragmentByTag(Const.PAGER_SONG_NUMBERS_AND_TITLES);
					mfm.beginTransaction().show(f).commit();
				}
			}
			if(Var.getInstance().CurrentFragment == Const.INT_PAGER_SONGS_NUMBERS_AND_TEXT) {
				showActionBarBackButton();
				f = mfm.findFragmentByTag(Const.PAGER_SONG_NUMBERS_AND_TEXT);
				mfm.beginTransaction().show(f).commit();
			}
			if(Var.getInstance().CurrentFragment == Const.INT_DOWNLOAD_NOTES_FRAGMENT) {
				showActionBarBackButton();
				f = mfm.findFragmentByTag(Const.DOWNLOAD_NOTES_FRAGMENT);
				mfm.beginTransaction().show(f).commit();
			}
		}
		else {
			showDownloadFragment();
		}
	}
	
	/*----------------------------------------------------------------------------------*/
	@Override
	public void onResume() {
		super.onResume();
		ThisApp.getInstance().setContext(getApplicationContext());
		
		// Keep screen on ---------------------------
		boolean bKeepScreenOn = prefs.getBoolean(Const.PREFS_KEEP_SCREEN_ON, false);
		if(bKeepScreenOn) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Language variables are reloaded first so the title's code, taken from LANG_CODES by
		// CurrentLanguage, matches the saved choice; for example, index 1 gives "AppName - ru".
		Util.initLangAndPathVars();
		setActionBarTitle(getResources().getString(R.string.AppName) + " - " + Const.LANG_CODES[Var.getInstance().CurrentLanguage]);
		
		// Runs on every resume, not only after onCreate, so returning to the activity shows again
		// whichever fragment CurrentFragment names.
		runApp();
	}

	/*--------------------------------------------------*/
	private void showDownloadFragment() {
		Fragment f;
		// If the download screen is already current it is only shown again; otherwise a new one
		// replaces the frame content and is pushed on the back stack under its tag.
		if(Var.getInstance().CurrentFragment == Const.INT_DOWNLOAD_SONGBOOK_FRAGMENT) {
			f = mfm.findFragmentByTag(Const.DOWNLOAD_SONGBOOK_FRAGMENT);
			mfm.beginTransaction().show(f).commit();
		}
		else {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.framelayout, F_download_songbook.newInstance(), Const.DOWNLOAD_SONGBOOK_FRAGMENT)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.addToBackStack(Const.DOWNLOAD_SONGBOOK_FRAGMENT)
					.commit();
		}
	}

	/*--------------------------------------------------*/
	private void showDownloadNotesFragment() {
		// Each call pushes a new notes download fragment with the back arrow on.
		showActionBarBackButton();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.framelayout, F_download_notes.newInstance(), Const.DOWNLOAD_NOTES_FRAGMENT)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.addToBackStack(Const.DOWNLOAD_NOTES_FRAGMENT)
				.commit();
	}
/*----------------------------------------------------------------------------------*/
	public void showLastSong() {
		// Falls back to 0 when no song has been saved.
		int isongnumber = prefs.getInt(Const.PREFS_CURRENT_SONG, 0);
		showSongTextFragment(isongnumber);
	}
	/*----------------------------------------------------------------------------------*/
	public boolean showSongTextFragment(int SongNumber) {
		boolean result = false;
		if(!Util.readEPUBSongText(SongNumber)[0].equals("")) {
			//show song
			if(SongNumber!=prefs.getInt(Const.PREFS_CURRENT_SONG, 999)) {
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putInt(Const.PREFS_CURRENT_SONG, SongNumber);
				prefsEditor.commit();
			}
			setActionBarTitle(getResources().getString(R.string.Song) + " " + String.valueOf(SongNumber));
			// Titles are indexed from 0 and songs from 1, so song 1 takes element 0 of sasongs.
			setActionBarSubTitle(getResources().getStringArray(R.array.sasongs)[SongNumber-1]);
			
			Bundle bundle = new Bundle();
			bundle.putInt(Const.SONG_NUMBER, SongNumber);
			
			Fragment f = new F_pager_song_numbers_and_text();
			f.setArguments(bundle);
			
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.framelayout, f, Const.PAGER_SONG_NUMBERS_AND_TEXT)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.addToBackStack(Const.PAGER_SONG_NUMBERS_AND_TEXT)
					.commit();

			showActionBarBackButton();
			// Change-view appears only for the four listed languages; for any other index the item
			// keeps its current visibility.
			switch (Var.getInstance().CurrentLanguage) {
				case Const.LANG_ENGLISH:
				case Const.LANG_RUSSIAN:
				case Const.LANG_UKRANIAN:
				case Const.LANG_GERMAN:
					showChangeViewMenuItem();
					break;
			}
			hideChangeLanguageMenuItem();
			result = true;
		}
		return result;
	}

	/*----------------------------------------------------------------------------------*/
	@Override
	public void onBackPressed() {
		// The checks run after the pop. One entry left means the root screen is back, so the title
		// and menu are reset. No entries left means nothing remains to show, so CurrentFragment is
		// cleared and the activity closes.
		super.onBackPressed();
		
		// The bar is shown again on any back press in case a screen hid it.
		if (!mSupportActionBar.isShowing()) {
			mSupportActionBar.show();
		}
		if(mfm.getBackStackEntryCount() == 1) {
			resetAppData();
		}
		if(mfm.getBackStackEntryCount() == 0) {
			Var.getInstance().CurrentFragment=-1;
			finish();
		}
	}
	
	/*----------------------------------------------------------------------------------*/
	public void setActionBarTitle(CharSequence title) {
		mSupportActionBar.setTitle(title);
	}
	
	/*----------------------------------------------------------------------------------*/
	public void setActionBarSubTitle(CharSequence subtitle) {
		mSupportActionBar.setSubtitle(subtitle);
	}
	
	/*----------------------------------------------------------------------------------*/
	public void showActionBarBackButton() {
		mSupportActionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	/*----------------------------------------------------------------------------------*/
	public void showChangeViewMenuItem() {
		// With a null mMainMenu the call throws before the menu is created; the exception is
		// ignored so callers need not check.
		try {
			mMainMenu.findItem(R.id.changeview).setVisible(true);
		} catch (Exception e) {
		}
	}

	/*----------------------------------------------------------------------------------*/
	public void hideChangeViewMenuItem() {
		try {
			mMainMenu.findItem(R.id.changeview).setVisible(false);
		} catch (Exception e) {
		}
	}
	/*----------------------------------------------------------------------------------*/
	public void showChangeLanguageMenuItem() {
		try {
			mMainMenu.findItem(R.id.language).setVisible(true);
		} catch (Exception e) {
		}
	}
	/*----------------------------------------------------------------------------------*/
	public void hideChangeLanguageMenuItem() {
		try {
			mMainMenu.findItem(R.id.language).setVisible(false);
		} catch (Exception e) {
		}
	}
	/*----------------------------------------------------------------------------------*/
	public void resetAppData() {
		// Returns the bar and menu to the root list state: change-view hidden, language item
		// shown, no subtitle, no back arrow, and the title carrying the current language code.
		hideChangeViewMenuItem();
		showChangeLanguageMenuItem();
		Var.getInstance().CurrentFragment=-1;
		setActionBarTitle(getResources().getString(R.string.AppName) + " - " + Const.LANG_CODES[Var.getInstance().CurrentLanguage]);
		setActionBarSubTitle(null);
		mSupportActionBar.setDisplayHomeAsUpEnabled(false);

		// Clears the PREFS_CHANGED flag once the root state is restored.
		if (prefs.getBoolean(Const.PREFS_CHANGED, false)) {
			if(Var.getInstance().CurrentFragment != Const.INT_SONG_TEXT_FRAGMENT) {
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putBoolean(Const.PREFS_CHANGED, false);
				prefsEditor.commit();
			}
		}
	}
	
	/*----------------------------------------------------------------------------------*/
	@Override
	public void onPause() {
		super.onPause();
		// When PREFS_USE_LAST_SNNW is set, leaving the activity drops every fragment and resets
		// the bar, so the next onResume rebuilds the screen from runApp's root logic.
		if (prefs.getBoolean(Const.PREFS_USE_LAST_SNNW, false)) {
			clearFragmentBackStack();
			resetAppData();
		}
	}
	
	/*----------------------------------------------------------------------------------*/
	public void popFragmentBackStack(String fragment) {
		// POP_BACK_STACK_INCLUSIVE removes the named entry as well as everything above it.
		mfm.popBackStack(fragment, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/*----------------------------------------------------------------------------------*/
	public void clearFragmentBackStack() {
		// Uses the immediate pop so the count drops on each pass; the asynchronous popBackStack
		// would leave the count unchanged inside this loop, and the loop would never end.
		while(mfm.getBackStackEntryCount()>0) {
			mfm.popBackStackImmediate();
		}
	}

	/*----------------------------------------------------------------------------------*/
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The same reset as in onCreate, so no notes download stays marked as running once the
		// activity is gone.
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean(Const.DOWNLOADING_NOTES, false);
		prefsEditor.commit();
		
		try {
			// Undoes the registration made in onCreate, so no bus events reach a destroyed
			// activity.
			AsyncTaskBus.getInstance().unregister(this);
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
		
	}

	/***************************************************************************
	 * ++++++++++++++++++++++++++++++ Donations stuff ++++++++++++++++++++++++++
	 ***************************************************************************/
	@Subscribe
	public void onAsyncTaskResult(AsyncTaskBooleanResult DonationCheck) {
	}
	
	/***************************************************************************
	 * ++++++++++++++++++++++++++++++ Donations stuff ++++++++++++++++++++++++++
	 ***************************************************************************/

	/*----------------------------------------------------------------------------------*/
	public void showAlertDialog(String title, String message, int theme) {
		// theme is a dialog theme resource id, used both for the builder and for the message view
		// that Util.getViewForDialog makes.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, theme);
		builder.setTitle(title).setView(Util.getViewForDialog(message, theme));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/*----------------------------------------------------------------------------------*/
	public void showLanguagesDialog() {
		// The dialog theme id comes from the DialogResId entry of the bundle that
		// Util.getReadyView builds from prefs.
		int iDialogResId = Util.getReadyView(this, prefs).getInt("DialogResId");
		// Pre-selects the saved language, or English when none is saved.
		int checkedItemIndex = prefs.getInt(Const.PREFS_LANGUAGE, Const.LANG_ENGLISH);
		
		mLanguageIndex = checkedItemIndex;
		new AlertDialog.Builder(this, iDialogResId)
				.setTitle(getResources().getString(R.string.ChooseLanguage))
				.setSingleChoiceItems(Const.LANGUAGES, checkedItemIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mLanguageIndex = which;
					}
				})
				.setPositiveButton(getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
					// OK saves the chosen index, reloads language variables, empties the back
					// stack and rebuilds the screen through runApp; dismissing the dialog leaves
					// everything as it was.
					public void onClick(DialogInterface dialog, int whichButton) {
						SharedPreferences.Editor prefsEditor = prefs.edit();
						prefsEditor.putInt(Const.PREFS_LANGUAGE, mLanguageIndex);
						prefsEditor.commit();
						Util.initLangAndPathVars();
						
						clearFragmentBackStack();
						resetAppData();
						runApp();
					}
				}).show();
	}
	
}
