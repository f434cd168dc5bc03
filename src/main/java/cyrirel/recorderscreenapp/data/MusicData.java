/*
 * Carries one song between screens inside an Intent, as VideoPreviewActivity's audioList extra
 * does. writeToParcel and the Parcel constructor handle the five fields in the same order.
 */
package cyrirel.recorderscreenapp.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song from the device's media store; duration is in ms.
 */
public class MusicData implements Parcelable {
    public int id;
    public String name;
    public String path;
    public String artist;
    public int duration;

    public MusicData() {
    }

    /**
     * Reads the fields in the exact order that writeToParcel writes them. Changing one method
     * without the other would shift every later field.
     */
    protected MusicData(Parcel in) {
        id = in.readInt();
        name = in.readString();
        path = in.readString();
        artist = in.readString();
        duration = in.readInt();
    }

    /**
     * Used when unparcelling: createFromParcel rebuilds one song, and newArray makes typed arrays
     * of them.
     */
    public static final Creator<MusicData> CREATOR = new Creator<MusicData>() {
        @Override
        public MusicData createFromParcel(Parcel in) {
            return new MusicData(in);
        }

        @Override
        public MusicData[] newArray(int size) {
            return new MusicData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(artist);
        dest.writeInt(duration);
    }
}
