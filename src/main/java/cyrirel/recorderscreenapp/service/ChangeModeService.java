package cyrirel.recorderscreenapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cyrirel.recorderscreenapp.MyApplication;

/**
 * Keeps the "mode" extra (1 normal, 2 speak, 3 bgm) as "record_mode", then stops itself.
 */
public class ChangeModeService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyApplication.getSP().edit().putInt("record_mode", intent.getIntExtra("mode", 0)).apply();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
