/*
 * Leaves space px below each item of a RecyclerView, the last one included, and draws nothing in
 * it.
 */
package cyrirel.recorderscreenapp.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the given gap in px below every item.
 */
public class RecyclerViewSpacer extends RecyclerView.ItemDecoration {

    private final int space;

    public RecyclerViewSpacer(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
    }
}
