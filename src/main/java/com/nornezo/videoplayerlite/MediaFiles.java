/*
 * Carries one media-store video as seven strings so a list of them can cross an Intent.
 * writeToParcel writes the fields one after another, and CREATOR rebuilds each object through the
 * Parcel constructor, which passes seven successive readString results to the main constructor.
 * Only the display name, duration and path have getters.
 */
package com.nornezo.videoplayerlite;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video row of the media store. It travels to PlayActivity inside the intent's
 * "videoarraylist", so every field is written to and read from the Parcel in the same order.
 */
public class MediaFiles implements Parcelable {
    /**
     * Every value is kept as the text it was given, including size and duration. The class neither
     * parses nor checks them, and null survives the Parcel because writeString and readString both
     * carry it.
     */
    private final String id;
    private final String title;
    private final String display_name;
    private final String size;
    private final String duration;
    private final String path;
    private final String dateAdded;

    public MediaFiles(String id, String title, String display_name, String size, String duration, String path, String dateAdded) {
        this.id = id;
        this.title = title;
        this.display_name = display_name;
        this.size = size;
        this.duration = duration;
        this.path = path;
        this.dateAdded = dateAdded;
    }

    protected MediaFiles(Parcel in) {
        // Java evaluates arguments left to right, so the first read becomes id and the seventh
        // becomes dateAdded, matching writeToParcel. A field added or moved in one place but not
        // the other shifts every value after it.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<MediaFiles> CREATOR = new Creator<MediaFiles>() {
        @Override
        public MediaFiles createFromParcel(Parcel in) {
            return new MediaFiles(in);
        }

        @Override
        public MediaFiles[] newArray(int size) {
            return new MediaFiles[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(display_name);
        dest.writeString(size);
        dest.writeString(duration);
        dest.writeString(path);
        dest.writeString(dateAdded);
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }
}
