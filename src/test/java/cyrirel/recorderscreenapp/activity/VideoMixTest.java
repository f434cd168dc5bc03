/*
 * Runs the video editor and VideoMixer on real MP4 and audio files copied from test resources,
 * then inspects the output with mp4parser. Completion and failure arrive as two broadcasts, which
 * setUp's receiver collects into got and last. awaitEnd polls for the first broadcast while idling
 * the main looper, because mixing runs on another thread. One test walks the whole edit flow: trim
 * handles, play and stop, picking a song through a fake media store, muted preview, and save in
 * place. The others call VideoMixer directly with an ID3-tagged MP3, with a truncated file, and
 * with a save cancelled by two back presses.
 */
package cyrirel.recorderscreenapp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;

import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.TimeUnit;

import cyrirel.recorderscreenapp.*;
import cyrirel.recorderscreenapp.data.*;
import cyrirel.recorderscreenapp.utils.*;

@RunWith(RobolectricTestRunner.class)
public class VideoMixTest {
    /**
     * Static because Robolectric creates the Songs provider itself; the test sets the path before
     * the provider is queried.
     */
    static String songPath;
    /**
     * Action suffixes of the received broadcasts, in arrival order; awaitEnd stops as soon as this
     * is non-empty.
     */
    final List<String> got = new ArrayList<>();
    /**
     * The most recent broadcast intent, read for its "dstPath" extra.
     */
    Intent last;

