package cyrirel.recorderscreenapp.utils;

import java.util.List;

import cyrirel.recorderscreenapp.data.MusicData;

// SKELETON: to be completed
public class VideoMixer {
    public void start(String srcPath, int beginMs, int endMs, List<MusicData> musicList) { }

    public void stop() { }
}
