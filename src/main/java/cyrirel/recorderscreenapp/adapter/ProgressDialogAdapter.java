/*
 * Wraps a full-screen PopupWindow that shows a circular progress bar and a percentage label over a
 * parent view. Create it, call show() to place it at the top-left of the parent's window, call
 * update() as the work advances, and call dismiss() when it ends.
 */
package cyrirel.recorderscreenapp.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cyrirel.recorderscreenapp.MyApplication;
import cyrirel.recorderscreenapp.R;
import cyrirel.recorderscreenapp.common.ProgressCircle;

public class ProgressDialogAdapter
{
	private ProgressCircle progressBar;
	private ImageView progressAnime;
	private TextView txtLabel;
	private Context context;
	private PopupWindow popupWindow;
	private View parent;

	public ProgressDialogAdapter(Context iContext, View iParent)
	{
		View aView = LayoutInflater.from(iContext).inflate(R.layout.pop_mix_progress, null);
		progressBar = aView.findViewById(R.id.pmg_progressbar);
		progressAnime = aView.findViewById(R.id.pmg_img_progress);
		// The animated image starts hidden, and nothing in this class makes it visible.
		progressAnime.setVisibility(View.INVISIBLE);
		txtLabel = aView.findViewById(R.id.pmg_txt_label);
		// The window is created focusable, but setFocusable(false) below overrides that, while
		// setTouchable(true) lets the popup take touches.
		popupWindow = new PopupWindow(aView, MyApplication.screenWidth, MyApplication.screenHeight, true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(false);
		parent = iParent;
	}

	public void show()
	{
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
	}

	public void update(int iPercent)
	{
		progressBar.setProgress(iPercent);
		// update(42) sets the bar to 42 and the label to "42%"; the value is not clamped.
		txtLabel.setText(iPercent + "%");
	}

	public void dismiss()
	{
		popupWindow.dismiss();
	}
}
