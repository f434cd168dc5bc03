/*
 * Shows a screen with Audience Network native and banner ads and three buttons: start, which opens
 * MainActivity through an interstitial when one is ready, share, and a link to the developer's
 * store page. All ad work goes through MyApplication's static helpers.
 */
package cyrirel.recorderscreenapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;

import cyrirel.recorderscreenapp.Splash.MainActivity;

public class ThirdActivity extends AppCompatActivity {
    ImageView Start,ShareApp,MoreApp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third);

        // The second layout in each call is the fallback that MyApplication reveals when the
        // Audience Network request fails.
        MyApplication.FbNative(this,findViewById(R.id.nativeAds),findViewById(R.id.sNativeAds));

        MyApplication.FbBanner(this,findViewById(R.id.btm1),findViewById(R.id.ads2));

        Start=findViewById(R.id.start);
        ShareApp=findViewById(R.id.share);
        MoreApp=findViewById(R.id.more);

        Start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the interstitial only when it has loaded; the listener is set right after
                // FBADSDialog, well before its 3 s timer shows the ad, and on dismissal reloads it
                // for next time and then opens MainActivity. Otherwise MainActivity opens at once
                // and a StartApp ad is shown instead.
                if (MyApplication.interstitialAd != null && MyApplication.interstitialAd.isAdLoaded()){
                    MyApplication.FBADSDialog(ThirdActivity.this);

                    MyApplication.interstitialAd.setAdListener(new AbstractAdListener() {
                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            super.onInterstitialDismissed(ad);
                            MyApplication.interstitialAd.loadAd();
                            startActivity(new Intent(ThirdActivity.this, MainActivity.class));

                        }
                    });
                }
                else {
                    ThirdActivity.this.startActivity(new Intent(ThirdActivity.this,MainActivity.class));
                    StartAppAd.showAd(ThirdActivity.this);
                }

            }
        });
        ShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String shareBody = getResources().getString(R.string.app_name);
                String appPackageName=getPackageName();// getPackageName() from Context or Activity object
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                // Shares the app name plus a store link built from this package name as plain
                // text.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody+" \n : https://play.google.com/store/apps/details?id=" +appPackageName);
                sharingIntent.setType("text/plain");
                startActivity(sharingIntent);
            }
        });

        MoreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the developer page keyed by MainAds.MoreApps in whatever app handles the
                // link.
                Intent i=new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id="+ MainAds.MoreApps));
                startActivity(i);
            }
        });
    }
}
