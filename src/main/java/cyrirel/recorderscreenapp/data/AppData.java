package cyrirel.recorderscreenapp.data;

/**
 * A chosen app as saved in the database.
 */
public class AppData {
    public String packageName;
}
