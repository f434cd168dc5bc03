package cyrirel.recorderscreenapp.activity;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be completed
public class VideoPreviewActivity extends AppCompatActivity {
}
