package cyrirel.recorderscreenapp.common;

import cyrirel.recorderscreenapp.data.MusicData;

// SKELETON: to be completed
public class MusicPlayer {
    public void setMusicList(MusicData[] musicList) { }

    public void play() { }

    public void stop() { }

    public boolean isPlaying() { return false; }
}
