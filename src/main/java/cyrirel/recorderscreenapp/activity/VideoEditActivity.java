/*
 * Lets the user trim a recorded video between two draggable arrows and add background music, then
 * either preview the result or save it over the original. Arrow positions are raw screen x
 * coordinates, and getPlayTimeByPos maps them to milliseconds using the bar geometry that the
 * pre-draw listener captures. While playing, the handler runnable checkVideoToStop polls the
 * position, moves the play tag and stops at the end arrow. Music additions, mix progress and mix
 * completion arrive as broadcasts that initMsg handles; Save starts a VideoMixer, and its
 * completion broadcast replaces the file, updates the record and opens the result screen.
 */
package cyrirel.recorderscreenapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import cyrirel.recorderscreenapp.MyApplication;
import cyrirel.recorderscreenapp.R;
import cyrirel.recorderscreenapp.adapter.MusicListAdapter;
import cyrirel.recorderscreenapp.adapter.ProgressDialogAdapter;
import cyrirel.recorderscreenapp.common.MusicPlayer;
import cyrirel.recorderscreenapp.common.RecyclerViewDivider;
import cyrirel.recorderscreenapp.data.MusicData;
import cyrirel.recorderscreenapp.data.RecordData;
import cyrirel.recorderscreenapp.utils.CatchUtils;
import cyrirel.recorderscreenapp.utils.DatabaseUtils;
import cyrirel.recorderscreenapp.utils.FileUtils;
import cyrirel.recorderscreenapp.utils.VideoMixer;

/**
 * The public fields are written by the listeners set up in onCreate, and the handler, runnables
 * and receiver also read them, so all of them share state on the main thread.
 */
public class VideoEditActivity extends AppCompatActivity {

    public TextView txtName;
    public VideoView videoView;
    public ImageView imgPlay;
    public ImageView imgBegin;
    public ImageView imgEnd;
    public ImageView imgProgBg;
    public ImageView imgProgBar;
    private Button btnPreview;
    private Button btnSave;
    private RecyclerView musicList;

    public MusicListAdapter musicListAdapter;

    public RecordData recordData;

    /**
     * The bar geometry is in pixels and is captured once in the pre-draw listener. The right edge
     * comes from imgProgBar, while the left edge and width come from imgProgBg.
     */
    public int progressBarWidth;
    public int progressBarLeft;
    public int progressBarRight;
    /**
     * This is the video length in milliseconds, which stays 0 until onPrepared runs.
     * getPlayTimeByPos and updatePlayTag scale by it.
     */
    public long duration;
    public MusicPlayer musicPlayer;
    /**
     * This player is captured in onPrepared and used by the play button only to switch the video's
     * own audio on or off.
     */
    public MediaPlayer mediaPlayer;
    public ProgressDialogAdapter progressAdapter;
    public ImageView imgPlayTag;

    /**
     * These are arrow positions in raw screen x coordinates from getRawX, not offsets within the
     * bar. They start at the bar's left and right edges.
     */
    public int beginArrowPos;
    public int endArrowPos;
    /**
     * This is the minimum distance in pixels that the touch handlers keep between the begin and
     * end arrows.
     */
    private final int minArrowGap = 100;
    /**
     * This flag lets the info listener pause the video only on the first rendering start, so later
     * starts from the play button are not paused.
     */
    public boolean initedFirstFrame;
    public VideoMixer videoMixer;

