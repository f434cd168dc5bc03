/*
 * Lists launchable apps for picking and opens a chosen one. getInstalledAppList asks the
 * PackageManager for every activity matching MAIN plus LAUNCHER and turns each into an AppInfo
 * with package, label and icon. openOtherApp starts whatever launch intent the PackageManager
 * reports for a package.
 */
package cyrirel.recorderscreenapp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cyrirel.recorderscreenapp.MyApplication;
import cyrirel.recorderscreenapp.data.AppInfo;

public class AppUtils {
    /** Apps with a launcher entry, one per package, this app left out. */
    public static List<AppInfo> getInstalledAppList() {
        Context context = MyApplication.getContext();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> list = new ArrayList<>();
        // Seeded with this app's own package, so its entries are skipped; Set.add returns false
        // for a package already seen, so only its first launcher activity is kept.
        Set<String> packages = new HashSet<>();
        packages.add(context.getPackageName());
        for (ResolveInfo ri : pm.queryIntentActivities(intent, 0)) {
            if (!packages.add(ri.activityInfo.packageName)) continue;
            AppInfo info = new AppInfo();
            info.pkg = ri.activityInfo.packageName;
            info.name = ri.loadLabel(pm).toString();
            info.icon = ri.loadIcon(pm);
            list.add(info);
        }
        return list;
    }

    public static void openOtherApp(String packageName, Context context) {
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
    }
}
