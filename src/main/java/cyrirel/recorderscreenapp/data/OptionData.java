package cyrirel.recorderscreenapp.data;

/**
 * One row of the options list: type 101 is a section title, 102 an option with its info.
 */
public class OptionData {
    public int type;
    public int option;
    public String title;
    public String desc;
    public int iconId;

    public OptionData(int type, int option, String title, String desc, boolean clickable, int iconId) {
        this.type = type;
        this.option = option;
        this.title = title;
        this.desc = desc;
        this.iconId = iconId;
    }
}
