/*
 * One action of a scene: the target device's uid, name and image, a command string, a delay and a
 * sort value. It is parcelable so it can pass between Android components and sit inside
 * SceneEntity's action list. writeToParcel and the Parcel constructor share a seven-field order,
 * and SceneEntity reads lists of these through CREATOR.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 场景动作
 */
public class SceneActionEntity implements Parcelable {

    private String id;
    private String uid;
    private String deviceName;
    private String image;
    private String command;
    /** -1：设备动作 >=0：延时秒数 */
    private int delay;
    /**
     * Position of the action within its scene; this class only carries the value and does no
     * sorting.
     */
    private int sort;

    public SceneActionEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly, with the two ints after the
        // five strings; adding a field in only one place would shift every later read.
        dest.writeString(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.deviceName);
        dest.writeString(this.image);
        dest.writeString(this.command);
        dest.writeInt(this.delay);
        dest.writeInt(this.sort);
    }

    protected SceneActionEntity(Parcel in) {
        this.id = in.readString();
        this.uid = in.readString();
        this.deviceName = in.readString();
        this.image = in.readString();
        this.command = in.readString();
        // A delay of -1 comes back as -1, so the device-action marker survives parceling.
        this.delay = in.readInt();
        this.sort = in.readInt();
    }

    public static final Creator<SceneActionEntity> CREATOR = new Creator<SceneActionEntity>() {
        @Override
        public SceneActionEntity createFromParcel(Parcel source) {
            return new SceneActionEntity(source);
        }

        @Override
        public SceneActionEntity[] newArray(int size) {
            return new SceneActionEntity[size];
        }
    };

}
