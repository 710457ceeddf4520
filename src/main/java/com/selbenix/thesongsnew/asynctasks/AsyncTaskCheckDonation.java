/*
 * Checks whether each of five donation packages is installed and records each answer as a boolean
 * in the default shared preferences. doInBackground returns true if at least one is installed.
 * onPostExecute then posts that answer on the shared bus as an AsyncTaskBooleanResult, so
 * listeners learn it without holding the task.
 */
package com.selbenix.thesongsnew.asynctasks;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.selbenix.thesongsnew.ThisApp;

public class AsyncTaskCheckDonation extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... params) {
        // Starts false and turns true at the first package found. A later miss never resets it, so
        // ruby alone installed still gives true.
        boolean result = false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ThisApp.getInstance().getContext());
        // One editor serves all five keys. Each commit writes to disk at once, which is acceptable
        // because this runs off the UI thread.
        SharedPreferences.Editor prefsEditor = prefs.edit();

        PackageManager pm = ThisApp.getInstance().getContext().getPackageManager();
        // getPackageInfo throws NameNotFoundException for a package that is not installed, so each
        // catch branch is the "absent" case. Every key is written either way, so a stale true from
        // an earlier run is overwritten.
        try {
            // App is installed
            pm.getPackageInfo("com.selbenix.emerald", PackageManager.GET_ACTIVITIES);
            prefsEditor.putBoolean("DONATION_EMERALD", true);
            prefsEditor.commit();
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            // App is not installed
            prefsEditor.putBoolean("DONATION_EMERALD", false);
            prefsEditor.commit();
        }
        try {
            // App is installed
            pm.getPackageInfo("com.selbenix.ruby", PackageManager.GET_ACTIVITIES);
            prefsEditor.putBoolean("DONATION_RUBY", true);
            prefsEditor.commit();
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            // App is not installed
            prefsEditor.putBoolean("DONATION_RUBY", false);
            prefsEditor.commit();
        }
        try {
            // App is installed
            pm.getPackageInfo("com.selbenix.sapphire", PackageManager.GET_ACTIVITIES);
            prefsEditor.putBoolean("DONATION_SAPPHIRE", true);
            prefsEditor.commit();
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            // App is not installed
            prefsEditor.putBoolean("DONATION_SAPPHIRE", false);
            prefsEditor.commit();
        }
        try {
            // App is installed
            pm.getPackageInfo("com.selbenix.diamond", PackageManager.GET_ACTIVITIES);
            prefsEditor.putBoolean("DONATION_DIAMOND", true);
            prefsEditor.commit();
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            // App is not installed
            prefsEditor.putBoolean("DONATION_DIAMOND", false);
            prefsEditor.commit();
        }
        try {
            // App is installed
            pm.getPackageInfo("com.selbenix.blackdiamond", PackageManager.GET_ACTIVITIES);
            prefsEditor.putBoolean("DONATION_BLACK_DIAMOND", true);
            prefsEditor.commit();
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            // App is not installed
            prefsEditor.putBoolean("DONATION_BLACK_DIAMOND", false);
            prefsEditor.commit();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Runs on the UI thread. Subscribers read the outcome through getResult.
        AsyncTaskBus.getInstance().post(new AsyncTaskBooleanResult(result));
    }
}
