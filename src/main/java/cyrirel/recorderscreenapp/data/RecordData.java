package cyrirel.recorderscreenapp.data;

import android.content.Intent;

/**
 * One recorded video as saved in the database. Its fields travel between screens as intent
 * extras, the file path as "path".
 */
public class RecordData {
    public int id;
    public String path;
    public String packageName;
    public long recordTime;

    public static RecordData create(Intent intent) {
        RecordData data = new RecordData();
        data.id = intent.getIntExtra("id", 0);
        data.path = intent.getStringExtra("path");
        data.packageName = intent.getStringExtra("packageName");
        data.recordTime = intent.getLongExtra("recordTime", 0);
        return data;
    }

    public void setIntentExtra(Intent intent) {
        intent.putExtra("id", id);
        intent.putExtra("path", path);
        intent.putExtra("packageName", packageName);
        intent.putExtra("recordTime", recordTime);
    }
}
