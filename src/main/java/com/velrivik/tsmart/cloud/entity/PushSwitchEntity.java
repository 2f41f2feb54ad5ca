/*
 * Holds a device id, an int switch setting and an int type, and moves them through JSON and
 * Parcel. Gson maps the JSON key "switch" onto switchSetting, since switch is a Java keyword and
 * cannot be a field name. The Parcel layout is one string followed by two ints, read back in the
 * same order.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PushSwitchEntity implements Parcelable {

    private String deviceId;
    /**
     * Only the JSON name changes; the Parcel layout and the getters keep the field name.
     */
    @SerializedName("switch")
    private int switchSetting;
    private int type;

    public PushSwitchEntity() {
    }

    /**
     * Reads string, int, int, matching writeToParcel.
     */
    protected PushSwitchEntity(Parcel in) {
        deviceId = in.readString();
        switchSetting = in.readInt();
        type = in.readInt();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getSwitchSetting() {
        return switchSetting;
    }

    public void setSwitchSetting(int switchSetting) {
        this.switchSetting = switchSetting;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeInt(this.switchSetting);
        dest.writeInt(this.type);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static final Parcelable.Creator<PushSwitchEntity> CREATOR = new Parcelable.Creator<PushSwitchEntity>() {
        @Override
        public PushSwitchEntity createFromParcel(Parcel in) {
            return new PushSwitchEntity(in);
        }

        @Override
        public PushSwitchEntity[] newArray(int size) {
            return new PushSwitchEntity[size];
        }
    };
}
