/*
 * Runs as a foreground service with a floating TextView that drives three states: IDLE, then
 * PREPARING while it waits for capture consent or the countdown, then RECORDING. A tap in IDLE
 * moves to PREPARING and either launches CaptureActivity or, when MyApplication.screenProjection
 * already exists, starts the countdown at once. Local broadcasts report a grant or refusal and ask
 * for the button to be shown. startRecord feeds a MediaRecorder surface from a virtual display,
 * and a tap in RECORDING stops it. stopRecord then saves the video as a RecordData, broadcasts
 * addvideo and opens ResultActivity.
 */
package cyrirel.recorderscreenapp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cyrirel.recorderscreenapp.MyApplication;
import cyrirel.recorderscreenapp.R;
import cyrirel.recorderscreenapp.activity.CaptureActivity;
import cyrirel.recorderscreenapp.activity.ResultActivity;
import cyrirel.recorderscreenapp.data.OptionMenuBuilder;
import cyrirel.recorderscreenapp.data.RecordData;
import cyrirel.recorderscreenapp.utils.DatabaseUtils;
import cyrirel.recorderscreenapp.utils.FileUtils;

/**
 * Foreground service holding the floating record button: a tap asks for capture consent if
 * needed, counts down, records the screen; the next tap stops and saves the video.
 */
public class RecordService extends Service {

    /**
     * Taps are ignored while PREPARING, so a second tap during consent or the countdown cannot
     * start another recording.
     */
    private static final int IDLE = 0, PREPARING = 1, RECORDING = 2;

    private BroadcastReceiver receiver;
    private WindowManager windowManager;
    private TextView btnRecord;
    /**
     * The button is added only when targetOpened and the overlay grant both hold. buttonShown
     * keeps it from being added twice.
     */
    private boolean targetOpened, buttonShown;
    private int state = IDLE;
    private MediaRecorder recorder;
    private VirtualDisplay display;
    /**
     * Output file of the current recording, read again by stopRecord.
     */
    private String path;

