/*
 * Shows a three-column grid of the developer's other apps, fetched as JSON in the background, plus
 * a Start button that opens EnterActivity. onCreate builds the grid empty and starts GetStoreList.
 * Its onPostExecute runs back on the main thread, fills three parallel lists and sets the adapter
 * only when both the download and the parsing succeed. The static fb_main_show flag is set from
 * EnterActivity and is used up by the next onResume, which clears it before it decides whether to
 * show the interstitial.
 */
package cyrirel.recorderscreenapp.Splash;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import cyrirel.recorderscreenapp.MyApplication;
import cyrirel.recorderscreenapp.R;
import cyrirel.recorderscreenapp.Splash.Adapter.AppList_Adapter_splash1;
import cyrirel.recorderscreenapp.Splash.TokanData.Glob;
import cyrirel.recorderscreenapp.activity.EnterActivity;

/**
 * The developer's other apps, read from Glob.GSM_link (a JSON array of {"link","icon","name"}),
 * and Start, which goes on to the intro.
 */
public class MainActivity extends AppCompatActivity {

    /** Set by EnterActivity when it skips the intro; the next onResume shows interstitialAd2. */
    public static boolean fb_main_show = false;

    private RecyclerView appList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_main);
        // Paired with MyApplication.removeActivity in onDestroy.
        MyApplication.FbBanner(this, findViewById(R.id.btm1), findViewById(R.id.ads2));
        MyApplication.addActivity(this);

        appList = findViewById(R.id.sm_app_list);
        // Three columns.
        appList.setLayoutManager(new GridLayoutManager(this, 3));
        findViewById(R.id.sm_btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, EnterActivity.class));
            }
        });
        // The adapter is set only later, from onPostExecute, so until then the grid shows nothing.
        new GetStoreList().execute(Glob.GSM_link);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fb_main_show) {
            // Cleared before the ad check, so the flag counts once even when no interstitial is
            // loaded.
            fb_main_show = false;
            // Both checks are needed: the ad may be absent or still loading.
            if (MyApplication.interstitialAd2 != null && MyApplication.interstitialAd2.isAdLoaded()) {
                MyApplication.FBADSDialog2(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.removeActivity(this);
    }

    /**
     * Reads the store list in the background; a failure leaves the list empty.
     */
    private class GetStoreList extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try {
                // An IOException from connecting or reading returns null, which onPostExecute
                // treats as no list.
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops the line breaks, and the JSON parser does not need them.
                    sb.append(line);
                }
                reader.close();
                connection.disconnect();
                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The download failed, so the grid stays empty.
            if (result == null) {
                return;
            }
            // Three parallel lists in which index i of each describes the same app. The adapter
            // receives them in link, icon, name order.
            ArrayList<String> dLink = new ArrayList<>();
            ArrayList<String> dIcon = new ArrayList<>();
            ArrayList<String> dName = new ArrayList<>();
            try {
                JSONArray arr = new JSONArray(result);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject app = arr.getJSONObject(i);
                    // getString throws when a key is missing, so one incomplete entry discards the
                    // whole list rather than leaving the three lists with different lengths.
                    dLink.add(app.getString("link"));
                    dIcon.add(app.getString("icon"));
                    dName.add(app.getString("name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // Runs on the main thread, so the adapter can be set directly.
            appList.setAdapter(new AppList_Adapter_splash1(MainActivity.this, dLink, dIcon, dName));
        }
    }
}
