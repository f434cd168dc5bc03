package cyrirel.recorderscreenapp.utils;

import android.graphics.Bitmap;

import cyrirel.recorderscreenapp.data.RecordData;

// SKELETON: to be completed
public class CatchUtils {
    private static CatchUtils instance;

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

    public VideoData getVideoData(RecordData record) { return new VideoData(); }

    public void clearVideoData(int id) { }
}
