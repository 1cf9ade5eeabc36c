/*
 * Carries an instance source type and its code between Android components as a Parcelable.
 * writeToParcel writes the int source and then the string code, and the Parcel constructor reads
 * them back in that same order, so the two must stay matched. CREATOR is the hook the framework
 * uses to rebuild objects and arrays from a parcel.
 */
package com.vellara.ysj.http.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InstanceChannelData implements Parcelable {
    private int source;//实例类型
    private String jzyCode;//实例码 | 云手机编码 | APP实例码

    public InstanceChannelData(int source, String jzyCode) {
        this.source = source;
        this.jzyCode = jzyCode;
    }

    public String getJzyCode() {
        return jzyCode;
    }

    public int getSource() {
        return source;
    }

    public void setJzyCode(String jzyCode) {
        this.jzyCode = jzyCode;
    }

    public void setSource(int source) {
        this.source = source;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.source);
        dest.writeString(this.jzyCode);
    }

    public InstanceChannelData(Parcel in) {
        this.source = in.readInt();
        this.jzyCode = in.readString();
    }

    public static final Creator<InstanceChannelData> CREATOR = new Creator<InstanceChannelData>() {
        @Override
        public InstanceChannelData createFromParcel(Parcel in) {
            return new InstanceChannelData(in);
        }

        @Override
        public InstanceChannelData[] newArray(int size) {
            return new InstanceChannelData[size];
        }
    };
}
