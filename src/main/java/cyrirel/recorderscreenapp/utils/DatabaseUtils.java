/*
 * Stores chosen app packages and screen records in two SQLite tables and maps their rows to
 * AppData and RecordData. Every getInstance call reopens the database if the storage directory now
 * points elsewhere, so callers fetch the instance afresh rather than keep it. Record writes share
 * one column mapping in values, and record ids come from the table's autoincrement key.
 */
package cyrirel.recorderscreenapp.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import cyrirel.recorderscreenapp.data.AppData;
import cyrirel.recorderscreenapp.data.RecordData;

/**
 * Chosen apps and records in one SQLite file under FileUtils.getDatabaseDirectory().
 */
public class DatabaseUtils {
    private static DatabaseUtils instance;
    private SQLiteDatabase db;

    /** Opens the database where storage has it now; stays unopened while storage is missing. */
    public static DatabaseUtils getInstance() {
        if (instance == null) instance = new DatabaseUtils();
        instance.open();
        return instance;
    }

    private void open() {
        String dir = FileUtils.getDatabaseDirectory();
        // Returns early when storage is missing or the open file already is dir + recorder.db; a
        // changed directory closes the old file before the new one is opened.
        if (dir == null || db != null && db.getPath().equals(dir + "recorder.db")) return;
        if (db != null) db.close();
        db = SQLiteDatabase.openOrCreateDatabase(dir + "recorder.db", null);
        // CREATE TABLE IF NOT EXISTS makes each open repeatable, so an existing file keeps its
        // rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS apps (id INTEGER PRIMARY KEY AUTOINCREMENT, packageName TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS records (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, packageName TEXT, recordTime INTEGER)");
        // Cached video data is keyed by this database's record ids.
        CatchUtils.instance = null;
    }

    /** In the order they were chosen. */
    public List<AppData> getAppsList() {
        List<AppData> list = new ArrayList<>();
        // addApp does not check for duplicates, so a package can appear more than once in this
        // list.
        Cursor c = db.query("apps", new String[]{"packageName"}, null, null, null, null, "id");
        while (c.moveToNext()) {
            AppData app = new AppData();
            app.packageName = c.getString(0);
            list.add(app);
        }
        c.close();
        return list;
    }

    public void addApp(String packageName) {
        ContentValues values = new ContentValues();
        values.put("packageName", packageName);
        db.insert("apps", null, values);
    }

    public void removeApp(String packageName) {
        // Removes every row with this package, duplicates included.
        db.delete("apps", "packageName = ?", new String[]{packageName});
    }

    /** Newest first. */
    public List<RecordData> getRecordList() {
        List<RecordData> list = new ArrayList<>();
        Cursor c = db.query("records", new String[]{"id", "path", "packageName", "recordTime"},
                null, null, null, null, "recordTime DESC, id DESC");
        while (c.moveToNext()) {
            RecordData record = new RecordData();
            record.id = c.getInt(0);
            record.path = c.getString(1);
            record.packageName = c.getString(2);
            record.recordTime = c.getLong(3);
            list.add(record);
        }
        c.close();
        return list;
    }

    /** Inserts the record and sets its id. */
    public void addRecord(RecordData record) {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, which then becomes the
        // record's id; the long is narrowed to int.
        record.id = (int) db.insert("records", null, values(record));
    }

    /** Writes path, packageName and recordTime of the row with record.id (also used for rename). */
    public void updateRecord(RecordData record) {
        db.update("records", values(record), "id = ?", new String[]{String.valueOf(record.id)});
    }

    public void deleteRecord(RecordData record) {
        db.delete("records", "id = ?", new String[]{String.valueOf(record.id)});
    }

    private static ContentValues values(RecordData record) {
        ContentValues values = new ContentValues();
        values.put("path", record.path);
        values.put("packageName", record.packageName);
        values.put("recordTime", record.recordTime);
        return values;
    }
}
