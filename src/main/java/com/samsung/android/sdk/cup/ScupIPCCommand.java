package com.samsung.android.sdk.cup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One command on the link to the hub: a command number (0 carries a data frame, the control
 * commands start at 0x80000001), the data that goes with it and the package that sends it.
 */
public class ScupIPCCommand implements Parcelable {
    private int mCommand;
    private byte[] mData;
    private int mSize;
    private String mPackageName;

    public ScupIPCCommand() {
    }

    /**
     * size may be less than data.length; only that many bytes are written to the parcel.
     */
    public ScupIPCCommand(int command, byte[] data, int size) {
        mCommand = command;
        mData = data;
        mSize = size;
    }

    /**
     * Reads in the order writeToParcel writes: command, package name, bytes. The size comes from
     * the array that arrived, because only the sent bytes travel.
     */
    private ScupIPCCommand(Parcel in) {
        mCommand = in.readInt();
        mPackageName = in.readString();
        mData = in.createByteArray();
        mSize = (mData == null) ? 0 : mData.length;
    }

    public int getCommand() {
        return mCommand;
    }

    public void setCommand(int command) {
        mCommand = command;
    }

    public byte[] getData() {
        return mData;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCommand);
        dest.writeString(mPackageName);
        // Only the first size bytes travel, so a buffer longer than its payload is cut to it.
        dest.writeByteArray(mData, 0, mData == null ? 0 : mSize);
    }

    public static final Parcelable.Creator<ScupIPCCommand> CREATOR = new Parcelable.Creator<ScupIPCCommand>() {
        @Override
        public ScupIPCCommand createFromParcel(Parcel in) {
            return new ScupIPCCommand(in);
        }

        @Override
        public ScupIPCCommand[] newArray(int size) {
            return new ScupIPCCommand[size];
        }
    };
}
