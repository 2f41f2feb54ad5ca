/*
 * Describes one trigger condition of a linkage: its own id, a device id, a uid and an action type.
 * It also holds an input type (0 for a device, 1 for a timer), an input value, the condition as a
 * JSON string and a sort value. It implements Parcelable, with writeToParcel and the Parcel
 * constructor walking the eight fields in one shared order.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联动条件
 */
public class LinkageConditionEntity implements Parcelable {

    private String id;
    private String deviceId;
    private String uid;
    private int actionType;
    /** 0：设备 1：定时 */
    private int inputType;
    private String inputValue;
    /** 条件（TBAttribute 的 JSON） */
    private String indexInfo;
    private int sort;

    public LinkageConditionEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public String getInputValue() {
        return inputValue;
    }

    public void setInputValue(String inputValue) {
        this.inputValue = inputValue;
    }

    /**
     * The JSON is stored and parcelled as raw text. This class never parses it, so malformed
     * content passes through unchanged.
     */
    public String getIndexInfo() {
        return indexInfo;
    }

    public void setIndexInfo(String indexInfo) {
        this.indexInfo = indexInfo;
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
     * Writes id, deviceId, uid, actionType, inputType, inputValue, indexInfo and sort in that
     * order. The constructor below must read the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.deviceId);
        dest.writeString(this.uid);
        dest.writeInt(this.actionType);
        dest.writeInt(this.inputType);
        dest.writeString(this.inputValue);
        dest.writeString(this.indexInfo);
        dest.writeInt(this.sort);
    }

    /**
     * Mirrors writeToParcel. A field added to one method needs the same position in the other.
     */
    protected LinkageConditionEntity(Parcel in) {
        this.id = in.readString();
        this.deviceId = in.readString();
        this.uid = in.readString();
        this.actionType = in.readInt();
        this.inputType = in.readInt();
        this.inputValue = in.readString();
        this.indexInfo = in.readString();
        this.sort = in.readInt();
    }

    /**
     * Lets the framework recreate instances, and arrays of them, when unparcelling.
     */
    public static final Creator<LinkageConditionEntity> CREATOR = new Creator<LinkageConditionEntity>() {
        @Override
        public LinkageConditionEntity createFromParcel(Parcel source) {
            return new LinkageConditionEntity(source);
        }

        @Override
        public LinkageConditionEntity[] newArray(int size) {
            return new LinkageConditionEntity[size];
        }
    };

}
