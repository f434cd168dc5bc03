package cyrirel.recorderscreenapp.common;

import android.media.MediaPlayer;

import java.io.IOException;

import cyrirel.recorderscreenapp.data.MusicData;

/**
 * Plays a list of songs one after another; a song that cannot be opened is skipped.
 */
public class MusicPlayer {
    private MusicData[] musicList = new MusicData[0];
    private MediaPlayer player;

    public void setMusicList(MusicData[] musicList) {
        this.musicList = musicList;
    }

    public void play() {
        stop();
        play(0);
    }

    private void play(int index) {
        for (int i = index; i < musicList.length; i++) {
            final int next = i + 1;
            player = new MediaPlayer();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                    play(next);
                }
            });
            try {
                player.setDataSource(musicList[i].path);
                player.prepare();
                player.start();
                return;
            } catch (IOException e) {
                stop();
            }
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** True from play() until stop() or the end of the last song. */
    public boolean isPlaying() {
        return player != null;
    }
}
