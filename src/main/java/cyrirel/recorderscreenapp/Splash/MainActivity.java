package cyrirel.recorderscreenapp.Splash;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be completed
public class MainActivity extends AppCompatActivity {
    public static boolean fb_main_show = false;
}
