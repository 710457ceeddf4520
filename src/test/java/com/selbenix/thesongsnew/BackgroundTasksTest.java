package com.selbenix.thesongsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The tasks that ACA_main starts, the song cache and the donation check. */
public class BackgroundTasksTest extends AppTest {
    private static final String[] DONATIONS = {Const.DONATION_EMERALD, Const.DONATION_RUBY, Const.DONATION_SAPPHIRE,
            Const.DONATION_DIAMOND, Const.DONATION_BLACK_DIAMOND};

    @Test
    public void theCacheHoldsEverySongAndServesThem() throws Exception {
        startWithSongBook();
        TheSongsCache cache = TheSongsCache.getInstance();
        // The cache task is already done, because AsyncTasks run inline and start() idles the
        // looper.
        assertFalse(Var.getInstance().AsynctaskCacheIsRunning);
        assertEquals(Const.LANG_ENGLISH, cache.cachedLanguage);
        for (int n = 1; n <= Const.NUMBER_OF_SONGS; n++) {
            assertTrue(cache.cacheSongs[n - 1].contains("Text of song " + n + " "));
            assertTrue(cache.cacheSongsExtracted[n - 1].contains("Scripture of song " + n + "<"));
        }
        // Deleting the epub first proves that getSong answers song 151 from memory, not from the
        // file.
        assertTrue(new File(Const.APPDIR, "en_sjj_01.epub").delete());
        assertTrue(cache.getSong(151)[0].contains("Text of song 151 "));
    }

    @Test
    public void noDonationPackageLeavesEveryFlagFalse() throws Exception {
        startWithSongBook();
        for (String flag : DONATIONS) {
            // contains shows the check wrote every flag, even when the value is false.
            assertTrue(prefs.contains(flag));
            assertFalse(prefs.getBoolean(flag, true));
        }
    }

    @Test
    public void anInstalledDonationPackageSetsItsFlagAlone() throws Exception {
        PackageInfo ruby = new PackageInfo();
        ruby.packageName = "com.selbenix.ruby";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(ruby);
        startWithSongBook();
        for (String flag : DONATIONS) {
            // The flag name is the message, and true is expected only for DONATION_RUBY, the flag
            // that matches the installed com.selbenix.ruby package.
            assertEquals(flag, flag.equals(Const.DONATION_RUBY), prefs.getBoolean(flag, false));
        }
    }
}
