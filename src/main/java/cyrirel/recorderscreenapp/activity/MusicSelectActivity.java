/*
 * Music picker screen: a vertical list filled by MusicSelectAdapter with one-pixel divider lines,
 * a banner ad and a toolbar. The activity is added to MyApplication's activity list when created
 * and removed in onDestroy; the toolbar home button finishes it.
 */
package cyrirel.recorderscreenapp.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cyrirel.recorderscreenapp.MyApplication;
import cyrirel.recorderscreenapp.R;
import cyrirel.recorderscreenapp.adapter.MusicSelectAdapter;
import cyrirel.recorderscreenapp.common.RecyclerViewDivider;

public class MusicSelectActivity extends AppCompatActivity {

    private MusicSelectAdapter musicListAdapter;
    private RecyclerView musicList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_select);
        // Places a banner ad using the btm1 and ads2 views of this layout.
        MyApplication.FbBanner(this, findViewById(R.id.btm1), findViewById(R.id.ads2));
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        musicList = findViewById(R.id.ams_list);
        musicList.setLayoutManager(new LinearLayoutManager(this));
        // A one-pixel divider in colorDivider is drawn between the list rows.
        musicList.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL, 1, R.color.colorDivider));
        musicListAdapter = new MusicSelectAdapter();
        musicList.setAdapter(musicListAdapter);
        MyApplication.addActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.removeActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();

        }
        // Returns true for every menu item, so all items count as handled even though only home
        // does anything.
        return true;
    }
}
