/*
 * Trims an MP4 with mp4parser and can swap its sound for a sequence of songs, reporting through
 * local broadcasts. start copies the song list and spawns a worker that runs mix, which snaps the
 * start to a video key frame, crops the tracks, builds the container and writes it through
 * ProgressChannel. Progress, completion and failure are posted to the main thread, where stop's
 * flag is checked, and progress throws once stopped so the worker unwinds into fail.
 */
package cyrirel.recorderscreenapp.utils;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;

import cyrirel.recorderscreenapp.MyApplication;
import cyrirel.recorderscreenapp.data.MusicData;

/**
 * Cuts a video to a time range on a background thread and, when songs are given, replaces its
 * sound with them played one after another. The result is written alone into a new temp folder.
 */
public class VideoMixer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * volatile because stop sets it on the main thread while the worker reads it in progress.
     */
    private volatile boolean stopped;
    private File dir;
    /**
     * Starts at -1 so the first call with 0 is broadcast; it is touched only from the worker
     * thread.
     */
    private int lastProgress = -1;

    public void start(final String srcPath, final int beginMs, final int endMs, List<MusicData> musicList) {
        // Copied so changes the caller makes to its list after start do not reach the worker.
        final List<MusicData> music = new ArrayList<>(musicList);
        // The timestamp suffix gives each run its own folder; the folder itself is created only
        // just before writing.
        dir = new File(FileUtils.getTempDirectory() + "mix" + System.currentTimeMillis());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File dst = new File(dir, new File(srcPath).getName());
                    mix(srcPath, dst, beginMs / 1000.0, endMs / 1000.0, music);
                    // Runs on the main thread like stop(), and delivers at once, so a stop always wins
                    // over a late result.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (stopped) {
                                fail();
                            } else {
                                MyApplication.getBm().sendBroadcastSync(new Intent("com.eaglemobi.gamerecorder.completemix")
                                        .putExtra("srcPath", srcPath).putExtra("dstPath", dst.getPath()));
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception, including the one progress throws after stop, ends in fail on
                    // the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            fail();
                        }
                    });
                }
            }
        }).start();
    }

    /** Ends a running mix; its folder is removed and removemixprogress is sent. */
    public void stop() {
        stopped = true;
    }

    private void mix(String srcPath, File dst, double begin, double end, List<MusicData> music) throws IOException {
        List<Track> opened = new ArrayList<>();
        try {
            progress(0);
            Movie src = MovieCreator.build(srcPath);
            // Every opened track is gathered so the finally block closes it, whatever fails later.
            opened.addAll(src.getTracks());
            // A video must start on a key frame, so the cut starts at the one at or before begin.
            for (Track t : src.getTracks()) {
                if ("vide".equals(t.getHandler())) {
                    begin = syncTime(t, begin);
                }
            }
            Movie out = new Movie();
            for (Track t : src.getTracks()) {
                // With songs the source's sound tracks are dropped; without them every track is
                // kept, each cropped to the same range.
                if (music.isEmpty() || !"soun".equals(t.getHandler())) {
                    out.addTrack(crop(t, begin, end));
                }
            }
            if (!music.isEmpty()) {
                Track[] songs = new Track[music.size()];
                for (int i = 0; i < songs.length; i++) {
                    songs[i] = songTrack(music.get(i).path, opened);
                }
                // The songs play back to back and are cut to end - begin, measured from the
                // key-frame begin; begin 3.0 and end 10.0 keep 7 s of music.
                out.addTrack(crop(new AppendTrack(songs), 0, end - begin));
            }
            progress(5);
            // The built boxes' sizes are summed before writing so ProgressChannel can turn bytes
            // written into a share.
            Container container = new DefaultMp4Builder().build(out);
            long size = 0;
            for (Box box : container.getBoxes()) {
                size += box.getSize();
            }
            dir.mkdirs();
            try (FileOutputStream stream = new FileOutputStream(dst)) {
                container.writeContainer(new ProgressChannel(stream.getChannel(), size));
            }
        } finally {
            for (Track t : opened) {
                t.close();
            }
        }
    }

    private static Track songTrack(String path, List<Track> opened) throws IOException {
        String name = path.toLowerCase();
        Track track = null;
        if (name.endsWith(".mp3") || name.endsWith(".aac")) {
            FileDataSourceImpl source = new FileDataSourceImpl(path);
            if (name.endsWith(".mp3")) {
                // MP3 frames are read from the source's position, so an ID3v2 tag at the start is skipped.
                ByteBuffer head = ByteBuffer.allocate(10);
                source.read(head);
                // An ID3v2 header is 10 bytes starting with ID3; position() == 10 checks that all
                // ten were read.
                boolean id3 = head.position() == 10 && head.get(0) == 'I' && head.get(1) == 'D' && head.get(2) == '3';
                // The tag size is four synchsafe bytes of 7 bits each: bytes 0,0,2,1 give 2<<7 | 1
                // = 257, so reading starts at 267; without a tag it rewinds to 0.
                source.position(id3 ? 10 + ((head.get(6) & 0x7f) << 21 | (head.get(7) & 0x7f) << 14
                        | (head.get(8) & 0x7f) << 7 | (head.get(9) & 0x7f)) : 0);
            }
            track = name.endsWith(".mp3") ? new MP3TrackImpl(source) : new AACTrackImpl(source);
            opened.add(track);
        } else {
            // Other files are parsed as MP4; all their tracks are kept for closing, and the last
            // sound track found is used.
            for (Track t : MovieCreator.build(path).getTracks()) {
                opened.add(t);
                if ("soun".equals(t.getHandler())) {
                    track = t;
                }
            }
        }
        if (track == null) {
            throw new IOException("no sound in " + path);
        }
        return track;
    }

    /** Start time in s of the last sync sample at or before the given time. */
    private static double syncTime(Track track, double time) {
        long[] sync = track.getSyncSamples();
        // With no sync table the time is returned unchanged.
        if (sync == null || sync.length == 0) {
            return time;
        }
        long[] durations = track.getSampleDurations();
        long scale = track.getTrackMetaData().getTimescale();
        double result = 0;
        long t = 0;
        // Walks sample start times not past time, keeping the last sync one: scale 1000, 1000-unit
        // samples, sync {1,4}, time 3.5 gives starts 0,1,2,3, and sample 4 starts at 3 s, so 3.0
        // is returned.
        for (int i = 0, k = 0; i < durations.length && (double) t / scale <= time; i++) {
            // Sync sample numbers start at 1.
            if (k < sync.length && sync[k] == i + 1) {
                result = (double) t / scale;
                k++;
            }
            t += durations[i];
        }
        return result;
    }

    /** The samples that start within [begin, end) s. */
    private static Track crop(Track track, double begin, double end) {
        long[] durations = track.getSampleDurations();
        long scale = track.getTrackMetaData().getTimescale();
        // Both start at the sample count, so a begin past the last sample yields an empty track,
        // and an end past it keeps samples to the end.
        int from = durations.length;
        int to = durations.length;
        long t = 0;
        for (int i = 0; i < durations.length; i++) {
            double s = (double) t / scale;
            if (from == durations.length && s >= begin) {
                from = i;
            }
            // Scale 1000, 500-unit samples, begin 1.0, end 2.0: starts 0, 0.5, 1.0, 1.5, 2.0 give
            // from 2 and to 4, keeping samples 2 and 3.
            if (s >= end) {
                to = i;
                break;
            }
            t += durations[i];
        }
        return new CroppedTrack(track, from, to);
    }

    private void progress(int progress) throws IOException {
        // Throwing here is how stop reaches the worker: mix and ProgressChannel.write both call
        // this, so the next call after stop aborts the build or write.
        if (stopped) {
            throw new IOException("stopped");
        }
        // Only changed values are posted, so the many small writes send one broadcast per
        // percentage step.
        if (progress != lastProgress) {
            lastProgress = progress;
            final Intent intent = new Intent("com.eaglemobi.gamerecorder.updatemixprogress").putExtra("progress", progress);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MyApplication.getBm().sendBroadcastSync(intent);
                }
            });
        }
    }

    /** Called on the main thread: removes the output folder and takes the progress down. */
    private void fail() {
        // listFiles returns null when the folder was never created, as when the failure came
        // before mkdirs.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
        MyApplication.getBm().sendBroadcastSync(new Intent("com.eaglemobi.gamerecorder.removemixprogress"));
    }

    /** Writes to the file and reports the share written as progress 5..100. */
    private class ProgressChannel implements WritableByteChannel {
        private final FileChannel channel;
        private final long size;
        private long written;

        ProgressChannel(FileChannel channel, long size) {
            this.channel = channel;
            this.size = size;
        }

        @Override
        public int write(ByteBuffer src) throws IOException {
            int n = channel.write(src);
            written += n;
            // In long arithmetic, size 2000000 with 1000000 bytes written gives 95 * 1000000 /
            // 2000000 = 47, so progress 52.
            progress(5 + (int) (95 * written / size));
            return n;
        }

        @Override
        public boolean isOpen() {
            return channel.isOpen();
        }

        @Override
        public void close() throws IOException {
            channel.close();
        }
    }
}
