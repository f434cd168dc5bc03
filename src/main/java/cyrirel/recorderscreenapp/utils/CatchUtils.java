package cyrirel.recorderscreenapp.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.SparseArray;

import java.io.IOException;

import cyrirel.recorderscreenapp.data.RecordData;

/**
 * What a video row shows, read from the file once per record id and kept.
 */
public class CatchUtils {
    static CatchUtils instance;
    private SparseArray<VideoData> videos = new SparseArray<>();

    public static CatchUtils getInstance() {
        if (instance == null) instance = new CatchUtils();
        return instance;
    }

    /** What a video row shows. */
    public static class VideoData {
        public Bitmap thumbnail;
        public String duration;
        public String size;
    }

    public VideoData getVideoData(RecordData record) {
        VideoData data = videos.get(record.id);
        if (data == null) {
            data = new VideoData();
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(record.path);
            data.thumbnail = mmr.getFrameAtTime();
            data.duration = FileUtils.getVideoDuration(mmr);
            try {
                mmr.release();
            } catch (IOException e) {
                // Nothing is left to read from it.
            }
            data.size = FileUtils.convertByteToMB(FileUtils.getFileSize(record.path));
            videos.put(record.id, data);
        }
        return data;
    }

    /** Drops one record's data so its edited file is read again. */
    public void clearVideoData(int id) {
        videos.remove(id);
    }
}
