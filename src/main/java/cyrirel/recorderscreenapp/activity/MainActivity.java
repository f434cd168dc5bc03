/*
 * Home screen of the recorder: it shows a four-column grid of added apps (plus desktop and select
 * entries), the saved-video count, and buttons to the option and video-list screens. onCreate
 * splits installed apps into addedAppMap and unAddedAppMap from the saved app list, then starts
 * the overlay-permission and runtime-permission chain, which ends in noticeCanOverlay. After that
 * a broadcast receiver drives the screen: an app or desktop selection goes through checkToRecord,
 * which shows the mode popup while record_mode is 0 and otherwise calls readyToRecord to launch
 * the target and broadcast showrecordbutton. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package cyrirel.recorderscreenapp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;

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
import cyrirel.recorderscreenapp.service.ChangeModeService;
import cyrirel.recorderscreenapp.utils.AppUtils;
import cyrirel.recorderscreenapp.utils.DatabaseUtils;

public class MainActivity extends AppCompatActivity {

    /**
     * Tags the runtime permission request so onRequestPermissionsResult handles only this
     * request's answer.
     */
    private final static int PERMISSION_REQUEST_CODE = 102;
    /**
     * This code and GUIDE_DRAW_OVER tag the system overlay settings screen and the guide screen,
     * which onActivityResult alternates between until overlay drawing is granted.
     */
    private final static int OVERLAY_PERMISSION_REQ_CODE = 201;
    private final static int GUIDE_DRAW_OVER = 202;
    /**
     * Set to true whenever this screen opens VideoListActivity; nothing in this class resets it.
     */
    public static boolean video_fb = false;

    /**
     * Real full-display metrics captured by initScreen; showModePopup sizes its popup from these,
     * so it relies on initScreen having run.
     */
    private DisplayMetrics screenMetrics;
    private ImageView btnOption;
    private ImageView btnVideo;
    private TextView txtVideos;
    private BroadcastReceiver receiver;
    public AppListAdapter appListAdapter;
    private RecyclerView appList;
    /**
     * Seeded from the stored record list size in onCreate, then adjusted by one on each addvideo
     * or deletevideo broadcast instead of being queried again.
     */
    public int videoCount = 0;
    /**
     * Remembered by checkToRecord so that a mode button in the popup can later pass the same type
     * to readyToRecord.
     */
    public AppInfoType recordType;

    /**
     * These two maps split installed apps by package name into shown and hidden sets; a tag 2
     * broadcast moves one entry across while updating the adapter.
     */
    public Map<String, AppInfo> addedAppMap;
    public Map<String, AppInfo> unAddedAppMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registers with MyApplication's activity list; onDestroy removes it again.
        MyApplication.addActivity(this);
        MyApplication.checkRecordService();
        btnOption = findViewById(R.id.am_img_option);
        btnOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a loaded interstitial, navigation waits for its dismissal; the listener
                // then clears itself and reloads the ad so the next click gets a fresh one.
                // Without one, the screen opens at once.
                if (MyApplication.interstitialAd1 != null && MyApplication.interstitialAd1.isAdLoaded()) {
                    MyApplication.FBADSDialog1(MainActivity.this);
                    MyApplication.interstitialAd1.setAdListener(new AbstractAdListener() {
                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            super.onInterstitialDismissed(ad);
                            MyApplication.interstitialAd1.setAdListener(null);
                            MyApplication.interstitialAd1.loadAd();
                            startActivity(new Intent(MainActivity.this, OptionActivity.class));
                            // Finishing removes this screen from the back stack; OptionActivity's
                            // back handling starts a new MainActivity instead.
                            finish();
                        }
                    });
                } else {
                    startActivity(new Intent(MainActivity.this, OptionActivity.class));
                    finish();

                }
            }
        });
        btnVideo = findViewById(R.id.am_img_videos);
        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same deferred-navigation pattern as the option button, but with the second
                // interstitial and the FBADSDialog helper.
                if (MyApplication.interstitialAd != null && MyApplication.interstitialAd.isAdLoaded()) {
                    MyApplication.FBADSDialog(MainActivity.this);
                    MyApplication.interstitialAd.setAdListener(new AbstractAdListener() {
                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            super.onInterstitialDismissed(ad);
                            MyApplication.interstitialAd.setAdListener(null);
                            MyApplication.interstitialAd.loadAd();
                            video_fb = true;
                            startActivity(new Intent(MainActivity.this, VideoListActivity.class));
                            finish();

                        }
                    });
                } else {
                    video_fb = true;
                    startActivity(new Intent(MainActivity.this, VideoListActivity.class));
                    finish();
                    // On the no-interstitial path a StartAppAd is shown after navigation has been
                    // started.
                    StartAppAd.showAd(MainActivity.this);
                }
            }
        });
        txtVideos = findViewById(R.id.am_img_txt_videos);
        videoCount = DatabaseUtils.getInstance().getRecordList().size();
        updateVideoCount();
        appList = findViewById(R.id.am_app_list);
        // Four columns per row; the adapter also receives the desktop and select entries after the
        // added apps.
        appList.setLayoutManager(new GridLayoutManager(this,4));
        appListAdapter = new AppListAdapter(1);
        initAppList();
        appList.setAdapter(appListAdapter);
        // Below Android M overlay drawing needs no runtime grant, so the flow goes straight to the
        // permission check, as it does on M or later when the grant already exists. Otherwise the
        // guide screen opens, and its result leads to the system overlay settings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            requestPermisions();
        } else if (Settings.canDrawOverlays(this)) {
            requestPermisions();
        } else {
            startActivityForResult(new Intent(this, GuideDrawOverActivity.class), GUIDE_DRAW_OVER);
        }
        initReceiver();
        initScreen();
    }

    public void    updateVideoCount()
    {
        // For example, a videoCount of 3 shows "3 Videos"; after one deletevideo broadcast it
        // shows "2 Videos".
        txtVideos.setText(videoCount + " Videos");
    }

    @SuppressLint("NewApi")
    private void initScreen()
    {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes system bar areas, so width and height are the whole physical
        // display and not just the app window.
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        screenMetrics = dm;
        MyApplication.screenWidth = dm.widthPixels;
        MyApplication.screenHeight = dm.heightPixels;
        MyApplication.screenDpi = dm.densityDpi;
    }

    private void initReceiver()
    {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The selectapp action carries a "type" extra naming an AppInfoType and, for
                // normal apps, a "packageName" and an int "tag".
                if (action == "com.eaglemobi.gamerecorder.selectapp")
                {
                    String type = intent.getStringExtra("type");
                    String packageName = intent.getStringExtra("packageName");
                    if (type.equals(AppInfoType.NORMAL.toString()))
                    {
                        // tag 1 records the app, tag 2 toggles it in the added list
                        int tag = intent.getIntExtra("tag", 0);
                        if (tag == 1)
                        {
                            // The package is stored before checkToRecord because recordApp later
                            // reads it from currRecord.
                            MyApplication.currRecord.packageName = packageName;
                            checkToRecord(AppInfoType.NORMAL);
                        }
                        else if (tag == 2)
                        {
                            // Toggle: a package found in addedAppMap leaves the adapter and moves
                            // to unAddedAppMap; any other package is taken from unAddedAppMap and
                            // added. For example, a tag 2 for an added app hides it, and a second
                            // tag 2 for the same package shows it again.
                            AppInfo ri = addedAppMap.get(packageName);
                            if (ri != null)
                            {
                                appListAdapter.removeApp(ri);
                                addedAppMap.remove(packageName);
                                unAddedAppMap.put(packageName, ri);
                            }
                            else
                            {
                                ri = unAddedAppMap.get(packageName);
                                appListAdapter.addApp(ri);
                                addedAppMap.put(packageName, ri);
                                unAddedAppMap.remove(packageName);
                            }
                        }
                    }
                    else if (type.equals(AppInfoType.DESKTOP.toString()))
                    {
                        // Desktop recording has no target package, so the shared package name is
                        // cleared before recording starts.
                        MyApplication.currRecord.packageName = null;
                        checkToRecord(AppInfoType.DESKTOP);
                    }
                    else if (type.equals(AppInfoType.SELECT.toString()))
                    {
                        startActivity(new Intent(MainActivity.this, AppSelectActivity.class));
                        finish();
                    }
                }
                else if (action == "com.eaglemobi.gamerecorder.addvideo")
                {
                    // Each add or delete broadcast changes the count by exactly one and redraws
                    // the label.
                    videoCount++;
                    updateVideoCount();
                }
                else if (action == "com.eaglemobi.gamerecorder.deletevideo")
                {
                    videoCount--;
                    updateVideoCount();
                }

            }
        };
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.eaglemobi.gamerecorder.selectapp");
        iFilter.addAction("com.eaglemobi.gamerecorder.addvideo");
        iFilter.addAction("com.eaglemobi.gamerecorder.deletevideo");
        iFilter.addAction("com.eaglemobi.gamerecorder.renamevideo");
        // Registered on the same MyApplication.getBm() instance that this class uses to send
        // showrecordbutton and getoverlaypromition.
        MyApplication.getBm().registerReceiver(receiver, iFilter);
    }

    private void recordDesktop()
    {
        MyApplication.currRecord.packageName = null;
        // A MAIN intent with the HOME category brings up the launcher, so desktop recording starts
        // from the home screen.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    private void recordApp()
    {
        AppUtils.openOtherApp(MyApplication.currRecord.packageName, this);
    }

    public void checkToRecord(AppInfoType type)
    {
        SharedPreferences sp = MyApplication.getSP();
        // A missing key reads as 0, which means no recording mode is chosen: the type is saved and
        // the popup asks for a mode. Any other stored value skips the popup.
        int recordMode = sp.getInt("record_mode", 0);
        if (recordMode == 0)
        {
            recordType = type;
           showModePopup();
        }
        else
        {
            readyToRecord(type);
        }
    }

    public void readyToRecord(AppInfoType type)
    {
        if (type == AppInfoType.DESKTOP)
        {
            recordDesktop();
        }
        else
        {
            recordApp();
        }
        // Sent after the target has been launched, whether it is the desktop or an app.
        MyApplication.getBm().sendBroadcast(new Intent("com.eaglemobi.gamerecorder.showrecordbutton"));
    }

    private void initAppList()
    {
        // Installed apps are indexed by package; each saved package that is still installed moves
        // from that index into the added list in saved order. For example, with installed A, B, C
        // and saved C, X, the added list is [C] and the unadded map keeps A and B. A duplicate
        // saved entry finds nothing the second time, so it is added only once.
        List<AppInfo> installedApps = AppUtils.getInstalledAppList();
        List<AppData> savedApps = DatabaseUtils.getInstance().getAppsList();
        List<AppInfo> addedApps = new ArrayList<>();
        int len = installedApps.size();
        Map<String, AppInfo> installedAppMap = new HashMap<>();
        for (int i = 0; i < len; i++)
        {
            AppInfo ri = installedApps.get(i);
            installedAppMap.put(ri.pkg, ri);
        }
        len = savedApps.size();
        addedAppMap = new HashMap<>();
        for (int i = 0; i < len; i++)
        {
            AppInfo ri = installedAppMap.get(savedApps.get(i).packageName);
            if (ri != null)
            {
                addedApps.add(ri);
                addedAppMap.put(ri.pkg, ri);
                installedAppMap.remove(ri.pkg);
            }
        }
        // Whatever remains in the index, installed but not saved, becomes the hidden set.
        unAddedAppMap = installedAppMap;
        appListAdapter.setAppList(addedApps);
        // The desktop and select entries are added only after setAppList has received the added
        // apps.
        appListAdapter.addDesktopItem();
        appListAdapter.addSelectItem();
    }

    private void requestPermisions()
    {
        // Only the storage and audio permissions that are not yet granted are requested. When none
        // are missing, no dialog appears and noticeCanOverlay runs at once, the same end point as
        // a full grant.
        List<String> permisions = new ArrayList<String>();
        int len;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            permisions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
        {
            permisions.add(android.Manifest.permission.RECORD_AUDIO);
        }
        len = permisions.size();
        if (len > 0)
        {
            String[] permisionArray = permisions.toArray(new String[len]);
            ActivityCompat.requestPermissions(this, permisionArray, PERMISSION_REQUEST_CODE);
        }
        else
        {
            noticeCanOverlay();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.getBm().unregisterReceiver(receiver);
        MyApplication.removeActivity(this);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes are ignored. The guide screen's result always opens overlay settings for
        // this package, and the settings result either continues to runtime permissions or returns
        // to the guide, repeating until overlay drawing is allowed.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                requestPermisions();
            } else {
                startActivityForResult(new Intent(this, GuideDrawOverActivity.class), GUIDE_DRAW_OVER);
            }
        }
        else if (requestCode == GUIDE_DRAW_OVER)
        {
            String packageName = getPackageName();
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + packageName));
            startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int len;
        if (requestCode == PERMISSION_REQUEST_CODE)
        {
            // Any single denial ends in the exit dialog. Empty results skip the loop and still
            // reach noticeCanOverlay.
            len = grantResults.length;
            for (int i = 0; i < len; i++)
            {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                {
                    alertToExit(R.string.tips_no_permision);
                    return;
                }
            }
            noticeCanOverlay();
        }
    }

    private void noticeCanOverlay()
    {
        // Sets MyApplication's static flag and broadcasts getoverlaypromition, which ends the
        // permission chain started in onCreate.
        MyApplication.getOverlayPermision = true;
        MyApplication.getBm().sendBroadcast(new Intent("com.eaglemobi.gamerecorder.getoverlaypromition"));
    }

    private void showModePopup()
    {
        final View modeView = LayoutInflater.from(this).inflate(R.layout.pop_select_mode, null);
        // A focusable popup the size of the full display; the anchor view only supplies a window,
        // and the popup sits at offset 0,0.
        final PopupWindow popupWindow = new PopupWindow(modeView, screenMetrics.widthPixels, screenMetrics.heightPixels, true);
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation((View) findViewById(R.id.am_img_txt_videos), Gravity.NO_GRAVITY, 0, 0);

        modeView.findViewById(R.id.psm_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        modeView.findViewById(R.id.psm_btn_normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The normal, speak and bgm buttons send modes 1, 2 and 3 in turn; each then
                // dismisses the popup and goes on recording the remembered recordType.
                updateMode(1);
                popupWindow.dismiss();
                readyToRecord(recordType);
            }
        });

        modeView.findViewById(R.id.psm_btn_speak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateMode(2);
                popupWindow.dismiss();
                readyToRecord(recordType);
            }
        });

        modeView.findViewById(R.id.psm_btn_bgm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateMode(3);
                popupWindow.dismiss();
                readyToRecord(recordType);
            }
        });
    }

    public void updateMode(int mode)
    {
        Intent cModeIntent = new Intent(this, ChangeModeService.class);
        cModeIntent.putExtra("mode", mode);
        // The chosen mode reaches ChangeModeService as the int extra "mode".
        startService(cModeIntent);
    }

    private void alertToExit(int message)
    {
        // The dialog cannot be cancelled, so the confirm button, which dismisses it and finishes
        // the activity, is the way out.
        new AlertDialog.Builder(this).setTitle(R.string.app_name).setIcon(R.mipmap.ic_launcher).setMessage(message).setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        }).setNegativeButton(R.string.tips_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).create().show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back goes to the Splash package's MainActivity, a different class with the same simple
        // name, and then finishes this screen.
        startActivity(new Intent(this, cyrirel.recorderscreenapp.Splash.MainActivity.class));

        finish();
    }
}
