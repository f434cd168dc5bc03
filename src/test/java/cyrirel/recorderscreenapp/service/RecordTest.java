/*
 * Robolectric tests that drive one screen recording through the app: the home grid, the mode
 * popup, the floating record button, the capture consent and the recorder that is left running.
 * recordApp builds that path up to the first tap on the overlay button. consent must then answer
 * the capture request that the tap started, so the two helpers always run in that order. The two
 * shadow classes let a MediaProjection be obtained without the system consent service. They build
 * its virtual display with Robolectric's DisplayManager, so the recording code runs to a real
 * ShadowMediaRecorder that the tests inspect.
 */
package cyrirel.recorderscreenapp.service;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import cyrirel.recorderscreenapp.*;
import cyrirel.recorderscreenapp.activity.*;
import cyrirel.recorderscreenapp.data.*;
import cyrirel.recorderscreenapp.utils.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Registering both shadows here applies them to every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordTest.Projections.class, RecordTest.Projection.class})
public class RecordTest {
    /** The system's screen-capture service: a granted projection mirrors into a virtual display. */
    @Implements(MediaProjectionManager.class)
    public static class Projections {
        @Implementation
        protected MediaProjection getMediaProjection(int code, Intent data) {
            // The result code and intent are ignored, so every call gets a new projection. Its
            // null constructor arguments are never used, because the Projection shadow replaces
            // the real constructor with an empty one.
            return Shadow.newInstance(MediaProjection.class, new Class[]{Context.class, IMediaProjection.class, DisplayManager.class}, new Object[]{null, null, null});
        }
    }

    @Implements(MediaProjection.class)
    public static class Projection {
        @Implementation
        protected void __constructor__(Context c, IMediaProjection p, DisplayManager d) { }

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String n, int w, int h, int dpi, int f, Surface s, VirtualDisplay.Callback cb, Handler hd) {
            // DisplayManager takes the surface before the flags, hence the swapped order. The
            // callback and handler are dropped, so no VirtualDisplay.Callback is ever called.
            return RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class).createVirtualDisplay(n, w, h, dpi, s, f);
        }
    }

    Application app = RuntimeEnvironment.getApplication();
    MainActivity home;
    TextView button;

    TextView overlay() {
        // Finds the record button among the views added through the WindowManager. Null means no
        // overlay has been added yet.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (v.getId() == R.id.frb_txt_record) return (TextView) v;
        return null;
    }

    /** Home, then the app tapped in the grid, the mode picked in the popup, then the record button tapped. */
    void recordApp(int modeButton, int mode) {
        TestSupport.startApp();
        TestSupport.installLaunchableApp("a.app");
        DatabaseUtils.getInstance().addApp("a.app");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records started services without running them, so the service that
        // MainActivity started during setup is created here from its intent.
        Robolectric.buildService(RecordService.class, shadowOf(app).getNextStartedService()).create();
        idleMainLooper();
        assertNull(overlay());
        ((RecyclerView) home.findViewById(R.id.am_app_list)).getChildAt(0).performClick();
        idleMainLooper();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(modeButton).performClick();
        // The popup tap only starts ChangeModeService. Running its start command with flags 0 and
        // startId 1 must end with the service stopping itself.
        assertTrue(shadowOf(Robolectric.buildService(ChangeModeService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get()).isStoppedBySelf());
        idleMainLooper();
        // The picked mode is stored under record_mode: 2 for speak and 1 for normal in these
        // tests.
        assertEquals(mode, MyApplication.getSP().getInt("record_mode", 0));
        assertEquals("a.app", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
        // The overlay exists only after the mode is picked and a.app is launched; the first tap
        // asks for capture consent.
        button = overlay();
        button.performClick();
    }

    /** Answers CaptureActivity's consent request. */
    void consent(int result) {
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
        // CaptureActivity asks for the result of an activity. Feeding back the given result code
        // with an empty Intent plays the user's answer.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, result, new Intent());
        idleMainLooper();
    }

    @Test
    public void recordsTheAppWithTheOptionsAndMicInSpeakMode() {
        recordApp(R.id.psm_btn_speak, 2);
        // Options are set by index after the button tap but before consent is given.
        OptionMenuBuilder.setOption(0, 2);
        OptionMenuBuilder.setOption(1, 0);
        OptionMenuBuilder.setOption(2, 2);
        OptionMenuBuilder.setOption(6, 2);
        consent(Activity.RESULT_OK);
        // Right after consent the button reads 5. The recorder is checked only after the main
        // looper has run 5 seconds.
        assertEquals("5", button.getText().toString());
        idleMainLooper(5, TimeUnit.SECONDS);
        // The recorder is read by reflection from the recording service that MyApplication holds.
        MediaRecorder r = ReflectionHelpers.getField(MyApplication.recordService, "recorder");
        ShadowMediaRecorder sr = shadowOf(r);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, sr.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, sr.getAudioSource());
        assertEquals(480, sr.getVideoWidth());
        assertEquals(704, sr.getVideoHeight());
        assertEquals(60, sr.getVideoFrameRate());
        assertEquals(2000000, sr.getVideoEncodingBitRate());
        String path = sr.getOutputPath();
        // The path is kept to match it against the database row written when recording stops.
        assertTrue(path, path.startsWith(FileUtils.getSaveDirectory()) && path.endsWith(".mp4"));

        // A second tap stops the recording. It releases the recorder, stores one row, updates the
        // home count to 1 Videos and opens ResultActivity.
        button.performClick();
        idleMainLooper();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, sr.getState());
        List<RecordData> rows = DatabaseUtils.getInstance().getRecordList();
        assertEquals(1, rows.size());
        assertEquals(path, rows.get(0).path);
        assertEquals("a.app", rows.get(0).packageName);
        assertEquals("1 Videos", ((TextView) home.findViewById(R.id.am_img_txt_videos)).getText().toString());
        assertEquals(ResultActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusalRecordsNothingAndNormalModeHasNoMic() {
        recordApp(R.id.psm_btn_normal, 1);
        // After a refusal, even 10 seconds later there is no recorder and no row, and the button
        // is back to REC.
        consent(Activity.RESULT_CANCELED);
        idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(ReflectionHelpers.getField(MyApplication.recordService, "recorder"));
        assertEquals(0, DatabaseUtils.getInstance().getRecordList().size());
        assertEquals("REC", button.getText().toString());
        button.performClick();
        consent(Activity.RESULT_OK);
        idleMainLooper(3, TimeUnit.SECONDS);
        ShadowMediaRecorder sr = shadowOf((MediaRecorder) ReflectionHelpers.getField(MyApplication.recordService, "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, sr.getState());
        // In normal mode the audio source stays 0 rather than MIC, as it is in speak mode.
        assertEquals(0, sr.getAudioSource());
    }
}