    /** The host's media store: one song. */
    public static class Songs extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Ignores selection and order and returns one fixed row; MatrixCursor requires the row to
         * have as many values as the projection has columns, so the caller must ask for exactly
         * five.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{2000, "Tone", 7, "song.m4a", songPath});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Copies a resource from /media/ on the test classpath, overwriting any earlier copy at that
     * path.
     */
    static File copy(String name, String path) throws IOException {
        try (InputStream in = VideoMixTest.class.getResourceAsStream("/media/" + name)) {
            Files.copy(in, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
        }
        return new File(path);
    }

    static Track track(String path, String handler) throws IOException {
        // Returns the first track whose handler matches, "vide" for video or "soun" for sound, and
        // null if the file has none.
        for (Track t : MovieCreator.build(path).getTracks()) if (t.getHandler().equals(handler)) return t;
        return null;
    }

    /**
     * Duration in timescale units divided by units per second; for example, 45000 units at a
     * timescale of 30000 is 1.5 s.
     */
    static double seconds(Track t) { return (double) t.getDuration() / t.getTrackMetaData().getTimescale(); }

    static void move(View v, int x) {
        // A single ACTION_MOVE at horizontal position x with y 0; the handles are moved by this
        // event alone, with no down event before it.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 0, 0));
    }

    @Before
    public void setUp() {
        TestSupport.startApp();
        IntentFilter f = new IntentFilter("com.eaglemobi.gamerecorder.completemix");
        f.addAction("com.eaglemobi.gamerecorder.removemixprogress");
        MyApplication.getBm().registerReceiver(new BroadcastReceiver() {
            // substring(27) drops the shared action prefix, leaving "completemix" or
            // "removemixprogress".
            public void onReceive(Context c, Intent i) { got.add(i.getAction().substring(27)); last = i; }
        }, f);
    }

    /** Waits for the mixer thread, idling the main looper. */
    void awaitEnd() throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 s in all; each round runs posted main-thread work
        // so the mixer's broadcasts get delivered.
        for (int i = 0; i < 400 && got.isEmpty(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void saveTrimsTheRecordAndLaysInTheSong() throws Exception {
        File video = copy("clip.mp4", FileUtils.getSaveDirectory() + "clip.mp4");
        // The song is placed one level above the save directory, outside the records folder.
        songPath = copy("song.m4a", FileUtils.getSaveDirectory() + "../song.m4a").getPath();
        // Registers Songs as the provider for the media store authority, so the music screen's
        // query gets its one row.
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        RecordData rec = new RecordData();
        rec.path = video.getPath();
        // recordTime starts at 1, so the later check that it grew shows the save updated the
        // record.
        rec.recordTime = 1;
        DatabaseUtils.getInstance().addRecord(rec);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class);
        rec.setIntentExtra(edit);
        VideoEditActivity a = Robolectric.buildActivity(VideoEditActivity.class, edit).setup().get();
        ShadowLooper.idleMainLooper();
        // The device's decoder reports the clip's 3 s.
        ShadowVideoView sv = shadowOf(a.videoView);
        // Given a 3000 ms duration and the prepared callback, the editor sizes its range bar;
        // progressBarLeft and progressBarWidth are read after that.
        sv.setDuration(3000);
        sv.getOnPreparedListener().onPrepared(new MediaPlayer());
        int l = a.progressBarLeft, w = a.progressBarWidth;
        assertTrue(w > 0);
        // The end handle is dragged 50 px past the bar's right edge and ends at the 3 s end; the
        // begin handle goes to the middle, 1.5 s.
        move(a.imgEnd, l + w + 50);
        move(a.imgBegin, l + w / 2);
        // The first frame renders and stays; play the range and stop it: its end check is no longer pending.
        ((MediaPlayer.OnInfoListener) org.robolectric.util.ReflectionHelpers.getField(a.videoView, "mOnInfoListener"))
                .onInfo(new MediaPlayer(), MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        View play = a.findViewById(R.id.vea_img_play);
        play.performClick();
        // Playing the range posts checkVideoToStop on the handler, and pausing removes it.
        assertTrue(a.handler.hasCallbacks(a.checkVideoToStop));
        play.performClick();
        assertFalse(a.handler.hasCallbacks(a.checkVideoToStop));

        a.findViewById(R.id.ima_img_add).performClick();
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(a).getNextStartedActivity();
        MusicSelectActivity m = Robolectric.buildActivity(MusicSelectActivity.class, pick).setup().get();
        ShadowLooper.idleMainLooper();
        // Tapping the song's add button hands it back to the editor as the chosen music.
        m.findViewById(R.id.ims_img_add).performClick();
        ShadowLooper.idleMainLooper();

        // Preview: the range, muted, with the song.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songPath), new ShadowMediaPlayer.MediaInfo(2000, 0));
        a.findViewById(R.id.ave_btn_preview).performClick();
        VideoPreviewActivity p = Robolectric.buildActivity(VideoPreviewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        VideoView pv = p.findViewById(R.id.avp_video);
        ShadowVideoView ps = shadowOf(pv);
        assertEquals(video.getPath(), ps.getVideoPath());
        MediaPlayer mp = new MediaPlayer();
        ps.getOnPreparedListener().onPrepared(mp);
        // The clip plays muted in preview: its left volume is 0.
        assertEquals(0, shadowOf(mp).getLeftVolume(), 0);
        // Playback starts at the begin handle, 1500 ms.
        assertEquals(1500, pv.getCurrentPosition());
        assertTrue(p.musicPlayer.isPlaying());
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowVideoView.START, ps.getCurrentVideoState());
        // Seeking to the range end, 3000 ms, pauses the clip and stops the song within 50 ms of
        // looper time.
        pv.seekTo(3000);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals(ShadowVideoView.PAUSE, ps.getCurrentVideoState());
        assertFalse(p.musicPlayer.isPlaying());

        // Save shows a progress popup, which reaches 100% and is dismissed when the mix completes.
        a.findViewById(R.id.ave_btn_save).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        awaitEnd();
        assertEquals("[completemix]", got.toString());
        assertEquals("100%", ((TextView) pop.getContentView().findViewById(R.id.pmg_txt_label)).getText());
        assertFalse(pop.isShowing());

        // 1.5 s .. 3 s of the clip, with the song's start as its only sound.
        assertEquals(1.5, seconds(track(video.getPath(), "vide")), 0.01);
        Track sound = track(video.getPath(), "soun");
        assertEquals(1.5, seconds(sound), 0.13);
        // The song replaces the clip's own sound: the fourth sample matches the song's fourth
        // sample byte for byte.
        assertEquals(track(songPath, "soun").getSamples().get(3).asByteBuffer(), sound.getSamples().get(3).asByteBuffer());
        // Mixing leaves no temporary files behind.
        assertEquals(0, new File(FileUtils.getTempDirectory()).list().length);
        RecordData row = DatabaseUtils.getInstance().getRecordList().get(0);
        // The output replaces the original file at the same path; the record keeps that path and
        // gets a later recordTime.
        assertEquals(video.getPath(), row.path);
        assertTrue(row.recordTime > 1);
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(R.string.title_save_complete, result.getIntExtra("title", 0));
        // After the save, ResultActivity is started with the completion title and the editor
        // finishes.
        assertTrue(a.isFinishing());
    }

    @Test
    public void mp3SongWithId3TagIsLaidIn() throws Exception {
        File clip = copy("clip.mp4", FileUtils.getSaveDirectory() + "clip.mp4");
        MusicData song = new MusicData();
        song.path = copy("song.mp3", FileUtils.getSaveDirectory() + "../song.mp3").getPath();
        // Mixes 0 to 1500 ms of the clip with the one song off the main thread; the output path
        // comes back in the completion broadcast.
        new VideoMixer().start(clip.getPath(), 0, 1500, Collections.singletonList(song));
        awaitEnd();
        assertEquals("[completemix]", got.toString());
        Track sound = track(last.getStringExtra("dstPath"), "soun");
        assertEquals(1.5, seconds(sound), 0.03);
        // Its first sample is the song's first frame, right after the 61-byte ID3v2 tag.
        byte[] mp3 = Files.readAllBytes(Paths.get(song.path));
        java.nio.ByteBuffer first = sound.getSamples().get(0).asByteBuffer();
        // ByteBuffer.equals compares only the remaining bytes, so the song is read from byte 61
        // for exactly the first sample's length.
        assertEquals(java.nio.ByteBuffer.wrap(mp3, 61, first.remaining()), first);
    }

    @Test
    public void failedOrStoppedMixLeavesNothing() throws Exception {
        File clip = copy("clip.mp4", FileUtils.getSaveDirectory() + "clip.mp4");
        // A recording cut short: no movie box.
        File bad = new File(FileUtils.getSaveDirectory() + "bad.mp4");
        // Only the first 1000 bytes are kept, so the file cannot be parsed.
        Files.write(bad.toPath(), Arrays.copyOf(Files.readAllBytes(clip.toPath()), 1000));
        new VideoMixer().start(bad.getPath(), 0, 1000, new ArrayList<>());
        awaitEnd();
        // A failed mix sends only the progress-removal broadcast, never the completion one.
        assertEquals("[removemixprogress]", got.toString());
        assertEquals(0, new File(FileUtils.getTempDirectory()).list().length);

        // A save cancelled with a double back: the first press only warns.
        got.clear();
        RecordData rec = new RecordData();
        rec.path = clip.getPath();
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class);
        rec.setIntentExtra(edit);
        VideoEditActivity a = Robolectric.buildActivity(VideoEditActivity.class, edit).setup().get();
        a.findViewById(R.id.ave_btn_save).performClick();
        // Back during a save only shows the double-back warning toast.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.tips_double_canel), ShadowToast.getTextOfLatestToast());
        // The second back cancels the mix, which sends progress removal and clears temporary files
        // while the editor stays open.
        a.onBackPressed();
        awaitEnd();
        assertEquals("[removemixprogress]", got.toString());
        assertEquals(0, new File(FileUtils.getTempDirectory()).list().length);
        assertFalse(a.isFinishing());
    }
}