    @Override
    public void onCreate() {
        super.onCreate();
        // Published through MyApplication along with the notification, and cleared in onDestroy.
        MyApplication.recordService = this;
        MyApplication.notification = buildNotification();
        // Goes foreground at once with notification id 1.
        startForeground(1, MyApplication.notification);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Inflated without a parent; showButton attaches it to the window later.
        btnRecord = (TextView) LayoutInflater.from(this).inflate(R.layout.float_record_button, null);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == RECORDING) stopRecord();
                else if (state == IDLE) {
                    state = PREPARING;
                    // With no projection yet, CaptureActivity asks for consent. The answer returns
                    // as getscreenprojection or rejectscreenprojection.
                    if (MyApplication.screenProjection == null) {
                        startActivity(new Intent(RecordService.this, CaptureActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } else countDown();
                }
            }
        });
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each case matches an action added to the filter below, and any other action is
                // ignored.
                switch (intent.getAction()) {
                    case "com.eaglemobi.gamerecorder.showrecordbutton":
                        targetOpened = true;
                        // falls through: both may be the last condition the button waited for
                    case "com.eaglemobi.gamerecorder.getoverlaypromition":
                        showButton();
                        break;
                    case "com.eaglemobi.gamerecorder.getscreenprojection":
                        // Only a pending tap starts the countdown. A grant that arrives in IDLE or
                        // RECORDING changes nothing.
                        if (state == PREPARING) countDown();
                        break;
                    case "com.eaglemobi.gamerecorder.rejectscreenprojection":
                        // Refused consent returns to IDLE, so the next tap asks again.
                        state = IDLE;
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.eaglemobi.gamerecorder.getoverlaypromition");
        filter.addAction("com.eaglemobi.gamerecorder.showrecordbutton");
        filter.addAction("com.eaglemobi.gamerecorder.getscreenprojection");
        filter.addAction("com.eaglemobi.gamerecorder.rejectscreenprojection");
        // Registered on MyApplication.getBm(), the same object the senders use; onDestroy
        // unregisters it.
        MyApplication.getBm().registerReceiver(receiver, filter);
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        // Android O and later need a notification channel, and IMPORTANCE_LOW keeps this one from
        // making sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel("record", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "record");
        } else builder = new Notification.Builder(this);
        return builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getString(R.string.app_name)).build();
    }

    /**
     * Adds the button over other apps once the overlay is granted and a target has been opened.
     */
    private void showButton() {
        // Called for both broadcasts. Whichever condition arrives last adds the button, and
        // earlier calls return here.
        if (buttonShown || !targetOpened || !MyApplication.getOverlayPermision) return;
        // Uses TYPE_APPLICATION_OVERLAY on O and later and TYPE_PHONE before that.
        // FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Placed at the end edge, centred vertically.
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager.addView(btnRecord, lp);
        buttonShown = true;
    }

    /**
     * Shows the seconds left of the countdown option on the button, then starts recording.
     */
    private void countDown() {
        // The length is the countdown option in seconds. Example: the 5 s choice gives 5000 ms
        // with a tick each second.
        new CountDownTimer(OptionMenuBuilder.getOption(6)[1] * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so that the label shows whole seconds left. Example: 4998 ms shows 5,
                // and 3990 ms shows 4.
                btnRecord.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // With the zero-second choice, CountDownTimer finishes at once, so recording
                // starts without a visible count.
                startRecord();
            }
        }.start();
    }

    /**
     * The video's short side is the resolution option; the long side keeps the screen's aspect.
     */
    private void startRecord() {
        int side = OptionMenuBuilder.getOption(0)[1];
        int shortSide = Math.min(MyApplication.screenWidth, MyApplication.screenHeight);
        // Scales both sides by side/shortSide, then /2*2 rounds each down to an even number.
        // Example: a 1080x2340 screen with the 720 choice gives 720x1560, and with 480 gives
        // 480x1040.
        int width = MyApplication.screenWidth * side / shortSide / 2 * 2;
        int height = MyApplication.screenHeight * side / shortSide / 2 * 2;
        // Mode 2, saved by ChangeModeService, adds microphone audio. Every other mode records
        // video only.
        boolean speak = MyApplication.getSP().getInt("record_mode", 0) == 2;
        // Named by the start time in the yyyyMMdd_HHmmss pattern plus .mp4, appended directly to
        // FileUtils.getSaveDirectory().
        path = FileUtils.getSaveDirectory() + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
        recorder = new MediaRecorder();
        // MediaRecorder takes its sources before the output format and its encoders after it. Both
        // audio lines depend on the same speak check.
        if (speak) recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(path);
        recorder.setVideoSize(width, height);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (speak) recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoEncodingBitRate(OptionMenuBuilder.getOption(2)[1]);
        recorder.setVideoFrameRate(OptionMenuBuilder.getOption(1)[1]);
        try {
            recorder.prepare();
        } catch (IOException e) {
            // On failure, the recorder is released and the state and label are reset, so the next
            // tap starts over from IDLE.
            recorder.release();
            state = IDLE;
            btnRecord.setText("REC");
            return;
        }
        // The virtual display renders the screen at the scaled size into the recorder's input
        // surface, using the projection granted earlier.
        display = MyApplication.screenProjection.createVirtualDisplay("record", width, height, MyApplication.screenDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        recorder.start();
        state = RECORDING;
        btnRecord.setText("STOP");
    }

    /**
     * Saves the video as a record, announces it with addvideo and opens the result screen.
     */
    private void stopRecord() {
        // Releases what startRecord created and returns to IDLE before saving, so the button is
        // ready for the next take.
        recorder.stop();
        recorder.release();
        display.release();
        state = IDLE;
        btnRecord.setText("REC");
        RecordData record = new RecordData();
        record.path = path;
        // The package comes from MyApplication.currRecord. id is not set here, and the broadcast
        // is built only after DatabaseUtils.addRecord has run.
        record.packageName = MyApplication.currRecord.packageName;
        record.recordTime = System.currentTimeMillis();
        DatabaseUtils.getInstance().addRecord(record);
        Intent intent = new Intent("com.eaglemobi.gamerecorder.addvideo");
        record.setIntentExtra(intent);
        MyApplication.getBm().sendBroadcast(intent);
        // A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        startActivity(new Intent(this, ResultActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes onCreate: unregisters the receiver, removes the button only if it was added, and
        // clears the static reference.
        MyApplication.getBm().unregisterReceiver(receiver);
        if (buttonShown) windowManager.removeView(btnRecord);
        MyApplication.recordService = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
