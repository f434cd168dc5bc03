/*
 * Robolectric tests for the utility singletons. They check the app and record tables in
 * DatabaseUtils, the installed-app listing and launching in AppUtils, and the per-record video
 * data cache in CatchUtils. setUp calls TestSupport.startApp before each test, and the tests then
 * share no state. The edit helper fakes a video by setting a file's length and registering its
 * duration with ShadowMediaMetadataRetriever.
 */
package cyrirel.recorderscreenapp.utils;

import android.app.Application;
import android.content.ComponentName;
import android.media.MediaMetadataRetriever;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.RandomAccessFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cyrirel.recorderscreenapp.TestSupport;
import cyrirel.recorderscreenapp.data.AppData;
import cyrirel.recorderscreenapp.data.AppInfo;
import cyrirel.recorderscreenapp.data.RecordData;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Before
    public void setUp() {
        TestSupport.startApp();
    }

    /** Each test has its own storage folder: the database follows it, empty at first. */
    @Test
    public void chosenAppsKeepSavedOrder() {
        DatabaseUtils db = DatabaseUtils.getInstance();
        assertTrue(db.getAppsList().isEmpty() && db.getRecordList().isEmpty());
        db.addApp("b.game");
        db.addApp("a.game");
        db.addApp("c.game");
        // Removing the middle entry leaves the rest in the order they were added, not sorted by
        // name.
        db.removeApp("a.game");
        List<String> names = new ArrayList<>();
        for (AppData app : db.getAppsList()) names.add(app.packageName);
        assertEquals(Arrays.asList("b.game", "c.game"), names);
    }

    @Test
    public void recordsReadBackNewestFirst() {
        DatabaseUtils db = DatabaseUtils.getInstance();
        assertTrue(db.getAppsList().isEmpty() && db.getRecordList().isEmpty());
        RecordData first = record("/r/a.mp4", 100);
        RecordData second = record("/r/b.mp4", 200);
        db.addRecord(first);
        db.addRecord(second);
        // The record added later also has the larger time, so either ordering puts second first
        // here.
        assertEquals(second.id, db.getRecordList().get(0).id);

        first.path = "/r/renamed.mp4";
        first.recordTime = 300;
        // The update changes the path and time but keeps the id and package name, which the reads
        // below check.
        db.updateRecord(first);
        db.deleteRecord(second);
        List<RecordData> list = db.getRecordList();
        assertEquals(1, list.size());
        assertEquals(first.id, list.get(0).id);
        assertEquals("/r/renamed.mp4", list.get(0).path);
        assertEquals("p.game", list.get(0).packageName);
        assertEquals(300, list.get(0).recordTime);
    }

    /** An installed launchable app is listed and opens; this app is left out. */
    @Test
    public void launchableAppsListedAndOpened() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName game = TestSupport.installLaunchableApp("p.game");

        List<String> names = new ArrayList<>();
        for (AppInfo info : AppUtils.getInstalledAppList()) names.add(info.pkg);
        assertEquals(Arrays.asList("p.game"), names);

        AppUtils.openOtherApp("p.game", app);
        // Opening the package starts the launcher activity that was installed for it.
        assertEquals(game, shadowOf(app).getNextStartedActivity().getComponent());
    }

    /** A row's data is read once per record; clearVideoData makes the edited file read again. */
    @Test
    public void videoDataKeptUntilCleared() throws Exception {
        RecordData r = record(FileUtils.getSaveDirectory() + "v.mp4", 1);
        DatabaseUtils.getInstance().addRecord(r);
        edit(r.path, 1500000, "65000");
        CatchUtils.VideoData data = CatchUtils.getInstance().getVideoData(r);
        // 65000 ms shows as 01:05 and a 1,500,000-byte file as 2m.
        assertEquals("01:05 2m", data.duration + " " + data.size);
        edit(r.path, 3500000, "125000");
        // The file and its duration were changed, but the same cached object comes back, so
        // nothing was read again.
        assertSame(data, CatchUtils.getInstance().getVideoData(r));
        CatchUtils.getInstance().clearVideoData(r.id);
        data = CatchUtils.getInstance().getVideoData(r);
        // After clearing, 125000 ms shows as 02:05 and 3,500,000 bytes as 4m.
        assertEquals("02:05 4m", data.duration + " " + data.size);
    }

    private static void edit(String path, int size, String ms) throws Exception {
        // Opening the file in rw mode creates it if it is missing, and setLength fixes its size in
        // bytes.
        try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
            f.setLength(size);
        }
        // The duration is registered for this path so that Robolectric's MediaMetadataRetriever
        // reports it as a string of milliseconds.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, ms);
    }

    private static RecordData record(String path, long time) {
        RecordData r = new RecordData();
        r.path = path;
        r.packageName = "p.game";
        r.recordTime = time;
        return r;
    }
}
