/*
 * Tests the recorded-video list against two real files in the save directory, which setUp also
 * registers in the database. It also provides static helpers that HomeTest reuses. A tap expands a
 * row to show play, share, edit, rename and delete buttons. Each action is checked through the
 * intent it starts or through its effect on the file, the row and the database. A home screen
 * built first shows that a delete updates its live video count. ResultActivity's three exits all
 * start the same list intent, and that intent opens the list with the first row expanded.
 */
package cyrirel.recorderscreenapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.*;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import cyrirel.recorderscreenapp.R;
import cyrirel.recorderscreenapp.TestSupport;
import cyrirel.recorderscreenapp.data.RecordData;
import cyrirel.recorderscreenapp.utils.DatabaseUtils;
import cyrirel.recorderscreenapp.utils.FileUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    /**
     * The save directory from startApp, ending in /records/; paths are built by appending file
     * names to it.
     */
    String dir;

    /** Two records, clip1 (newest, 1 byte) and clip2, each 65 s long. */
    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
        dir = FileUtils.getSaveDirectory();
        for (int i = 1; i <= 2; i++) {
            RecordData r = new RecordData();
            r.path = dir + "clip" + i + ".mp4";
            // recordTime is 2 for clip1 and 1 for clip2, so clip1 is the newer one and comes out
            // in row 0.
            r.recordTime = 3 - i;
            // Sizes of 1 and 2 bytes let the rename test tell the two files apart by length.
            new FileOutputStream(r.path).write(new byte[i]);
            // 65,000 ms gives the "01:05" duration shown on each row.
            ShadowMediaMetadataRetriever.addMetadata(r.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
            DatabaseUtils.getInstance().addRecord(r);
        }
    }

    /**
     * A RecyclerView creates no rows until it is measured and laid out, so this forces an exact
     * 1080 by 1080 pass before rows are read; every call lays out again and picks up changes made
     * since.
     */
    static RecyclerView list(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        int m = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        rv.measure(m, m);
        rv.layout(0, 0, 1080, 1080);
        return rv;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Target class name of an explicit intent.
     */
    static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    static View row(Activity a, int i) {
        return list(a, R.id.activity_video_list).getChildAt(i);
    }

    /**
     * The first tap expands the row; the button is then looked up in a freshly laid-out row,
     * because the controls are only visible after the expand.
     */
    static void click(Activity a, int i, int button) {
        row(a, i).performClick();
        row(a, i).findViewById(button).performClick();
        idleMainLooper();
    }

    /**
     * The rename dialog's view is its EditText; the positive button applies the name, and the
     * looper idle lets the list rebind.
     */
    static void rename(Activity a, int i, String name) {
        click(a, i, R.id.iv_btn_rename);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
    }

    @Test
    public void rowsPlayShareEdit() {
        VideoListActivity a = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        View r = row(a, 0);
        // A 1-byte file still rounds up to "1m", and 65 s shows as "01:05".
        assertEquals("clip1 01:05 1m", text(r.findViewById(R.id.iv_txt_name)) + " " + text(r.findViewById(R.id.iv_txt_duration)) + " " + text(r.findViewById(R.id.iv_txt_size)));
        assertEquals(View.GONE, r.findViewById(R.id.iv_lay_controls).getVisibility());
        click(a, 0, R.id.iv_btn_share);
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.iv_lay_controls).getVisibility());
        // The started intent is a chooser; the actual send intent is carried in its EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The file is shared as a content URI through the app's provider, under records/, not as a
        // plain file path.
        assertEquals("content://cyrirel.recorderscreenapp.provider/records/clip1.mp4", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // Only the read grant is set, with no other flag.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.getFlags());
        row(a, 0).findViewById(R.id.iv_btn_edit).performClick();
        idleMainLooper();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), cls(edit));
        // Edit and play pass the same file path under different extra names, "path" and
        // "videoPath".
        assertEquals(dir + "clip1.mp4", edit.getStringExtra("path"));
        row(a, 0).findViewById(R.id.iv_btn_play).performClick();
        idleMainLooper();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), cls(play));
        assertEquals(dir + "clip1.mp4", play.getStringExtra("videoPath"));
    }

    @Test
    public void deleteAndRenameChangeFileRowAndDatabase() {
        // Built first so it is still alive when the delete happens, which shows its count
        // updating.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoListActivity a = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // A name taken by another video changes nothing.
        rename(a, 1, "clip1");
        // Renaming clip2 to clip1 would collide; both files keep their original lengths, so
        // nothing was overwritten.
        assertEquals(1, new File(dir + "clip1.mp4").length());
        assertEquals(2, new File(dir + "clip2.mp4").length());
        assertEquals("clip2", text(row(a, 1).findViewById(R.id.iv_txt_name)));
        // The database still holds clip2's path at index 1.
        assertEquals(dir + "clip2.mp4", DatabaseUtils.getInstance().getRecordList().get(1).path);
        rename(a, 1, "trip");
        assertTrue(new File(dir + "trip.mp4").exists());
        assertEquals("trip", text(row(a, 1).findViewById(R.id.iv_txt_name)));
        // Deleting row 0, clip1, asks for confirmation; the positive button removes the file, the
        // record and the row.
        click(a, 0, R.id.iv_btn_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertFalse(new File(dir + "clip1.mp4").exists());
        List<RecordData> left = DatabaseUtils.getInstance().getRecordList();
        assertEquals(1, left.size());
        assertEquals(dir + "trip.mp4", left.get(0).path);
        assertEquals(1, list(a, R.id.activity_video_list).getChildCount());
        assertEquals("1 Videos", text(home.findViewById(R.id.am_img_txt_videos)));
    }

    @Test
    public void resultLeadsToListWithFirstRowOpen() {
        // The title is passed as an int resource id; the toolbar shows the string that id names.
        Intent saved = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("title", R.string.title_save_complete);
        ResultActivity r = Robolectric.buildActivity(ResultActivity.class, saved).setup().get();
        Toolbar bar = r.findViewById(R.id.toolbar);
        assertEquals(r.getString(R.string.title_save_complete), bar.getTitle());
        assertTrue(((AnimationDrawable) r.findViewById(R.id.ar_img_complete).getBackground()).isRunning());
        r.findViewById(R.id.done_btn).performClick();
        Intent next = shadowOf(r).getNextStartedActivity();
        r.onBackPressed();
        // filterEquals compares action, data, type, component and categories but not extras, so
        // the openFirst flag is checked on next itself.
        assertTrue(shadowOf(r).getNextStartedActivity().filterEquals(next));
        for (int i = 0; i < bar.getChildCount(); i++) {
            // The toolbar's navigation button is its ImageButton child; clicking it starts the
            // same list intent.
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        assertTrue(shadowOf(r).getNextStartedActivity().filterEquals(next));
        assertTrue(next.getBooleanExtra("openFirst", false));
        VideoListActivity a = Robolectric.buildActivity(VideoListActivity.class, next).setup().get();
        // openFirst expands row 0 only.
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.iv_lay_controls).getVisibility());
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.iv_lay_controls).getVisibility());
    }
}
