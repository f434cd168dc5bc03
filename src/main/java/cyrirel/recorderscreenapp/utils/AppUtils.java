package cyrirel.recorderscreenapp.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cyrirel.recorderscreenapp.data.AppInfo;

// SKELETON: to be completed
public class AppUtils {
    public static List<AppInfo> getInstalledAppList() { return new ArrayList<>(); }

    public static void openOtherApp(String packageName, Context context) { }
}
