package cyrirel.recorderscreenapp.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cyrirel.recorderscreenapp.MyApplication;
import cyrirel.recorderscreenapp.R;

/**
 * Choices of the recording options 0 resolution, 1 fps, 2 bitrate and 6 countdown, kept as indexes
 * in MyApplication.getSP(). Values: short side in px, frames per second, bits per second, seconds.
 */
public class OptionMenuBuilder {
    private static final int[][] LABELS = {
            {R.string.option_1080p, R.string.option_720p, R.string.option_480p},
            {R.string.option_60fps, R.string.option_30fps, R.string.option_24fps},
            {R.string.option_8mbps, R.string.option_4mbps, R.string.option_2mbps},
            {R.string.option_no_countdown, R.string.option_3s, R.string.option_5s, R.string.option_10s}};
    private static final int[][] VALUES = {
            {1080, 720, 480}, {60, 30, 24}, {8000000, 4000000, 2000000}, {0, 3, 5, 10}};
    /** The second choice of each option (720p, 30 fps, 4 Mbps, 3 s) is the default. */
    private static final int DEFAULT = 1;

    /** Row of an option in the tables, -1 for options without choices. */
    private static int row(int option) {
        return option == 6 ? 3 : option < 3 ? option : -1;
    }

    private static int current(int option) {
        return MyApplication.getSP().getInt("option_" + option, DEFAULT);
    }

    public static AlertDialog.Builder getBuilder(Context context, int option, final DialogInterface.OnClickListener listener) {
        int row = row(option);
        if (row < 0) return null;
        String[] items = new String[LABELS[row].length];
        for (int i = 0; i < items.length; i++) items[i] = context.getString(LABELS[row][i]);
        return new AlertDialog.Builder(context).setSingleChoiceItems(items, current(option),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, which);
                        dialog.dismiss();
                    }
                });
    }

    public static void setOption(int option, int which) {
        MyApplication.getSP().edit().putInt("option_" + option, which).apply();
    }

    /** {string id of the current choice, its value}, or null for options without choices. */
    public static int[] getOption(int option) {
        int row = row(option);
        if (row < 0) return null;
        int i = current(option);
        return new int[]{LABELS[row][i], VALUES[row][i]};
    }
}
