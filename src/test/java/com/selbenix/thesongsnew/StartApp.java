package com.selbenix.thesongsnew;

import android.app.Dialog;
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
            Files.copy(new File(songbook).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        start();
        if (System.getProperty("song") != null) {
            activity.showSongTextFragment(Integer.parseInt(System.getProperty("song")));
            idle();
        }
        for (String item : System.getProperty("menu", "").split(",")) {
            if (!item.isEmpty()) {
                org.robolectric.Shadows.shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(item, "id", activity.getPackageName()));
                idle();
            }
        }
        if (System.getProperty("click") != null) {
            shown().getView().findViewById(activity.getResources().getIdentifier(System.getProperty("click"), "id", activity.getPackageName())).performClick();
            idle();
        }

        System.out.println("Action bar: " + title() + (activity.getSupportActionBar().getSubtitle() == null ? "" : " | " + activity.getSupportActionBar().getSubtitle()));
        System.out.println("Screen: " + (shown() == null ? "none" : shown().getClass().getSimpleName()));
        View text = shown() == null ? null : shown().getView().findViewById(R.id.tvText);
        if (text != null) {
            System.out.println("Text: " + ((TextView) text).getText());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + dialogTitle());
        }
    }
}
