/*
 * Holds a media folder's name, path, item count and first photo, and carries them between
 * components as a Parcelable. The private constructor that CREATOR uses reads the fields back in
 * the same order that writeToParcel writes them. The getters only return the stored values.
 */
package mx.welmevel.photovideocompressor.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FolderModel implements Parcelable {

    private String mName;
    private String mPath;
    private int mCount;
    private MediaModel mFirstPhoto;

    public FolderModel(String name, String path, int count, MediaModel firstPhoto) {
        mName = name;
        mPath = path;
        mCount = count;
        mFirstPhoto = firstPhoto;
    }

    /**
     * Must read name, path, count and photo in exactly this order. If only one side changes, every
     * field after that point is misread.
     */
    private FolderModel(Parcel in) {
        mName = in.readString();
        mPath = in.readString();
        mCount = in.readInt();
        mFirstPhoto = in.readParcelable(MediaModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mPath);
        dest.writeInt(mCount);
        // A null first photo is written as null and read back as null.
        dest.writeParcelable(mFirstPhoto, flags);
    }

    public static final Creator<FolderModel> CREATOR = new Creator<FolderModel>() {
        @Override
        public FolderModel createFromParcel(Parcel in) {
            return new FolderModel(in);
        }

        @Override
        public FolderModel[] newArray(int size) {
            return new FolderModel[size];
        }
    };

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    public int getCount() {
        return mCount;
    }

    public MediaModel getFirstPhoto() {
        return mFirstPhoto;
    }
}
