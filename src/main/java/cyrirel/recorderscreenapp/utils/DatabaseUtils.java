package cyrirel.recorderscreenapp.utils;

import java.util.ArrayList;
import java.util.List;

import cyrirel.recorderscreenapp.data.AppData;
import cyrirel.recorderscreenapp.data.RecordData;

// SKELETON: to be completed
public class DatabaseUtils {
    private static DatabaseUtils instance;

    public static DatabaseUtils getInstance() {
        if (instance == null) instance = new DatabaseUtils();
        return instance;
    }

    public List<AppData> getAppsList() { return new ArrayList<>(); }

    public void addApp(String packageName) { }

    public void removeApp(String packageName) { }

    public List<RecordData> getRecordList() { return new ArrayList<>(); }

    /** Inserts the record and sets its id. */
    public void addRecord(RecordData record) { }

    /** Writes path, packageName and recordTime of the row with record.id (also used for rename). */
    public void updateRecord(RecordData record) { }

    public void deleteRecord(RecordData record) { }
}
