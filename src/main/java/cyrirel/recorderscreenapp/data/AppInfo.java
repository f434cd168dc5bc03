package cyrirel.recorderscreenapp.data;

import android.graphics.drawable.Drawable;

/**
 * One grid item: an installed app (pkg, name, icon), or the desktop or select item.
 */
public class AppInfo {
    public String pkg;
    public String name;
    public Drawable icon;
    public AppInfoType type = AppInfoType.NORMAL;
}
