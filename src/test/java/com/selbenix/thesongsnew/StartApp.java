/*
 * Launches the main activity once with options from system properties and prints what is on
 * screen; it asserts nothing. It copies an optional song book file to where the current language
 * expects it, grants storage and starts. It then optionally opens a song, presses the listed menu
 * items in turn and clicks one view. Finally it reports the action bar, the shown fragment, its
 * text and tabs, the song view mode, any started activity and an open dialog.
 */
package com.selbenix.thesongsnew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (not a test): ACA_main launched as Android launches it, in Robolectric, and what its
 * screen then shows. See README.md for the properties it takes.
 */
public class StartApp extends AppTest {

    @Test
    public void startApp() throws Exception {
        String songbook = System.getProperty("songbook");
        if (songbook != null) {
            // Where the device's download puts it: the path of the current language's songbook.
            Util.initLangAndPathVars();
            File target = new File(Var.getInstance().SNFileFullpath);
            target.getParentFile().mkdirs();
            // An existing file at the target is overwritten.
            Files.copy(new File(songbook).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Storage is granted before start so that the launch can read the copied file.
        grantStorage();
        start();
        if (System.getProperty("song") != null) {
            openSong(Integer.parseInt(System.getProperty("song")));
        }
        // "menu" is a comma-separated list of resource id names pressed in order; the empty
        // entries from a missing property or stray commas are skipped.
        for (String item : System.getProperty("menu", "").split(",")) {
            if (!item.isEmpty()) {
                menu(activity.getResources().getIdentifier(item, "id", activity.getPackageName()));
            }
        }
        if (System.getProperty("click") != null) {
            // "click" names a view id on the shown fragment; an unknown name finds no view and
            // throws.
            shown().getView().findViewById(activity.getResources().getIdentifier(System.getProperty("click"), "id", activity.getPackageName())).performClick();
            idle();
        }

        System.out.println("Action bar: " + title() + (activity.getSupportActionBar().getSubtitle() == null ? "" : " | " + activity.getSupportActionBar().getSubtitle()));
        Fragment screen = shown();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        TextView text = (TextView) screen.getView().findViewById(R.id.tvText);
        if (text != null) {
            System.out.println("Text: " + text.getText());
        }
        TabLayout tabs = (TabLayout) screen.getView().findViewById(R.id.tabs);
        if (tabs != null) {
            StringBuilder names = new StringBuilder();
            // At most three tab names are printed, followed by the total count when there are
            // more.
            for (int i = 0; i < Math.min(3, tabs.getTabCount()); i++) {
                names.append(i == 0 ? "" : ", ").append(tabs.getTabAt(i).getText());
            }
            System.out.println("Tabs: " + names + (tabs.getTabCount() > 3 ? " ... (" + tabs.getTabCount() + ")" : "")
                    + "; showing " + tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        }
        if (screen instanceof F_pager_song_numbers_and_text) {
            // A visible image view means the song is shown as notes rather than text.
            System.out.println("Song view: " + (songView().findViewById(R.id.iv).getVisibility() == View.VISIBLE ? "notes (SVG image)" : "text"));
        }
        // An activity started by a menu item is recorded rather than launched, and is reported by
        // its short class name.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        if (opened != null) {
            System.out.println("Opened: " + opened.getComponent().getShortClassName());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dismissed dialog, so only one still showing is reported.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + dialogTitle());
        }
    }
}
