/*
 * Drives the app under Robolectric from its first screen: the start screen's ads and buttons, the
 * share and more-apps actions, the intro pager and the fetching of ad ids. HTTPS traffic goes
 * through the JVM proxy properties to a local server started once for the class, and one test
 * briefly points the proxy at a second server with other content. Helpers launch the first
 * activity, poll the main looper until a condition holds, and check which activity was started
 * next.
 */
package cyrirel.recorderscreenapp;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cyrirel.recorderscreenapp.Splash.MainActivity;
import cyrirel.recorderscreenapp.Splash.TokanData.Glob;
import cyrirel.recorderscreenapp.activity.EnterActivity;
import standin.StandInServer;

/** From the launcher on, with the stand-in servers reached as the JVM's HTTPS proxy. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * A fresh folder per test; the ad-id test writes the second server's JSON file into it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    static StandInServer server;
    /**
     * The proxy port in force before the class ran, put back by stopServer.
     */
    static String closedPort;

    @BeforeClass public static void startServer() throws Exception {
        closedPort = System.getProperty("https.proxyPort");
        // Port 0 lets the system choose a free port, read back with getPort for the proxy
        // property.
        server = StandInServer.start(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + server.getPort());
    }

    @AfterClass public static void stopServer() throws Exception {
        server.stop();
        System.setProperty("https.proxyPort", closedPort);
    }

    static ThirdActivity launch() {
        TestSupport.startApp();
        // TestSupport.startApp runs before the activity is built; setup drives it through create,
        // start and resume.
        return Robolectric.buildActivity(ThirdActivity.class).setup().get();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, sleeping 20 ms and advancing the main looper 20 ms each round, so
        // background work and posted callbacks get about 10 s; the final assert fails if the
        // condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    static Intent next(android.app.Activity a, Class<?> c) {
        // Takes the next started activity off the shadow's queue and checks its class; the intent
        // is returned so the caller can build that activity from it.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * NATIVE graphics mode is what lets drawing into the Bitmap produce real pixels for the saved
     * screen.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void start() throws Exception {
        ThirdActivity a = launch();
        assertTrue(((ViewGroup) a.findViewById(R.id.btm1)).getChildAt(0) instanceof com.facebook.ads.AdView);
        ShadowLooper.idleMainLooper();
        assertEquals(GONE, a.findViewById(R.id.nativeAds).getVisibility());
        assertTrue(a.findViewById(R.id.sNativeAds).isShown());
        assertTrue(a.findViewById(R.id.ads2).isShown());
        for (int id : new int[] {R.id.start, R.id.share, R.id.more}) assertTrue(a.findViewById(id).isShown());

        View root = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File(System.getProperty("build.dir", "target"), "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
        print(a.findViewById(android.R.id.content), "");
    }

    static void print(View v, String indent) {
        // A hidden view is skipped with its whole subtree; otherwise a line is printed only when
        // it has an id or text, indented two spaces per level.
        if (!v.isShown()) return;
        String id = v.getId() > 0 ? "#" + v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (!(id + text).isEmpty()) System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    @Test public void startAndAdDialogBeforeAdsAreMade() {
        // Both interstitial fields are cleared and launch is not used, so the dialog below meets
        // no ad objects; after 4 s of looper time it must no longer be showing.
        MyApplication.interstitialAd = null;
        MyApplication.mInterstitialAd = null;
        ThirdActivity a = Robolectric.buildActivity(ThirdActivity.class).setup().get();
        a.findViewById(R.id.start).performClick();
        next(a, MainActivity.class);
        MyApplication.ADSDialog(a);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test public void share() {
        ThirdActivity a = launch();
        a.findViewById(R.id.share).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("text/plain", i.getType());
        // The shared text is the app name, a space, a line break and the store link for this
        // package.
        assertEquals(a.getString(R.string.app_name) + " \n : https://play.google.com/store/apps/details?id=cyrirel.recorderscreenapp",
                i.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test public void moreApps() throws Exception {
        ThirdActivity a = launch();
        a.findViewById(R.id.more).performClick();
        Intent dev = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dev.getAction());
        assertEquals(Glob.acc_link, dev.getDataString());

        a.findViewById(R.id.start).performClick();
        MainActivity m = Robolectric.buildActivity(MainActivity.class, next(a, MainActivity.class)).setup().get();
        RecyclerView list = m.findViewById(R.id.sm_app_list);
        // Rows appear only after the list is filled, so the test polls until three exist.
        await(() -> list.getChildCount() == 3);
        assertEquals("Photo Editor", ((TextView) list.getChildAt(1).findViewById(R.id.txtname)).getText().toString());
        list.getChildAt(2).performClick();
        Intent open = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.qrscanner", open.getDataString());

        // With checkActivities on, starting an activity that nothing resolves throws, so the same
        // click must now show the no-Google-Play toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.getChildAt(2).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test public void intro() throws Exception {
        ThirdActivity a = launch();
        a.findViewById(R.id.start).performClick();
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class, next(a, MainActivity.class)).setup();
        splash.get().findViewById(R.id.sm_btn_start).performClick();
        EnterActivity e = Robolectric.buildActivity(EnterActivity.class, next(splash.get(), EnterActivity.class)).setup().get();
        ViewPager pager = e.findViewById(R.id.ae_pager);
        assertEquals(3, pager.getAdapter().getCount());
        int[] dots = {R.id.ae_img_navi1, R.id.ae_img_navi2, R.id.ae_img_navi3};
        // On each page only the dot at that index uses ic_nav_current, and the start image is
        // visible only on the last page, index 2.
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            for (int d = 0; d < 3; d++) {
                ImageView dot = e.findViewById(dots[d]);
                assertEquals(d == page ? R.mipmap.ic_nav_current : R.mipmap.ic_nav_other, shadowOf(dot.getDrawable()).getCreatedFromResId());
            }
            assertEquals(page == 2 ? VISIBLE : INVISIBLE, e.findViewById(R.id.ae_img_start).getVisibility());
        }
        e.findViewById(R.id.ae_img_start).performClick();
        // Finishing the intro stores guided=true, opens activity.MainActivity rather than the
        // splash one, and finishes EnterActivity.
        assertTrue(MyApplication.getSP().getBoolean("guided", false));
        next(e, cyrirel.recorderscreenapp.activity.MainActivity.class);
        assertTrue(e.isFinishing());

        // Only created, a second EnterActivity sees guided set and finishes at once, going
        // straight to the main screen.
        EnterActivity again = Robolectric.buildActivity(EnterActivity.class).create().get();
        assertTrue(again.isFinishing());
        next(again, cyrirel.recorderscreenapp.activity.MainActivity.class);
        assertTrue(MainActivity.fb_main_show);
        // Marking the second interstitial loaded and then pausing and resuming the splash clears
        // fb_main_show and shows a dialog; after 3 s of looper time the ad is no longer loaded.
        MyApplication.interstitialAd2.setLoadedForTest(true);
        splash.pause().resume();
        assertFalse(MainActivity.fb_main_show);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(MyApplication.interstitialAd2.isAdLoaded());
    }

    @Test public void getAppListTakesServedIdsElseDefaults() throws Exception {
        TestSupport.startApp();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Set to old so the await below passes only on a value written by this onCreate.
        MyApplication.FB_Banner = "old";
        app.onCreate();
        await(() -> "standin_fb_banner".equals(MyApplication.FB_Banner));
        assertEquals("standin_fb_interstitial", MyApplication.FB_Int);
        assertEquals("standin_fb_native", MyApplication.FB_Native);

        File dir = tmp.newFolder();
        // A file holding only {} gives none of the ids, so onCreate must fall back to its built-in
        // defaults.
        Files.write(new File(dir, "ads_credentials.json").toPath(), "{}".getBytes());
        StandInServer other = new StandInServer(0, dir.getPath());
        // The proxy is pointed at the second server; finally points it back at the class server so
        // later tests still reach it.
        System.setProperty("https.proxyPort", "" + other.getPort());
        try {
            app.onCreate();
            await(() -> "YOUR_FB_BANNER_PLACEMENT_ID".equals(MyApplication.FB_Banner));
        } finally {
            other.stop();
            System.setProperty("https.proxyPort", "" + server.getPort());
        }
        assertEquals("YOUR_FB_INTERSTITIAL_PLACEMENT_ID", MyApplication.FB_Int);
        assertEquals("YOUR_FB_NATIVE_PLACEMENT_ID", MyApplication.FB_Native);
    }
}
