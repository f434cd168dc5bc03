/*
 * Holds app-wide static values (link strings, an app name, a dialog flag and an id). It also wraps
 * one SharedPreferences file, named after the package, for boolean and int settings. Writes use
 * apply(), so later reads in the same process see the new value at once while the disk write
 * happens in the background.
 */
package cyrirel.recorderscreenapp.Splash.TokanData;

import android.content.Context;
import android.content.SharedPreferences;

public class Glob {

    public static String GSM_link = "https://service.example/store";
    public static String app_name = "Auto Video Call Recorder";
    public static String app_link = "https://play.google.com/store/apps/details?id=com.example.sampleapp";
    public static String acc_link = "https://play.google.com/store/apps/developer?id=Example+Developer";
    public static String privacy_link = "https://privacy.example/";
    public static boolean dialog = true;
    public static int appID = 0;

    public static boolean getBoolPref(Context context, String key) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences _pref = context.getSharedPreferences(context.getPackageName(), 0);
        // A key that was never written reads as false.
        return _pref.getBoolean(key, false);
    }

    public static void setBoolPref(Context context, String key, boolean value) {
        SharedPreferences.Editor _pref = context.getSharedPreferences(context.getPackageName(), 0).edit();
        _pref.putBoolean(key, value);
        _pref.apply();
    }

    public static int getPref(Context context, String key) {
        SharedPreferences _pref = context.getSharedPreferences(context.getPackageName(), 0);
        // A key that was never written reads as 1, not 0.
        return _pref.getInt(key, 1);
    }

    public static void setPref(Context context, String key, int value) {
        SharedPreferences.Editor _pref = context.getSharedPreferences(context.getPackageName(), 0).edit();
        _pref.putInt(key, value);
        _pref.apply();
    }
}
