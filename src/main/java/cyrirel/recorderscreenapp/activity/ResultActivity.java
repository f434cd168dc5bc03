/*
 * Completion screen: it plays the anime_complete frame animation and can take its toolbar title
 * from an int "title" extra. Each exit, whether the done button, back or toolbar home, goes
 * through openVideoListActivity, which opens VideoListActivity with openFirst set to true. When an
 * interstitial is loaded it waits for the ad to be dismissed; otherwise it opens the list at once
 * and shows a StartAppAd.
 */
package cyrirel.recorderscreenapp.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;

import cyrirel.recorderscreenapp.MyApplication;
import cyrirel.recorderscreenapp.R;

public class ResultActivity extends AppCompatActivity {

    private ImageView imgComplete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        MyApplication.FbBanner(this, findViewById(R.id.btm1), findViewById(R.id.ads2));
        Intent intent = getIntent();
        // 0 means no title resource was given, in which case the toolbar keeps its layout title.
        int stringRes = intent.getIntExtra("title", 0);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        if (stringRes != 0)
        {
            myToolbar.setTitle(stringRes);
        }
        MyApplication.addActivity(this);
        imgComplete = findViewById(R.id.ar_img_complete);
        // The background is set before it is read back, so the cast to AnimationDrawable applies
        // to the anime_complete drawable just set.
        imgComplete.setBackgroundResource(R.drawable.anime_complete);
        ((AnimationDrawable)imgComplete.getBackground()).start();
        findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVideoListActivity();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.removeActivity(this);
    }

    @Override
    public void onBackPressed() {
        openVideoListActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            openVideoListActivity();
        }
        return true;
    }

    public void openVideoListActivity()
    {
        // Same pattern as MainActivity's video button: navigation waits for the dismissal of a
        // loaded interstitial, whose listener then clears itself and reloads the ad.
        if (MyApplication.interstitialAd != null && MyApplication.interstitialAd.isAdLoaded())
        {
            MyApplication.FBADSDialog(this);
            MyApplication.interstitialAd.setAdListener(new AbstractAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    super.onInterstitialDismissed(ad);
                    MyApplication.interstitialAd.setAdListener(null);
                    MyApplication.interstitialAd.loadAd();
                    Intent intent = new Intent(ResultActivity.this, VideoListActivity.class);
                    intent.putExtra("openFirst", true);
                    startActivity(intent);
                    finish();
                }

            });
        }
        else {
            Intent intent = new Intent(this, VideoListActivity.class);
            // openFirst is true on both paths, so the video list always gets the same flag from
            // this screen.
            intent.putExtra("openFirst", true);
            startActivity(intent);
            finish();
            StartAppAd.showAd(this);
        }
    }
}
