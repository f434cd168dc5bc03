/*
 * Drives the home screen, its overlay guide and the app chooser, with two launchable apps "a" and
 * "b" installed in setUp. The home grid lists the chosen apps followed by two fixed entries,
 * Desktop and Select. Choosing or unchoosing in AppSelectActivity writes to the app database and
 * also updates a home screen that is still alive. The permission test follows the order the home
 * screen needs on a bare device: guide screen, overlay settings, then a request for two runtime
 * permissions, ending in exit when one is refused. grid, with VideoListTest's list, lays out the
 * RecyclerViews so their rows exist to read.
 */
package cyrirel.recorderscreenapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import cyrirel.recorderscreenapp.*;
import cyrirel.recorderscreenapp.data.RecordData;
import cyrirel.recorderscreenapp.utils.DatabaseUtils;

import static cyrirel.recorderscreenapp.activity.VideoListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() {
        TestSupport.startApp();
        // Each installed app shows in the grids under its activity name, "a.Main" or "b.Main".
        TestSupport.installLaunchableApp("a");
        TestSupport.installLaunchableApp("b");
    }

    /**
     * Joins the name text of each laid-out row with single spaces; only rows that fit the
     * 1080-pixel pass done by list are counted.
     */
    static String grid(Activity a, int id) {
        RecyclerView rv = list(a, id);
        String s = "";
        for (int i = 0; i < rv.getChildCount(); i++) s += text(rv.getChildAt(i).findViewById(R.id.ia_txt_name)) + " ";
        return s.trim();
    }

    @Test
    public void homeShowsChosenAppsCountAndSignalsOverlay() {
        DatabaseUtils.getInstance().addApp("b");
        // This one record in the database is what the Videos counter shows as "1 Videos".
        DatabaseUtils.getInstance().addRecord(new RecordData());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        // With both permissions granted and overlay drawing allowed, the home screen sets
        // getOverlayPermision and sends the overlay broadcast exactly once, counted in got.
        ShadowSettings.setCanDrawOverlays(true);
        final int[] got = {0};
        MyApplication.getBm().registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { got[0]++; }
        }, new IntentFilter("com.eaglemobi.gamerecorder.getoverlaypromition"));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleMainLooper();
        // Only "b" was chosen, so the grid is b's entry and then the fixed Desktop and Select
        // entries.
        assertEquals("b.Main Desktop Select", grid(a, R.id.am_app_list));
        assertEquals("1 Videos", text(a.findViewById(R.id.am_img_txt_videos)));
        assertTrue(MyApplication.getOverlayPermision);
        assertEquals(1, got[0]);
        a.onBackPressed();
        // Back from home starts the Splash package's MainActivity rather than only closing.
        assertEquals(cyrirel.recorderscreenapp.Splash.MainActivity.class.getName(), cls(shadowOf(a).getNextStartedActivity()));
    }

    @Test
    public void permissionFlowAndExitOnDenial() {
        // No permissions and no overlay grant are set up, so the first screen started is the
        // overlay guide.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity sa = shadowOf(a);
        Intent guide = sa.getNextStartedActivity();
        assertEquals(GuideDrawOverActivity.class.getName(), cls(guide));
        // Returning OK from the guide leads to the system overlay settings screen.
        sa.receiveResult(guide, Activity.RESULT_OK, null);
        Intent settings = sa.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // Overlay drawing is allowed before the settings result is delivered, so the screen sees
        // the grant when it continues the flow.
        ShadowSettings.setCanDrawOverlays(true);
        sa.receiveResult(settings, Activity.RESULT_OK, null);
        String[] asked = sa.getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        // Request code 102 with results {0, -1} means the first permission was granted and the
        // second denied; one denial is enough to bring up the no-permission dialog.
        a.onRequestPermissionsResult(102, asked, new int[]{0, -1});
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.tips_no_permision), shadowOf(d).getMessage().toString());
        // The negative button leaves the app: once the looper has run, the activity is finishing.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleMainLooper();
        assertTrue(a.isFinishing());
    }

    @Test
    public void guideHintSwapsToggleAndButtonFinishes() {
        GuideDrawOverActivity g = Robolectric.buildActivity(GuideDrawOverActivity.class).setup().get();
        assertEquals(R.mipmap.ic_guide_close_btn, shadowOf(g.imgTagle.getDrawable()).getCreatedFromResId());
        // After 1.2 s of main-looper time the toggle hint has swapped from the closed image to the
        // open image.
        ShadowLooper.idleMainLooper(1200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(R.mipmap.ic_guide_open_btn, shadowOf(g.imgTagle.getDrawable()).getCreatedFromResId());
        g.findViewById(R.id.agdo_btn_got).performClick();
        assertTrue(g.isFinishing());
    }

    @Test
    public void selectItemOpensChooserAndTapsMoveApps() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no chosen apps the grid holds only the two fixed entries; index 1 is Select, which
        // opens the chooser.
        assertEquals("Desktop Select", grid(home, R.id.am_app_list));
        list(home, R.id.am_app_list).getChildAt(1).performClick();
        idleMainLooper();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AppSelectActivity.class.getName(), cls(next));
        AppSelectActivity s = Robolectric.buildActivity(AppSelectActivity.class, next).setup().get();
        // a is chosen, goes back to the end of the other grid, and is chosen again
        int[][] taps = {{R.id.applist_add, 0}, {R.id.applist_chosed, 0}, {R.id.applist_add, 1}};
        // Indexes are read from a freshly laid-out grid after each idle, so every tap sees the
        // order the previous tap left.
        for (int[] t : taps) {
            list(s, t[0]).getChildAt(t[1]).performClick();
            idleMainLooper();
        }
        assertEquals("a.Main", grid(s, R.id.applist_chosed));
        assertEquals("b.Main", grid(s, R.id.applist_add));
        // Choosing, unchoosing and choosing again leaves a single database entry, not duplicates.
        assertEquals(1, DatabaseUtils.getInstance().getAppsList().size());
        // the live home grid's tag-2 handling keeps Desktop and Select last
        assertEquals("a.Main Desktop Select", grid(home, R.id.am_app_list));
        s.onBackPressed();
        // Back from the chooser starts a new home screen, which reads the saved choice from the
        // database and shows the same grid.
        home = Robolectric.buildActivity(MainActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        assertEquals("a.Main Desktop Select", grid(home, R.id.am_app_list));
    }
}
