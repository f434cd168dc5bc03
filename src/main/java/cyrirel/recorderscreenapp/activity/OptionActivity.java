/*
 * Settings screen: a full-screen vertical list whose rows come from an OptionListAdapter built
 * with this activity, with divider lines, a banner ad and a toolbar. Leaving it, by the back key
 * or the toolbar home button, always starts a new MainActivity and finishes this one, since
 * MainActivity finished itself before opening this screen.
 */
package cyrirel.recorderscreenapp.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cyrirel.recorderscreenapp.MyApplication;
import cyrirel.recorderscreenapp.R;
import cyrirel.recorderscreenapp.adapter.OptionListAdapter;
import cyrirel.recorderscreenapp.common.RecyclerViewDivider;

public class OptionActivity extends AppCompatActivity {

    private RecyclerView optionList;
    private BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option);
        MyApplication.FbBanner(this, findViewById(R.id.btm1), findViewById(R.id.ads2));
        // Hides the status bar, as MainActivity does, so the two screens look the same.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        MyApplication.addActivity(this);
        optionList = findViewById(R.id.ao_option_list);
        optionList.setLayoutManager(new LinearLayoutManager(this));
        optionList.setAdapter(new OptionListAdapter(this));
        optionList.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL, 1, R.color.colorDivider));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.getBm().unregisterReceiver(receiver);
        MyApplication.removeActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes through onBackPressed, so both exits end up at MainActivity.
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called; the default close is replaced by starting MainActivity and then
        // finishing.
        startActivity(new Intent(this, MainActivity.class));

        finish();
    }
}
