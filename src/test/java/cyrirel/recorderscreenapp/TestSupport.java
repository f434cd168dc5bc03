package cyrirel.recorderscreenapp;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of a test: mounted storage as a device has it, statics of an earlier test
 * cleared (the broadcast manager is a process-wide singleton that still holds the receivers of
 * an earlier test's screens), and the app's first 10 s let pass so that LoadAd has made the ads.
 */
public final class TestSupport {

    public static void startApp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyApplication.recordService = null;
        MyApplication.screenProjection = null;
        MyApplication.getOverlayPermision = false;
        MyApplication.currRecord.packageName = null;
        MyApplication.finishAllActivity();
        ((Map<?, ?>) ReflectionHelpers.getField(MyApplication.getBm(), "mReceivers")).clear();
        ((Map<?, ?>) ReflectionHelpers.getField(MyApplication.getBm(), "mActions")).clear();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    /** Installs an app with a launcher activity, as the device's package manager has it. */
    public static ComponentName installLaunchableApp(String pkg) {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(c);
        pm.addIntentFilterForActivity(c, f);
        return c;
    }
}
