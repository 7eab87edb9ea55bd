package com.cyvorio.fs.widgets.ImagePicker.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One picture or video of the picker: a local path (or a url for remote images) and how it is
 * selected. Travels in Bundles both as Parcelable and inside Serializable lists.
 */
public class ImageItem implements Parcelable, Serializable {
    public String path;
    public String name;
    public long time;
    // address of the picture once uploaded
    public String url;
    // the picture is already uploaded; path holds its url
    public boolean isRemote;
    // send as it is, without compressing
    public boolean isOriginal;
    // 1-based order in the selection, -1 when not selected
    public int selectOrder = -1;
    // position in the selection
    public int index;
    // 0 picture, 1 video
    public int type;
    // video length in milliseconds
    public long duration;

    /**
     * A new item is a local picture (type 0) that is not selected (selectOrder -1).
     */
    public ImageItem(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    public ImageItem(String path, String name, long time, boolean isOriginal) {
        this(path, name, time);
        this.isOriginal = isOriginal;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a field added to one must
     * be added to the other at the same place.
     */
    protected ImageItem(Parcel in) {
        path = in.readString();
        name = in.readString();
        time = in.readLong();
        url = in.readString();
        // Booleans travel as ints, 1 for true and 0 for false.
        isRemote = in.readInt() != 0;
        isOriginal = in.readInt() != 0;
        selectOrder = in.readInt();
        index = in.readInt();
        type = in.readInt();
        duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(time);
        dest.writeString(url);
        dest.writeInt(isRemote ? 1 : 0);
        dest.writeInt(isOriginal ? 1 : 0);
        dest.writeInt(selectOrder);
        dest.writeInt(index);
        dest.writeInt(type);
        dest.writeLong(duration);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    /**
     * Parcelable needs this to rebuild items, and arrays of items, from a Parcel.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
