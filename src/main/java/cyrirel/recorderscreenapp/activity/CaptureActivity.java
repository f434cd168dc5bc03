/*
 * Asks the system for screen-capture consent as soon as it is created and passes the result on. On
 * approval it stores the MediaProjection in MyApplication.screenProjection and sends a "get"
 * broadcast. On refusal it sends a "reject" broadcast. It finishes itself in either case.
 */
package cyrirel.recorderscreenapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import cyrirel.recorderscreenapp.MyApplication;
import cyrirel.recorderscreenapp.R;

public class CaptureActivity extends Activity {

    private static final int RECORD_REQUEST_CODE = 101;

    private MediaProjectionManager  projectionManager;
    private MediaProjection         mediaProjection;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // The system consent dialog returns its answer to onActivityResult under request code 101.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), RECORD_REQUEST_CODE);

        MyApplication.addActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.removeActivity(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RECORD_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                    // The projection is built from both the RESULT_OK code and the data intent
                    // returned by the consent dialog.
                    mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                    // The projection is stored before the broadcast goes out, so receivers can
                    // read it as soon as they are notified.
                    MyApplication.screenProjection = mediaProjection;
                    MyApplication.getBm().sendBroadcast(new Intent("com.eaglemobi.gamerecorder.getscreenprojection"));
                }
                else {
                MyApplication.getBm().sendBroadcast(new Intent("com.eaglemobi.gamerecorder.rejectscreenprojection"));
            }
            // Finishes whether the user accepted or refused. A result with any other request code
            // leaves the activity open.
            finish();
        }
    }
}
