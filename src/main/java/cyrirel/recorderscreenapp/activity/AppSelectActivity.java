/*
 * Lets the user choose which installed apps are included. The top grid lists apps whose package is
 * stored through DatabaseUtils, and the bottom grid lists the rest. initList splits the installed
 * apps into two lists and two maps keyed by package name. The receiver then moves a single app
 * between the adapters, the maps and the database each time a matching broadcast names its
 * package. The maps must exist before any broadcast arrives, and the receiver is unregistered in
 * onDestroy.
 */
package cyrirel.recorderscreenapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyrirel.recorderscreenapp.MyApplication;
import cyrirel.recorderscreenapp.R;
import cyrirel.recorderscreenapp.adapter.AppListAdapter;
import cyrirel.recorderscreenapp.data.AppData;
import cyrirel.recorderscreenapp.data.AppInfo;
import cyrirel.recorderscreenapp.data.AppInfoType;
import cyrirel.recorderscreenapp.utils.AppUtils;
import cyrirel.recorderscreenapp.utils.DatabaseUtils;

public class AppSelectActivity extends AppCompatActivity {

    private RecyclerView removeList;
    private RecyclerView addList;

    public AppListAdapter removeAdapter;
    public AppListAdapter addAdapter;

    private BroadcastReceiver receiver;

    /**
     * Each installed package sits in exactly one of these maps, matching the adapter that lists
     * it: added maps to removeAdapter and unadded maps to addAdapter.
     */
    public Map<String, AppInfo> addedAppMap;
    public Map<String, AppInfo> unaddedAppMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_select);

        RelativeLayout btm = findViewById(R.id.btm1);
        RelativeLayout ads = findViewById(R.id.ads2);
        MyApplication.FbBanner(AppSelectActivity.this,btm,ads);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.title_add_apps);

        removeList = findViewById(R.id.applist_chosed);
        removeList.setLayoutManager(new GridLayoutManager(this, 4));
        // Both adapters are built with 2, the same value the receiver requires in the "tag" extra.
        removeAdapter = new AppListAdapter(2);

        addList = findViewById(R.id.applist_add);
        addList.setLayoutManager(new GridLayoutManager(this, 4));
        addAdapter = new AppListAdapter(2);

        // initList fills the adapters before they are attached and creates the maps before the
        // receiver that reads them is registered.
        initList();
        removeList.setAdapter(removeAdapter);
        addList.setAdapter(addAdapter);

        initReceiver();

        MyApplication.addActivity(this);
    }

    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() == "com.eaglemobi.gamerecorder.selectapp") {
                    String type = intent.getStringExtra("type");
                    String packageName = intent.getStringExtra("packageName");

                    // Only broadcasts whose type is NORMAL and whose tag is 2 change anything. Any
                    // other combination is ignored.
                    if (type.equals(AppInfoType.NORMAL.toString()) && intent.getIntExtra("tag", 0) == 2) {
                        // A package found in the added map is moved to the unadded side and
                        // deleted from the database. Any other package is treated as unadded and
                        // moved the opposite way.
                        AppInfo appInfo = addedAppMap.get(packageName);
                        if (appInfo != null) {
                            removeAdapter.removeApp(appInfo);
                            addAdapter.addApp(appInfo);

                            addedAppMap.remove(packageName);
                            unaddedAppMap.put(packageName, appInfo);

                            DatabaseUtils.getInstance().removeApp(packageName);
                        }
                        else {
                            AppInfo appInfo1 = unaddedAppMap.get(packageName);

                            removeAdapter.addApp(appInfo1);
                            addAdapter.removeApp(appInfo1);

                            unaddedAppMap.remove(packageName);
                            addedAppMap.put(packageName, appInfo1);

                            DatabaseUtils.getInstance().addApp(packageName);
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.eaglemobi.gamerecorder.selectapp");
        MyApplication.getBm().registerReceiver(receiver, filter);
    }

    private void initList() {
        // Stored apps are first indexed by package, then each installed app is sorted by lookup.
        // Example: with installed A, B, C and stored B, D, the added list is [B] and the unadded
        // list is [A, C]. D is not installed, so it appears in neither list.
        List<AppInfo> appInfoList = AppUtils.getInstalledAppList();
        List<AppData> chosedAppList = DatabaseUtils.getInstance().getAppsList();
        ArrayList<AppInfo> addedAppList = new ArrayList<>();
        ArrayList<AppInfo> unaddedAppList = new ArrayList<>();

        int chosedAppNum = chosedAppList.size();

        HashMap<String, AppData> chosedApps = new HashMap<>();
        addedAppMap = new HashMap<>();
        unaddedAppMap = new HashMap<>();

        for (int i = 0; i < chosedAppNum; i++) {
            AppData appData = chosedAppList.get(i);
            // A package stored more than once collapses to one map entry.
            chosedApps.put(appData.packageName, appData);
        }

        int appNum = appInfoList.size();
        for (int i = 0; i < appNum; i++) {
            AppInfo appInfo = appInfoList.get(i);
            AppData appData = chosedApps.get(appInfo.pkg);
            if (appData != null) {
                addedAppList.add(appInfo);
                addedAppMap.put(appInfo.pkg, appInfo);
            }
            else {
                unaddedAppList.add(appInfo);
                unaddedAppMap.put(appInfo.pkg, appInfo);
            }
        }

        removeAdapter.setAppList(addedAppList);
        addAdapter.setAppList(unaddedAppList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering on the same broadcaster stops the receiver from touching this activity's
        // adapters after it is destroyed.
        MyApplication.getBm().unregisterReceiver(receiver);
        MyApplication.removeActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        // Returns true for every item, so each menu selection is treated as handled here.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes this screen, instead of returning to
        // whatever was below it.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

}
