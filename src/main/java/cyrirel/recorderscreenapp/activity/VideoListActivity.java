/*
 * Shows the saved recordings in a vertical list and reacts to actions raised from list items
 * through the application's broadcast manager. onCreate builds the adapter from the DatabaseUtils
 * record list. It then registers one receiver that opens a preview or edit screen and finishes
 * this one, starts a share chooser, or pushes changed or new records into the adapter. The
 * receiver stays registered until onDestroy, which also removes this activity from MyApplication's
 * list.
 */
package cyrirel.recorderscreenapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import cyrirel.recorderscreenapp.MyApplication;
import cyrirel.recorderscreenapp.R;
import cyrirel.recorderscreenapp.adapter.VideoListAdapter;
import cyrirel.recorderscreenapp.common.RecyclerViewSpacer;
import cyrirel.recorderscreenapp.data.RecordData;
import cyrirel.recorderscreenapp.utils.DatabaseUtils;
import cyrirel.recorderscreenapp.utils.DensityUtil;

public class VideoListActivity extends AppCompatActivity {

    private RecyclerView videoList;
    /**
     * Public, and also read by the receiver below to apply record updates and additions.
     */
    public VideoListAdapter adapter;
    private BroadcastReceiver receiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        MyApplication.FbBanner(VideoListActivity.this,findViewById(R.id.btm1),findViewById(R.id.ads2));
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);


        MyApplication.addActivity(this);

        videoList = findViewById(R.id.activity_video_list);
        // The "openFirst" extra defaults to false when the launching intent does not carry it;
        // what it changes is decided inside the adapter.
        adapter = new VideoListAdapter(this,DatabaseUtils.getInstance().getRecordList(),getIntent().getBooleanExtra("openFirst",false));
        videoList.setAdapter(adapter);
        videoList.setLayoutManager(new LinearLayoutManager(this));
        videoList.addItemDecoration(new RecyclerViewSpacer(DensityUtil.dpToPx(this,10)));

        // The renamevideo and deletevideo actions are added to the filter but have no case in this
        // switch, so those broadcasts arrive here and do nothing.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action){
                    case "com.eaglemobi.gamerecorder.playvideo":
                        // The broadcast's "path" extra is forwarded under the key "videoPath".
                        // Finishing afterwards replaces this list with the preview instead of
                        // stacking the preview on top of it.
                        startActivity(new Intent(VideoListActivity.this,VideoPreviewActivity.class).putExtra("videoPath",intent.getStringExtra("path")));
                        VideoListActivity.this.finish();
                        break;
                    case "com.eaglemobi.gamerecorder.sharevideo":
                        shareVideo(intent.getStringExtra("path"));
                        break;
                    case "com.eaglemobi.gamerecorder.editvideo":
                        Intent intent_edit = new Intent(VideoListActivity.this,VideoEditActivity.class);
                        // Rebuilds the record from the broadcast's extras and hands it to the edit
                        // intent through setIntentExtra before the editor starts.
                        RecordData.create(intent).setIntentExtra(intent_edit);
                        startActivity(intent_edit);
                        VideoListActivity.this.finish();
                        break;
                    case "com.eaglemobi.gamerecorder.recordupdated":
                        adapter.updateVideo(RecordData.create(intent));
                        break;
                    case "com.eaglemobi.gamerecorder.addvideo":
                        adapter.addVideo(RecordData.create(intent));
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.eaglemobi.gamerecorder.playvideo");
        intentFilter.addAction("com.eaglemobi.gamerecorder.sharevideo");
        intentFilter.addAction("com.eaglemobi.gamerecorder.renamevideo");
        intentFilter.addAction("com.eaglemobi.gamerecorder.editvideo");
        intentFilter.addAction("com.eaglemobi.gamerecorder.addvideo");
        intentFilter.addAction("com.eaglemobi.gamerecorder.deletevideo");
        intentFilter.addAction("com.eaglemobi.gamerecorder.recordupdated");
        // Registered on the manager from MyApplication.getBm() rather than on this Context, so
        // only broadcasts sent through that same manager reach it. It must be unregistered on the
        // same object.
        MyApplication.getBm().registerReceiver(receiver,intentFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it the receiver would keep a reference
        // to this destroyed activity and keep acting on broadcasts.
        MyApplication.getBm().unregisterReceiver(receiver);
        MyApplication.removeActivity(this);
    }

    private void openMainActivity(){
        startActivity(new Intent(VideoListActivity.this,MainActivity.class));
        VideoListActivity.this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            openMainActivity();
        }
        // Returns true for every item, so any selection is reported as handled even though only
        // the home button does anything.
        return true;
    }

    private void shareVideo(String path) {
        // The authority must match a FileProvider declared under that name, and the file must lie
        // under one of its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(
                this,
                "cyrirel.recorderscreenapp.provider",
                new File(path));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the chosen app temporary read access to the content URI, so it can open the video
        // without its own storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.label_share_to)));
    }

    @Override
    public void onBackPressed() {
        // Back does not return to a previous screen; it starts a new MainActivity and finishes
        // this one, the same as the toolbar home button.
        openMainActivity();
    }
}
