/*
 * Shows a guide screen with a looping hint animation. While the toggle shows the closed image, the
 * hand scales down from 1.5x to 1x. The toggle then switches to the open image, and 2 s later the
 * handler runs the cycle again. The loop starts with a direct call in onCreate, the button only
 * finishes the activity, and onDestroy removes any pending rerun.
 */
package cyrirel.recorderscreenapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import cyrirel.recorderscreenapp.MyApplication;
import cyrirel.recorderscreenapp.R;

public class GuideDrawOverActivity extends AppCompatActivity {

    public ImageView imgHand;
    public ImageView imgTagle;

    public Handler handler = new Handler();
    public Runnable playAnime = new Runnable() {
        @Override
        public void run() {
            imgTagle.setImageResource(R.mipmap.ic_guide_close_btn);

            // The six-argument constructor treats the pivot values as absolute pixels, so the
            // scaling is anchored at the hand image's top-left corner.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, 0.1f, 0.1f);
            scaleAnimation.setFillBefore(true);
            scaleAnimation.setFillAfter(true);
            // With fillBefore, the hand is held at 1.5x during the 500 ms offset and then shrinks
            // over 500 ms. Adding the 2000 ms pause gives about 3 s per cycle.
            scaleAnimation.setStartOffset(500);
            scaleAnimation.setDuration(500);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    imgTagle.setImageResource(R.mipmap.ic_guide_open_btn);
                    // The next run is posted only when the animation ends, so the cycles never
                    // overlap.
                    handler.postDelayed(playAnime, 2000);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            imgHand.startAnimation(scaleAnimation);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_draw_over);

        imgHand = findViewById(R.id.agdo_img_hand);
        imgTagle = findViewById(R.id.agdo_img_tagle);

        Button btnGot = findViewById(R.id.agdo_btn_got);
        btnGot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        playAnime.run();

        MyApplication.addActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a rerun that is posted but has not started yet.
        handler.removeCallbacks(playAnime);
        MyApplication.removeActivity(this);
    }

}
