/*
 * Describes one action step of a linkage. The actionType code selects a device, a scene or a
 * delay, and the uid, names, image, command, delay, input type and sort value go with it. It
 * implements Parcelable, so writeToParcel and the Parcel constructor must handle the ten fields in
 * the same order.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联动动作
 */
public class LinkageActionEntity implements Parcelable {

    private String id;
    /** 0：设备 1：场景 2：延时 */
    private int actionType;
    /**
     * Every field is stored whatever actionType holds. This class does not clear or check the
     * fields that don't match the type.
     */
    private String uid;
    private String deviceName;
    private String sceneName;
    private String image;
    private String command;
    private int delay;
    private int inputType;
    private int sort;

    public LinkageActionEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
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

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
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

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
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

    /**
     * Writes id, actionType and uid, then deviceName, sceneName, image and command, then delay,
     * inputType and sort. The parcel constructor reads this same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.actionType);
        dest.writeString(this.uid);
        dest.writeString(this.deviceName);
        dest.writeString(this.sceneName);
        dest.writeString(this.image);
        dest.writeString(this.command);
        dest.writeInt(this.delay);
        dest.writeInt(this.inputType);
        dest.writeInt(this.sort);
    }

    /**
     * Each read must match the type and position of its write, because a Parcel is a flat stream
     * with no field names.
     */
    protected LinkageActionEntity(Parcel in) {
        this.id = in.readString();
        this.actionType = in.readInt();
        this.uid = in.readString();
        this.deviceName = in.readString();
        this.sceneName = in.readString();
        this.image = in.readString();
        this.command = in.readString();
        this.delay = in.readInt();
        this.inputType = in.readInt();
        this.sort = in.readInt();
    }

    /**
     * Rebuilds instances through the protected constructor and allocates typed arrays for the
     * framework.
     */
    public static final Creator<LinkageActionEntity> CREATOR = new Creator<LinkageActionEntity>() {
        @Override
        public LinkageActionEntity createFromParcel(Parcel source) {
            return new LinkageActionEntity(source);
        }

        @Override
        public LinkageActionEntity[] newArray(int size) {
            return new LinkageActionEntity[size];
        }
    };

}
