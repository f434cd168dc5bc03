/*
 * Runs a first-launch guide. When the "guided" preference is already true it goes straight to
 * MainActivity. Otherwise it shows three full-screen image pages in a ViewPager with one indicator
 * dot per page. Reaching the last page fades in the start overlay and button. Tapping start saves
 * "guided" as true and opens MainActivity, either after a loaded interstitial is dismissed or
 * right away followed by a StartAppAd.
 */
package cyrirel.recorderscreenapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;
import java.util.List;

import cyrirel.recorderscreenapp.MyApplication;
import cyrirel.recorderscreenapp.R;

public class EnterActivity extends AppCompatActivity {

    private ViewPager pager;
    private List<ImageView> naviList;
    private ImageView layStart;
    private ImageView imgStart;

    /**
     * Index of the page most recently passed to updateNavi.
     */
    private int position;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The early return comes before addActivity, before setContentView and before any field is
        // assigned.
        if (MyApplication.getSP().getBoolean("guided", false)) {
            // This sets a static flag on the MainActivity in the Splash package. The intent below
            // starts the MainActivity in this activity's own package.
            cyrirel.recorderscreenapp.Splash.MainActivity.fb_main_show = true;
            Intent intent = new Intent(EnterActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        MyApplication.addActivity(this);
        // Immersive sticky mode hides the status and navigation bars, and a swipe only reveals
        // them for a short time.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.activity_enter);

        pager = findViewById(R.id.ae_pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                updateNavi(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        naviList = new ArrayList<>();
        naviList.add(findViewById(R.id.ae_img_navi1));
        naviList.add(findViewById(R.id.ae_img_navi2));
        naviList.add(findViewById(R.id.ae_img_navi3));
        // With position 0 and three dots the last-page branch is not reached, so layStart and
        // imgStart, which are assigned further down, are not used yet.
        updateNavi(0);

        // All three pages inflate the same layout and differ only in their background image.
        View guide1 = View.inflate(this, R.layout.pager_guide, null);
        guide1.findViewById(R.id.pg_img).setBackgroundResource(R.mipmap.guide1);
        View guide2 = View.inflate(this, R.layout.pager_guide, null);
        guide2.findViewById(R.id.pg_img).setBackgroundResource(R.mipmap.guide2);
        View guide3 = View.inflate(this, R.layout.pager_guide, null);
        guide3.findViewById(R.id.pg_img).setBackgroundResource(R.mipmap.guide3);
        List<View> viewList = new ArrayList<>();
        viewList.add(guide1);
        viewList.add(guide2);
        viewList.add(guide3);
        PagerAdapter pagerAdapter = new PagerAdapter(viewList);
        // The adapter returns these pre-inflated views.
        pager.setAdapter(pagerAdapter);

        layStart = findViewById(R.id.ae_lay_start);
        // The overlay starts invisible, and an invisible view receives no touch events until
        // updateNavi shows it.
        layStart.setVisibility(View.INVISIBLE);
        // Returning true consumes every touch on the visible overlay, so those touches do not
        // reach the views beneath it.
        layStart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        imgStart = findViewById(R.id.ae_img_start);
        imgStart.setVisibility(View.INVISIBLE);
        imgStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When an interstitial is loaded, the "guided" flag and the navigation wait for
                // its dismissal callback. That callback clears the listener, starts loading the
                // next ad, saves the flag and then opens MainActivity.
                if (MyApplication.interstitialAd != null && MyApplication.interstitialAd.isAdLoaded()) {
                    MyApplication.FBADSDialog(EnterActivity.this);
                    MyApplication.interstitialAd.setAdListener(new AbstractAdListener() {
                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            super.onInterstitialDismissed(ad);
                            MyApplication.interstitialAd.setAdListener(null);
                            MyApplication.interstitialAd.loadAd();
                            MyApplication.getSP().edit().putBoolean("guided", true).apply();
                            Intent intent = new Intent(EnterActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    // With no loaded interstitial, the flag is saved and MainActivity is started
                    // before the StartAppAd is shown from this finishing activity.
                    MyApplication.getSP().edit().putBoolean("guided", true).apply();
                    Intent intent = new Intent(EnterActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    StartAppAd.showAd(EnterActivity.this);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.removeActivity(this);
    }

    /**
     * Marks the dot at the given index as current and all other dots as other, then records the
     * index. For the last index (2 with three dots), both start views fade from 0 to full opacity
     * over 500 ms after a 1000 ms delay. setFillBefore keeps them transparent during the delay and
     * setFillAfter keeps them opaque afterwards. Coming back to the last page replays the fade,
     * and leaving it does not hide the views again.
     */
    public void updateNavi(int position) {
        for (int index = 0; index < naviList.size(); index++) {
            if (index == position) {
                naviList.get(index).setImageResource(R.mipmap.ic_nav_current);
            } else {
                naviList.get(index).setImageResource(R.mipmap.ic_nav_other);
            }
        }

        this.position = position;

        if (position == naviList.size() - 1) {
            layStart.setVisibility(View.VISIBLE);
            AlphaAnimation alphaAnimation1 = new AlphaAnimation(0, 1);
            alphaAnimation1.setStartOffset(1000);
            alphaAnimation1.setDuration(500);
            alphaAnimation1.setFillBefore(true);
            alphaAnimation1.setFillAfter(true);
            layStart.setAnimation(alphaAnimation1);
            alphaAnimation1.start();

            imgStart.setVisibility(View.VISIBLE);
            AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1);
            alphaAnimation2.setStartOffset(1000);
            alphaAnimation2.setDuration(500);
            alphaAnimation2.setFillBefore(true);
            alphaAnimation2.setFillAfter(true);
            imgStart.setAnimation(alphaAnimation2);
            alphaAnimation2.start();
        }
    }

    /**
     * Serves the fixed list of views. instantiateItem adds the view at the given position to the
     * container and returns that view as its key. isViewFromObject matches by identity, and
     * destroyItem removes the same view, so the pages are reused rather than inflated again.
     */
    class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private List<View> viewList;

        public PagerAdapter(List<View> viewList) {
            this.viewList = viewList;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

    }

}
