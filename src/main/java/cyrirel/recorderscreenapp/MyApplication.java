/*
 * Holds process-wide state for the recorder as static fields and drives ad loading for the whole
 * app. onCreate starts a background fetch that may replace the Audience Network placement ids,
 * stores the context, broadcast manager and preferences, and after a 10 s timer calls LoadAd,
 * which builds three AdMob and three Audience Network interstitials from whatever ids are current
 * at that moment. Activities call the dialog methods, each of which shows a progress dialog and
 * hands off to a matching 3 s timer that dismisses it and shows one of those interstitials. The
 * Facebook timers call show without a null check, so LoadAd must have run before them. Banner and
 * native helpers add ad views to layouts the caller passes in, and the activity list lets every
 * tracked screen be finished at once.
 */
package cyrirel.recorderscreenapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.projection.MediaProjection;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cyrirel.recorderscreenapp.data.RecordData;
import cyrirel.recorderscreenapp.service.RecordService;
import cyrirel.recorderscreenapp.utils.DatabaseUtils;

public class MyApplication extends Application {

    /**
     * Application context, set in onCreate; getContext returns null until then.
     */
    private static Context context;
    private static LocalBroadcastManager bm;
    private static SharedPreferences sp;
    /**
     * Tracked activities in insertion order without duplicates, kept by addActivity and
     * removeActivity and replaced by a new empty list in finishAllActivity.
     */
    private static List<Activity> activityList = new ArrayList<>();
    public static MediaProjection screenProjection;
    public static RecordService recordService;
    public static Notification notification;
    public static int screenWidth, screenHeight, screenDpi;
    public static RemoteViews notificationMenu;
    public static RemoteViews notificationMenuSmall;
    /**
     * One record object shared by the whole process; the reference never changes, only its
     * contents can.
     */
    public static final RecordData currRecord = new RecordData();
    public static boolean getOverlayPermision=false;
    /**
     * Held on the instance rather than locally so GetAppList's finally block can reach it.
     */
    HttpURLConnection httpURLConnection;


    /** AdMob Ids **/
    public static String AdMob_AppId="ca-app-pub-3940256099942544~3347511713";
    /**
     * Default AdMob ids; GetAppList's failure branch writes these same values back, and the banner
     * id also feeds the medium-rectangle view in AdMobNative.
     */
    public static String AdMob_Banner="ca-app-pub-3940256099942544/6300978111";
    public static String AdMob_Int="ca-app-pub-3940256099942544/1033173712";
    public static String AdMob_Reward="ca-app-pub-3940256099942544/5224354917";
    public static String AdMob_NativeAdvance="ca-app-pub-3940256099942544/2247696110";

  /** FB Ids **/
    public static String FB_Banner="YOUR_FB_BANNER_PLACEMENT_ID";
    /**
     * Audience Network ids; onPostExecute overwrites these three on a successful response, so
     * LoadAd and later FbBanner or FbNative calls use fetched values only if they run after that.
     */
    public static String FB_Int="YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    public static String FB_Native="YOUR_FB_NATIVE_PLACEMENT_ID";

    public static String StartApp="YOUR_STARTAPP_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();

        // Started before context is assigned; the task needs only getPackageName from this
        // Application, and its result is applied on the main thread in onPostExecute.
        new GetAppList().execute("home");
        context = getApplicationContext();

        DatabaseUtils.getInstance();
        bm = LocalBroadcastManager.getInstance(context);
        // Private preferences file handed out through getSP.
        sp = context.getSharedPreferences("easyrecorder", MODE_PRIVATE);
        AudienceNetworkAds.initialize(getApplicationContext());

