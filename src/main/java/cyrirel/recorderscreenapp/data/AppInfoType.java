package cyrirel.recorderscreenapp.data;

/**
 * What a grid item stands for: an app to record, the desktop, or the item that opens app selection.
 */
public enum AppInfoType {
    NORMAL, DESKTOP, SELECT
}
