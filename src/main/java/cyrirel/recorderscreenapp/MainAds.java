package cyrirel.recorderscreenapp;

// SKELETON: to be completed
public class MainAds {
    public static String MoreApps = "";
}