        // Delays LoadAd by 10 s so the id fetch can finish first; onTick does nothing. If the
        // fetch takes longer, the interstitials are built with the default ids.
        new CountDownTimer(10000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                LoadAd();

            }
        }.start();


    }
    /**
     * Initializes AdMob and starts loading three AdMob and three Audience Network interstitials,
     * all from the one interstitial id, so each numbered timer has its own instance to show. It
     * then Base64-encodes a SHA digest of each signing certificate into a local string; a failure
     * there is only logged and does not affect the ads already requested.
     */
    private void LoadAd() {


        MobileAds.initialize(this, AdMob_AppId);

        // Fully qualified because the unqualified InterstitialAd name is imported from the
        // Audience Network package.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(AdMob_Int);
        mInterstitialAd.loadAd
                (new AdRequest.Builder().build());


        mInterstitialAd1 = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd1.setAdUnitId(AdMob_Int);
        mInterstitialAd1.loadAd
                (new AdRequest.Builder().build());


        mInterstitialAd2 = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd2.setAdUnitId(AdMob_Int);
        mInterstitialAd2.loadAd
                (new AdRequest.Builder().build());

        interstitialAd = new InterstitialAd(this, FB_Int);
        interstitialAd.loadAd();

        interstitialAd1 = new InterstitialAd(this, FB_Int);
        interstitialAd1.loadAd();

        interstitialAd2 = new InterstitialAd(this, FB_Int);
        interstitialAd2.loadAd();



        PackageInfo info;
        // Each catch logs under its own tag; the last one covers anything else thrown by the
        // lookup or the digest.
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = new String(Base64.encode(md.digest(), 0));
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
    }


    /**
     * Adds a medium-rectangle AdMob AdView built from the banner id to the given layout, then
     * requests an ad into it; each call adds another view.
     */
    public static void AdMobNative(Context context, final RelativeLayout admob_native_layout){
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(MyApplication.AdMob_Banner);
        admob_native_layout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Same as AdMobNative but with the large banner size.
     */
    public static void AdMobBanner(Context context, final RelativeLayout admob_banner_layout){
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId(MyApplication.AdMob_Banner);
        admob_banner_layout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    /**
     * Requests an Audience Network native ad; on error the first layout is hidden and the fallback
     * layout shown. Nothing changes visibility on success, so the fallback keeps whatever
     * visibility the caller's layout gave it.
     */
    public static void FbNative(final Context context, final RelativeLayout FB_native_layout, final RelativeLayout START_native_layout) {
        final NativeAd nativeAd = new NativeAd(context, FB_Native);
        nativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                NativeStart();
            }

            private void NativeStart() {

                FB_native_layout.setVisibility(View.GONE);
                START_native_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Rendered with the library's 300-height template into the first layout; each
                // successful load adds another view.
                View adView = NativeAdView.render(context, nativeAd, NativeAdView.Type.HEIGHT_300);
                FB_native_layout.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }


            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Request an ad
        nativeAd.loadAd();
    }



    /**
     * Adds a 90-height Audience Network banner to the first layout and starts loading; on error
     * the second layout is made visible while the banner's own layout is left as it is.
     */
    public static void FbBanner(Context context, RelativeLayout fb_banner_layout, RelativeLayout adStartApp) {

        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, MyApplication.FB_Banner, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        fb_banner_layout.addView(adView);
        adView.loadAd();
        adView.setAdListener(new AbstractAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                super.onError(ad, error);

                adStartApp.setVisibility(View.VISIBLE);

            }
        });

    }


    /**
     * Each dialog method replaces the shared dialog field with a new progress dialog, shows it and
     * starts the matching timer; the suffix picks which interstitial instance appears 3 s later.
     * Calling two of them within 3 s leaves only the newest dialog in the field for the timers to
     * dismiss.
     */
    public static void FBADSDialog(Activity context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage("Ads Load");
        dialog.show();
        FBTimerDialog();
    }

    public static void FBADSDialog1(Activity context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage("Ads Load");
        dialog.show();
        FBTimerDialog1();
    }
    public static void FBADSDialog2(Activity context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage("Ads Load");
        dialog.show();
        FBTimerDialog2();
    }

    /**
     * Pairs with ADMOBTimerDialog and so shows mInterstitialAd; unlike the others it takes a plain
     * Context.
     */
    public static void ADSDialog(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage("Ads Load");
        dialog.show();
        ADMOBTimerDialog();
    }
    public static void ADSDialog1(Activity context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage("Ads Load");
        dialog.show();
        ADMOBTimerDialog1();
    }
    public static void ADSDialog2(Activity context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage("Ads Load");
        dialog.show();
        ADMOBTimerDialog2();
    }


    /**
     * Shows the interstitial 3 s after the dialog opens, whether or not the ad has loaded, once
     * LoadAd has made it. The dialog is dismissed first only if it is still showing.
     */
    public static void ADMOBTimerDialog() {
        new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (mInterstitialAd != null) {
                    mInterstitialAd.show();
                }
            }
        }.start();
    }

    /**
     * Same as ADMOBTimerDialog but shows mInterstitialAd1.
     */
    public static void ADMOBTimerDialog1() {
        new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (mInterstitialAd1 != null) {
                    mInterstitialAd1.show();
                }
            }
        }.start();
    }
    /**
     * Same as ADMOBTimerDialog but shows mInterstitialAd2.
     */
    public static void ADMOBTimerDialog2() {
        new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (mInterstitialAd2 != null) {
                    mInterstitialAd2.show();
                }
            }
        }.start();
    }

    /**
     * After 3 s dismisses the shared dialog if still showing, then shows interstitialAd with no
     * load or null check; ThirdActivity calls FBADSDialog only once isAdLoaded is true.
     */
    public static void FBTimerDialog() {
        new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                interstitialAd.show();
            }
        }.start();
    }

    /**
     * Same as FBTimerDialog but shows interstitialAd1.
     */
    public static void FBTimerDialog1() {
        new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                interstitialAd1.show();
            }
        }.start();
    }
    /**
     * Same as FBTimerDialog but shows interstitialAd2.
     */
    public static void FBTimerDialog2() {
        new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                interstitialAd2.show();
            }
        }.start();
    }


    /**for Admob Interstitial**/
    public static com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Created and loaded in LoadAd, so they stay null until the 10 s timer fires, which is why the
     * AdMob timers null-check them.
     */
    public static com.google.android.gms.ads.InterstitialAd mInterstitialAd1;
    public static com.google.android.gms.ads.InterstitialAd mInterstitialAd2;


     /**for facebook Interstitial**/
    public static InterstitialAd interstitialAd;
    public static InterstitialAd interstitialAd1;
    public static InterstitialAd interstitialAd2;

    /**
     * Shared by all six dialog methods and their timers; a timer dismisses whichever dialog is
     * current when it fires.
     */
    static ProgressDialog dialog;





    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Requests RecordService only while the recordService field is null; nothing in this class
     * assigns that field.
     */
    public static void checkRecordService() {
        if (recordService == null) {
            context.startService(new Intent(context, RecordService.class));
        }
    }

    /**
     * Routes broadcasts sent through the application to the local broadcast manager, so they reach
     * only receivers in this process.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        bm.sendBroadcast(intent);
    }

    public static LocalBroadcastManager getBm() {
        return bm;
    }

    public static SharedPreferences getSP() {
        return sp;
    }

    /**
     * indexOf uses equals, so an activity already in the list is not added twice.
     */
    public static void addActivity(Activity activity) {
        int i = activityList.indexOf(activity);
        if (i == -1) {
            activityList.add(activity);
        }
    }

    /**
     * Looks up the index first so removing an untracked activity does nothing.
     */
    public static void removeActivity(Activity activity) {
        int i = activityList.indexOf(activity);
        if (i != -1) {
            activityList.remove(i);
        }
    }

    /**
     * Calls finish on each tracked activity, then replaces the list with an empty one so later
     * addActivity calls start fresh.
     */
    public static void finishAllActivity() {
        for (int i = 0; i < activityList.size(); i++) {
            Activity ac = activityList.get(i);
            ac.finish();
        }
        activityList = new ArrayList<>();
    }

    /**
     * Fetches ad credentials for this package with an HTTP GET in the background and applies them
     * to the static id fields on the main thread.
     */
    private class GetAppList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        public String doInBackground(String... strings) {
            // Starts as a single space and every line is appended with no separator, since
            // readLine drops line endings; the leading space is whitespace that JSONObject skips.
            String str = " ";

            try {
                URL url = new URL("https://ads-config.example/api/ads_credentials.php?a=" + getPackageName());

                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                InputStream inputStream = httpURLConnection.getInputStream();


                // ISO-8859-1 maps each byte to one char, so multi-byte UTF-8 in the response would
                // come out as several chars.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String temp;
                while ((temp = bufferedReader.readLine()) != null) {
                    str = str + temp;
                }
                Log.d("Data is.....", str);


                // Closed here on success; the finally block disconnects again on every path,
                // including after an exception.
                bufferedReader.close();
                inputStream.close();

                httpURLConnection.disconnect();

                return str;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            // Reached only after a caught exception; onPostExecute treats null as no response and
            // leaves every id unchanged.
            return null;
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onPostExecute(String stringResult) {

            if (stringResult != null) {
                Log.d("GETTING JSON IS", stringResult);
                try {
                    JSONObject jsonObject = new JSONObject(stringResult);
                    // Expects an object such as {"success":"1","body":[{...}]}. On "1" only the
                    // three Audience Network ids are read from body, and with several entries the
                    // last one wins. Any other success value resets all eight ids to their
                    // starting defaults. A missing success key throws and is caught by the outer
                    // handler, leaving the ids as they were.
                    if (Objects.equals(jsonObject.getString("success"), "1")) {
                        try {
                            JSONArray arr = jsonObject.getJSONArray("body");

                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject object = arr.getJSONObject(i);
                                MyApplication.FB_Banner = object.getString("fbbanner");
                                MyApplication.FB_Int = object.getString("fbint");
                                // The fbrewarded value becomes the native placement id used by
                                // FbNative.
                                MyApplication.FB_Native = object.getString("fbrewarded");




                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        MyApplication.AdMob_AppId="ca-app-pub-3940256099942544~3347511713";
                        MyApplication.AdMob_Banner="ca-app-pub-3940256099942544/6300978111";
                        MyApplication.AdMob_Int="ca-app-pub-3940256099942544/1033173712";
                        MyApplication.AdMob_Reward="ca-app-pub-3940256099942544/5224354917";
                        MyApplication.AdMob_NativeAdvance="ca-app-pub-3940256099942544/2247696110";

                        MyApplication.FB_Banner="YOUR_FB_BANNER_PLACEMENT_ID";
                        MyApplication.FB_Int="YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
                        MyApplication.FB_Native="YOUR_FB_NATIVE_PLACEMENT_ID";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
