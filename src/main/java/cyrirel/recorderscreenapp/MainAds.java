package cyrirel.recorderscreenapp;

/**
 * Store ids. MoreApps is the developer id of the store's developer page (see Glob.acc_link).
 */
public class MainAds {
    public static String MoreApps = "Example+Developer";
}
