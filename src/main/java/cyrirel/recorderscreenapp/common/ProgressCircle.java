/*
 * Draws a translucent white full ring with an accent-coloured arc over it, whose sweep is progress
 * percent of 360 degrees. setProgress stores the value and invalidates the view so that onDraw
 * repaints.
 */
package cyrirel.recorderscreenapp.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import cyrirel.recorderscreenapp.R;
import cyrirel.recorderscreenapp.utils.DensityUtil;

/**
 * A ring with an arc from the top, clockwise, over the share done (0..100).
 */
public class ProgressCircle extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int color;
    private int progress;

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 6 dp wide.
        paint.setStrokeWidth(DensityUtil.dpToPx(context, 6));
        color = ContextCompat.getColor(context, R.color.colorAccent);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        // Inset by half the stroke, because the stroke is drawn centred on the oval's edge and
        // would otherwise be clipped at the view's bounds.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(0x55FFFFFF);
        canvas.drawOval(rect, paint);
        paint.setColor(color);
        // -90 degrees is twelve o'clock. Example: progress 25 sweeps 90 degrees, to three o'clock.
        // The 100f keeps the division in floating point, so 33 gives 118.8 degrees.
        canvas.drawArc(rect, -90, 360 * progress / 100f, false, paint);
    }
}
