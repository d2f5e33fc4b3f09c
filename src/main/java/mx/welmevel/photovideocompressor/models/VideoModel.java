/*
 * Carries a video's name, path, modification date, duration and resolution; nothing here changes
 * them after construction. writeToParcel and the Parcel constructor keep the same field order, so
 * the values survive being sent as an extra.
 */
package mx.welmevel.photovideocompressor.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of the device as the media store describes it. Parcelable so it can be passed as an
 * intent extra to VideoCompressorService.
 */
public class VideoModel implements Parcelable {

    private String mName;
    private String mPath;
    private long mDate;
    /**
     * Milliseconds, the denominator of the compression progress.
     */
    private long mDuration;
    /**
     * Width x height, e.g. "1280x720", handed to ffmpeg's -s.
     */
    private String mResolution;

    public VideoModel(String name, String path, long date, long duration, String resolution) {
        mName = name;
        mPath = path;
        mDate = date;
        mDuration = duration;
        mResolution = resolution;
    }

    /**
     * Read order must match writeToParcel exactly: name, path, date, duration, resolution.
     */
    private VideoModel(Parcel in) {
        // Reading in any other order would silently assign a string or long to the wrong field.
        mName = in.readString();
        mPath = in.readString();
        mDate = in.readLong();
        mDuration = in.readLong();
        mResolution = in.readString();
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mPath);
        dest.writeLong(mDate);
        dest.writeLong(mDuration);
        dest.writeString(mResolution);
    }

    /**
     * Android looks this CREATOR up by name when unparcelling.
     */
    public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel in) {
            return new VideoModel(in);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };

    public String getPath() {
        return mPath;
    }

    public long getDate() {
        return mDate;
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * Returned as stored; nothing here parses or checks the width x height form.
     */
    public String getResolution() {
        return mResolution;
    }
}
