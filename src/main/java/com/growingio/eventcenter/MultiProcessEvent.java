/*
 * Parcelable carrier for one event sent between processes: a valid flag, a JSON payload and the
 * name of the event's class. writeToParcel and the Parcel constructor must keep the same field
 * order: byte, data, className. deactivate only clears the flag.
 */
package com.growingio.eventcenter;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiProcessEvent implements Parcelable {

    /**
     * Starts true. It travels as byte 1 or 0, and the Parcel constructor turns any nonzero byte
     * back into true.
     */
    public boolean valid = true;

    public String data;

    public String className;

    public MultiProcessEvent() {

    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them. Changing one side alone
     * would shift every field that follows.
     */
    public MultiProcessEvent(Parcel in) {
        valid = in.readByte() != 0;
        data = in.readString();
        className = in.readString();
    }

    /**
     * valid keeps its default of true.
     */
    public MultiProcessEvent(String data, String className) {
        this.data = data;
        this.className = className;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (valid ? 1 : 0));
        dest.writeString(data);
        dest.writeString(className);
    }

    /**
     * Both Binder sides use this creator to rebuild events from a Parcel.
     */
    public static final Creator<MultiProcessEvent> CREATOR = new Creator<MultiProcessEvent>() {
        @Override
        public MultiProcessEvent createFromParcel(Parcel in) {
            return new MultiProcessEvent(in);
        }

        @Override
        public MultiProcessEvent[] newArray(int size) {
            return new MultiProcessEvent[size];
        }
    };

    public void deactivate() {
        valid = false;
    }

    public String getData() {
        return data;
    }

    public String getClassName() {
        return className;
    }

}
