/*
 * Holds the name, path and modification date of one image plus a mutable selection flag. All four
 * are written to a Parcel and read back in the same order.
 */
package mx.welmevel.photovideocompressor.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of the device. Parcelable so it can travel as an intent extra, alone or inside a
 * FolderModel.
 */
public class MediaModel implements Parcelable {

    private String mName;
    private String mPath;
    private long mDate;
    /**
     * Flipped by taps in the image grid and carried through the parcel, so receivers see which
     * images were chosen.
     */
    private boolean mSelected;

    public MediaModel(String name, String path, long date) {
        mName = name;
        mPath = path;
        mDate = date;
    }

    /**
     * Read order must match writeToParcel exactly: name, path, date, selection.
     */
    private MediaModel(Parcel in) {
        mName = in.readString();
        mPath = in.readString();
        mDate = in.readLong();
        // The boolean travels as a byte: 1 for selected, 0 otherwise.
        mSelected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mPath);
        dest.writeLong(mDate);
        dest.writeByte((byte) (mSelected ? 1 : 0));
    }

    /**
     * Android finds this static CREATOR by name to rebuild instances from a Parcel.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    public String getPath() {
        return mPath;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
