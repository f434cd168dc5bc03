/*
 * A package-private PopupWindow subclass that adds no behaviour of its own: each of its eight
 * constructors passes its arguments unchanged to the matching PopupWindow constructor.
 */
package cyrirel.recorderscreenapp.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

class ProgressPopWindow extends PopupWindow {

    public ProgressPopWindow(Context context) {
        super(context);
    }

    public ProgressPopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressPopWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProgressPopWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ProgressPopWindow(View contentView) {
        super(contentView);
    }

    public ProgressPopWindow(int width, int height) {
        super(width, height);
    }

    public ProgressPopWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    /**
     * focusable is passed to PopupWindow, which uses it to decide whether the popup can take input
     * focus.
     */
    public ProgressPopWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}
