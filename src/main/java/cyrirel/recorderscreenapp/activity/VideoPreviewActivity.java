/*
 * Shows a fullscreen preview of a video segment, optionally with the songs in place of the sound.
 * onCreate reads the extras and installs an OnPreparedListener. Once the VideoView is prepared,
 * that listener mutes the track if songs were passed, starts MusicPlayer, seeks to videoBegin and
 * starts playback. When an end is given, checkVideoToStop polls the position on the handler until
 * it reaches videoEnd. Completion, the end poll and onStop all go through stopVideo, which halts
 * both the poll and the music.
 */
package cyrirel.recorderscreenapp.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.WindowManager;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import cyrirel.recorderscreenapp.MyApplication;
import cyrirel.recorderscreenapp.R;
import cyrirel.recorderscreenapp.common.MusicPlayer;
import cyrirel.recorderscreenapp.data.MusicData;

/**
 * Plays "videoPath" from "videoBegin" to "videoEnd" ms (the whole file without them). With
 * "audioList" the video is muted and the songs play instead.
 */
public class VideoPreviewActivity extends AppCompatActivity {

    private VideoView videoView;
    public MusicPlayer musicPlayer = new MusicPlayer();
    private MusicData[] musicList;
    /**
     * 0 means no end limit; the position poll starts only for positive values.
     */
    private int videoEnd;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MyApplication.addActivity(this);

        Intent intent = getIntent();
        final int videoBegin = intent.getIntExtra("videoBegin", 0);
        videoEnd = intent.getIntExtra("videoEnd", 0);
        Parcelable[] audioList = intent.getParcelableArrayExtra("audioList");
        if (audioList != null) {
            // getParcelableArrayExtra returns a Parcelable[], which cannot be cast to MusicData[].
            // copyOf builds an array of the right runtime type; for example, two songs give a
            // MusicData[2].
            musicList = Arrays.copyOf(audioList, audioList.length, MusicData[].class);
        }
        videoView = findViewById(R.id.avp_video);
        videoView.setVideoPath(intent.getStringExtra("videoPath"));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (musicList != null) {
                    // Silences the video's own track so that only the songs are heard.
                    mp.setVolume(0, 0);
                    musicPlayer.setMusicList(musicList);
                    musicPlayer.play();
                }
                // The seek is issued before start. With videoBegin 0, playback starts at the
                // beginning.
                videoView.seekTo(videoBegin);
                videoView.start();
                if (videoEnd > 0) {
                    handler.post(checkVideoToStop);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopVideo();
            }
        });
    }

    private Runnable checkVideoToStop = new Runnable() {
        @Override
        public void run() {
            // Polled every 17 ms, so the stop lands within about one poll interval of videoEnd.
            // Example: with videoEnd 5000, playback stops the first time the position reads 5000
            // or more.
            if (videoView.getCurrentPosition() >= videoEnd) {
                stopVideo();
            } else {
                handler.postDelayed(checkVideoToStop, 17);
            }
        }
    };

    private void stopVideo() {
        // Removing the callback first keeps a pending poll from calling stopVideo a second time.
        handler.removeCallbacks(checkVideoToStop);
        videoView.pause();
        musicPlayer.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops both the video and the music, since MusicPlayer plays on its
        // own MediaPlayer.
        stopVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.removeActivity(this);
    }
}
