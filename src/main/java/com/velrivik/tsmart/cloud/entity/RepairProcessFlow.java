/*
 * Holds one step of a repair request's progress, an update time string and a process description,
 * and lets it travel between Android components as a Parcel. writeToParcel and the Parcel
 * constructor use the same field order, and CREATOR is what the platform calls to rebuild single
 * instances and arrays.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 报修处理进度
 */
public class RepairProcessFlow implements Parcelable {

    private String updateTime;
    private String processInfo;

    public RepairProcessFlow() {
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getProcessInfo() {
        return processInfo;
    }

    public void setProcessInfo(String processInfo) {
        this.processInfo = processInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, or the two strings
        // swap on the receiving side.
        dest.writeString(this.updateTime);
        dest.writeString(this.processInfo);
    }

    protected RepairProcessFlow(Parcel in) {
        this.updateTime = in.readString();
        this.processInfo = in.readString();
    }

    public static final Creator<RepairProcessFlow> CREATOR = new Creator<RepairProcessFlow>() {
        @Override
        public RepairProcessFlow createFromParcel(Parcel source) {
            return new RepairProcessFlow(source);
        }

        @Override
        public RepairProcessFlow[] newArray(int size) {
            return new RepairProcessFlow[size];
        }
    };

}