    private BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);

        RelativeLayout bottomLayout = findViewById(R.id.btm1);
        RelativeLayout adsLayout = findViewById(R.id.ads2);
        MyApplication.FbBanner(VideoEditActivity.this,bottomLayout,adsLayout);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setSupportActionBar(findViewById(R.id.toolbar));
        txtName = findViewById(R.id.vea_txt_name);
        videoView = findViewById(R.id.vea_video);
        MyApplication.addActivity(this);
        FrameLayout lay = findViewById(R.id.vea_lay_video);
        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) lay.getLayoutParams();
        // Gives the video container a 16:9 height from the screen width. For example, 9 * 1080 /
        // 16 gives 607 in integer math.
        p.height = 9 * MyApplication.screenWidth / 16;
        lay.setLayoutParams(p);

        imgPlay = findViewById(R.id.vea_img_play);
        imgBegin = findViewById(R.id.vea_img_begin);
        imgEnd = findViewById(R.id.vea_img_end);
        imgProgBg = findViewById(R.id.vea_img_prog_bg);
        imgProgBar = findViewById(R.id.vea_img_poog_bar);
        btnPreview = findViewById(R.id.ave_btn_preview);
        btnSave = findViewById(R.id.ave_btn_save);
        imgPlayTag = findViewById(R.id.vea_img_play_tag);

        recordData = RecordData.create(getIntent());
        txtName.setText(FileUtils.getFileName(recordData.path));
        videoView.setVideoPath(recordData.path);

        musicPlayer = new MusicPlayer();

        // The play button reads mediaPlayer, so it depends on this callback having run before the
        // first tap.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                duration = videoView.getDuration();
                mediaPlayer = mp;
            }
        });

        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()){
                    stopVideo();
                    return;
                }
                videoView.start();
                // With more than one adapter item, the video is muted and the adapter's music
                // array plays through musicPlayer. Otherwise the video's own sound is restored to
                // full volume.
                if (musicListAdapter.getItemCount() > 1) {
                    mediaPlayer.setVolume(0,0);
                    musicPlayer.setMusicList(musicListAdapter.getMusicArr());
                    musicPlayer.play();
                } else {
                    mediaPlayer.setVolume(1,1);
                }
                // The first poll runs 50 ms after start, and checkVideoToStop then reschedules
                // itself every 17 ms.
                handler.postDelayed(checkVideoToStop, 50);
                imgPlayTag.setVisibility(View.VISIBLE);
                updatePlayTag();
                imgPlay.setImageResource(R.mipmap.ic_stop2);
            }
        });

        initedFirstFrame = false;
        // Once the first frame has rendered, pause so it stays visible as a thumbnail
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (!initedFirstFrame && what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
                    videoView.pause();
                    videoView.seekTo(100);
                    initedFirstFrame = true;
                }
                return false;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopVideo();
            }
        });

        // Starting playback here makes a frame render, which fires the info listener above and
        // pauses the video on that frame.
        videoView.start();

        imgBegin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only move events reposition the arrow. Returning true for every action keeps the
                // gesture's stream of events going to this view.
                if (event.getAction() == MotionEvent.ACTION_MOVE){
                    ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams)imgBegin.getLayoutParams();
                    int x = (int)event.getRawX();
                    // Clamps x between the bar's left edge and 100 px before the end arrow. For
                    // example, with endArrowPos at 900, a drag to 950 is held at 800.
                    if (x > endArrowPos - minArrowGap){
                        x = endArrowPos - minArrowGap;
                    }else if (x < progressBarLeft){
                        x = progressBarLeft;
                    }
                    updatePreview(x);
                    beginArrowPos = x;
                    // The margin is the arrow's offset from the bar's left edge, so beginArrowPos
                    // 240 with progressBarLeft 40 gives 200.
                    p.leftMargin = x - progressBarLeft;
                    imgBegin.setLayoutParams(p);
                }
                return true;
            }
        });

        imgEnd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE){
                    ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams)imgEnd.getLayoutParams();
                    int x = (int)event.getRawX();
                    // This mirrors the begin arrow: x is kept at least 100 px after beginArrowPos
                    // and no further right than progressBarRight.
                    if (x < beginArrowPos + minArrowGap){
                        x = beginArrowPos + minArrowGap;
                    }else if (x > progressBarRight){
                        x = progressBarRight;
                    }
                    updatePreview(x);
                    endArrowPos = x;
                    // The end arrow is anchored by a right margin, which is the distance from
                    // progressBarRight back to x.
                    p.rightMargin = progressBarRight - x;
                    imgEnd.setLayoutParams(p);
                }
                return true;
            }
        });

        imgProgBg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so the geometry is read only once, after layout has
                // sized the bar. Returning false cancels this one draw pass.
                imgProgBg.getViewTreeObserver().removeOnPreDrawListener(this);
                progressBarWidth = imgProgBg.getWidth();
                progressBarLeft = imgProgBg.getLeft();
                progressBarRight = imgProgBar.getRight();
                beginArrowPos = progressBarLeft;
                endArrowPos = progressBarRight;
                return false;
            }
        });

        btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoEditActivity.this, VideoPreviewActivity.class);
                intent.putExtra("videoPath", recordData.path);
                // The begin and end times go in as milliseconds derived from the current arrow
                // positions.
                intent.putExtra("videoBegin", getPlayTimeByPos(beginArrowPos));
                intent.putExtra("videoEnd", getPlayTimeByPos(endArrowPos));
                String audiolist = "";
                List<MusicData> list = musicListAdapter.getMusicList();
                MusicData[] musicDataArr = list.toArray(new MusicData[list.size()]);
                if (list.size() > 0){
                    for(int i = 0; i < list.size(); i++){
                        if (audiolist.length() > 0){
                            audiolist += "," + list.get(i).path;
                        }else {
                            audiolist += list.get(i).path;
                        }
                    }
                    // The selected music travels as a parcelable array under "audioList" only when
                    // at least one track is chosen. Otherwise the preview gets no audio extra.
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArray("audioList",musicDataArr);
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null progressAdapter marks a mix in progress, so repeated taps do nothing.
                // It is cleared by the completion or removemixprogress broadcasts, or by a double
                // back press.
                if (progressAdapter == null){
                    progressAdapter = new ProgressDialogAdapter(VideoEditActivity.this, txtName);
                    progressAdapter.show();
                    videoMixer = new VideoMixer();
                    videoMixer.start(recordData.path, getPlayTimeByPos(beginArrowPos), getPlayTimeByPos(endArrowPos),
                            musicListAdapter.getMusicList());
                }
            }
        });

        initMusicList();
        initMsg();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Leaving the screen stops playback and polling and rewinds to the begin arrow. onPause, which
     * comes first, stops only the music.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopVideo();
    }

    /**
     * Polls the playback position: once it reaches the end arrow's time playback stops, otherwise
     * the runnable reschedules itself and moves the play tag.
     */
    public Runnable checkVideoToStop = new Runnable() {
        @Override
        public void run() {
            int pos = videoView.getCurrentPosition();
            if (pos >= getPlayTimeByPos(endArrowPos)){
                stopVideo();
            }else{
                handler.postDelayed(checkVideoToStop, 17);
                updatePlayTag();
            }
        }
    };

    public void updatePlayTag(){
        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) imgPlayTag.getLayoutParams();
        // Places the tag in proportion to the playback position. For example, 30000 ms of 60000 ms
        // on an 800 px bar gives a margin of 400.
        p.leftMargin = (int) ((double) videoView.getCurrentPosition() / duration * progressBarWidth);
        imgPlayTag.setLayoutParams(p);
    }

    public void stopVideo(){
        // Removing the callback first ends the polling loop. The seek sends the video back to the
        // begin arrow, so the next play starts at the trim start.
        handler.removeCallbacks(checkVideoToStop);
        videoView.pause();
        videoView.seekTo(getPlayTimeByPos(beginArrowPos));
        stopAudio();
        imgPlay.setImageResource(R.mipmap.ic_play);
        imgPlayTag.setVisibility(View.INVISIBLE);
    }

    /**
     * This guard means music is stopped only when it is actually playing.
     */
    private void stopAudio(){
        if (musicPlayer.isPlaying()){
            musicPlayer.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAudio();
    }

    public Handler handler = new Handler();

    private long lastBackPressTime = 0;

    /**
     * The receiver is registered on the application's broadcast manager, returned by
     * MyApplication.getBm(), and onDestroy unregisters it. It therefore keeps handling mix
     * broadcasts while the screen is stopped but not destroyed.
     */
    private void initMsg() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                case "com.eaglemobi.gamerecorder.selectemusic":
                    startActivity(new Intent(VideoEditActivity.this, MusicSelectActivity.class));
                    break;
                case "com.eaglemobi.gamerecorder.addbgm":
                    MusicData data = new MusicData();
                    data.artist = intent.getStringExtra("artist");
                    // Any missing numeric extras default to 0 in the new MusicData.
                    data.duration = intent.getIntExtra("duration", 0);
                    data.id = intent.getIntExtra("id", 0);
                    data.name = intent.getStringExtra("name");
                    data.path = intent.getStringExtra("path");
                    musicListAdapter.addMusic(data);
                    break;
                // Progress is forwarded only while a progress dialog exists. Updates after a
                // cancel are ignored.
                case "com.eaglemobi.gamerecorder.updatemixprogress":
                    int progress = intent.getIntExtra("progress", 0);
                    if (progressAdapter != null){
                        progressAdapter.update(progress);
                    }
                    break;
                case "com.eaglemobi.gamerecorder.completemix":
                    String srcPath = intent.getStringExtra("srcPath");
                    String dstPath = intent.getStringExtra("dstPath");
                    File dstFile = new File(dstPath);
                    File srcFile = new File(srcPath);
                    // The mixer's output directory is the parent of dstPath. File.delete removes a
                    // directory only when it is empty, so deleting it after the rename cleans it
                    // up only if nothing else is left in it.
                    File tempDir = dstFile.getParentFile();
                    // Replace the original recording with the mixed output
                    dstFile.renameTo(srcFile);
                    if (tempDir.exists()){
                        tempDir.delete();
                    }
                    // The record gets a new timestamp, its cached video data is cleared by id, and
                    // it is saved to the database. A recordupdated broadcast then carries the
                    // record's extras to other screens.
                    recordData.recordTime = System.currentTimeMillis();
                    CatchUtils.getInstance().clearVideoData(recordData.id);
                    DatabaseUtils.getInstance().updateRecord(recordData);
                    Intent msg = new Intent("com.eaglemobi.gamerecorder.recordupdated");
                    recordData.setIntentExtra(msg);
                    MyApplication.getBm().sendBroadcast(msg);
                    // Dismissing and clearing the dialog before finishing puts the save button
                    // back in its idle state in case the activity lingers.
                    progressAdapter.dismiss();
                    progressAdapter = null;
                    Intent aintent = new Intent(VideoEditActivity.this, ResultActivity.class);
                    aintent.putExtra("title", R.string.title_save_complete);
                    startActivity(aintent);
                    VideoEditActivity.this.finish();
                    break;
                case "com.eaglemobi.gamerecorder.removemixprogress":
                    progressAdapter = null;
                    break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.eaglemobi.gamerecorder.selectemusic");
        filter.addAction("com.eaglemobi.gamerecorder.addbgm");
        filter.addAction("com.eaglemobi.gamerecorder.updatemixprogress");
        filter.addAction("com.eaglemobi.gamerecorder.completemix");
        filter.addAction("com.eaglemobi.gamerecorder.removemixprogress");
        MyApplication.getBm().registerReceiver(receiver, filter);
    }

    private void initMusicList() {
        musicList = findViewById(R.id.ave_list_music);
        musicList.setLayoutManager(new LinearLayoutManager(VideoEditActivity.this));
        musicListAdapter = new MusicListAdapter();
        musicList.setAdapter(musicListAdapter);
        musicList.addItemDecoration(new RecyclerViewDivider(
                VideoEditActivity.this, LinearLayoutManager.HORIZONTAL, 1,
                R.color.colorDivider));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.getBm().unregisterReceiver(receiver);
        MyApplication.removeActivity(this);
    }

    /**
     * Converts an x coordinate to milliseconds as its fraction of the bar width, clamped to 0..1.
     * For example, left 40, width 800, pos 440 and duration 60000 give 0.5 and then 30000.
     */
    public int getPlayTimeByPos(int pos){
        double per = (double)(pos - progressBarLeft) / progressBarWidth;
        if (per < 0.0f){
            per = 0.0f;
        }
        else if (per > 1.0f){
            per = 1.0f;
        }
        return (int)(duration * per);
    }

    /**
     * Seeking while an arrow is dragged shows the frame at that arrow's time.
     */
    public void updatePreview(int pos){
        videoView.seekTo(getPlayTimeByPos(pos));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
        // Only the toolbar home item finishes the screen, yet true is returned for every item, so
        // no other item is handled further.
        case android.R.id.home:
            finish();
            break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // While a mix runs, the first back press only records the time and shows a hint. A second
        // press within 1000 ms dismisses the dialog and stops the mixer.
        if (progressAdapter != null){
            long current = System.currentTimeMillis();
            if (current - lastBackPressTime < 1000){
                progressAdapter.dismiss();
                progressAdapter = null;
                videoMixer.stop();
                videoMixer = null;
            }
            else {
                lastBackPressTime = current;
                Toast.makeText(this.getApplicationContext(), this.getResources().getText(R.string.tips_double_canel),
                        Toast.LENGTH_LONG).show();
            }
        }
        else{
            // With no mix running, going back also opens the video list and finishes this screen.
            super.onBackPressed();
            Intent intent = new Intent(this, VideoListActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
