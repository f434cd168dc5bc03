package cyrirel.recorderscreenapp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: to be completed
public class ProgressCircle extends View {
    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) { }
}
