package cyrirel.recorderscreenapp.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

// SKELETON: to be completed
public class OptionMenuBuilder {
    public static AlertDialog.Builder getBuilder(Context context, int option, DialogInterface.OnClickListener listener) {
        return null;
    }

    public static void setOption(int option, int which) {
    }

    public static int[] getOption(int option) {
        return null;
    }
}
