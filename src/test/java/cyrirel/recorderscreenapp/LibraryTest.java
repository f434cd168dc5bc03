/*
 * Exercises the app's shared helpers under Robolectric. It covers Glob's boolean and integer
 * preferences with their defaults, and null-safe string equality. It also covers the file name,
 * size, megabyte and duration formatters, run against a real file in the save directory, and
 * MyApplication's ad helpers and activity list. The file and ad tests call TestSupport.startApp
 * first, because the save directory only exists once external storage reports mounted; the
 * preference test needs no setup.
 */
package cyrirel.recorderscreenapp;

import android.app.Activity;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

import cyrirel.recorderscreenapp.Splash.TokanData.Glob;
import cyrirel.recorderscreenapp.utils.FileUtils;
import cyrirel.recorderscreenapp.utils.StringUtils;

import static org.junit.Assert.*;

/** The helpers that the screens and other apps call. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void preferencesAndStrings() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(Glob.getBoolPref(app, "rated"));
        // Reading "count" before it was ever set gives 1, not 0.
        assertEquals(1, Glob.getPref(app, "count"));
        Glob.setBoolPref(app, "rated", true);
        Glob.setPref(app, "count", 5);
        assertTrue(Glob.getBoolPref(app, "rated"));
        assertEquals(5, Glob.getPref(app, "count"));
        assertTrue(StringUtils.equals(null, null));
        assertFalse(StringUtils.equals("a", null));
        // Equality is by content: a distinct String object with the same characters still matches.
        assertTrue(StringUtils.equals("a", new String("a")));
    }

    @Test
    public void fileHelpers() throws Exception {
        // Before startApp marks storage mounted there is no save directory, so null comes back.
        assertNull(FileUtils.getSaveDirectory());
        TestSupport.startApp();
        File video = new File(FileUtils.getSaveDirectory(), "clip.v2.mp4");
        assertTrue(video.getParentFile().isDirectory() && FileUtils.getSaveDirectory().endsWith("/records/"));
        try (FileOutputStream out = new FileOutputStream(video)) {
            // One byte over a mebibyte (1,048,577 bytes), so the megabyte conversion below has a
            // fraction to deal with.
            out.write(new byte[1024 * 1024 + 1]);
        }
        // The name stops at the first dot: "clip.v2.mp4" gives "clip", not "clip.v2".
        assertEquals("clip", FileUtils.getFileName(video.getPath()));
        assertEquals(1024 * 1024 + 1, FileUtils.getFileSize(video.getPath()));
        // Any fraction rounds up: 1,048,577 bytes is only just over 1 MB, yet it shows as "2m".
        assertEquals("2m", FileUtils.convertByteToMB(FileUtils.getFileSize(video.getPath())));
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(video.getPath());
        // 3,725,000 ms is 3725 s, that is 1 h 2 min 5 s, so hours appear as a third field.
        assertEquals("01:02:05", FileUtils.getVideoDuration(mmr));
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65900");
        mmr.setDataSource(video.getPath());
        // 65,900 ms is 65.9 s; the fraction is dropped rather than rounded, giving 1 min 5 s, and
        // with zero hours only two fields are shown.
        assertEquals("01:05", FileUtils.getVideoDuration(mmr));
        assertTrue(FileUtils.getFreeSpaceInMB() >= 0);
    }

    @Test
    public void adHelpersAndActivityList() {
        TestSupport.startApp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout admob = new RelativeLayout(activity), banner = new RelativeLayout(activity), fallback = new RelativeLayout(activity);
        fallback.setVisibility(View.GONE);
        MyApplication.AdMobNative(activity, admob);
        MyApplication.AdMobBanner(activity, admob);
        MyApplication.FbBanner(activity, banner, fallback);
        // Each of the two helpers adds one view to the same container.
        assertEquals(2, admob.getChildCount());
        assertEquals(1, banner.getChildCount());
        ShadowLooper.idleMainLooper();
        // The fallback layout, hidden before, is visible only after the main looper has run its
        // pending work.
        assertEquals(View.VISIBLE, fallback.getVisibility());

        MyApplication.addActivity(activity);
        // Adding the same activity twice must not stop finishAllActivity from finishing it.
        MyApplication.addActivity(activity);
        MyApplication.finishAllActivity();
        assertTrue(activity.isFinishing());
    }
}
