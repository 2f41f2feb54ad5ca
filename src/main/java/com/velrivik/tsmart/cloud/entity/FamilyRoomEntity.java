/*
 * Holds one room of a family, with its id, name and device count. It implements Parcelable so it
 * can be passed between Android components.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 家庭房间
 */
public class FamilyRoomEntity implements Parcelable {

    private String id;
    private String roomName;
    /**
     * Holds the count exactly as supplied. Nothing in this class ties it to an actual list of
     * devices.
     */
    private int deviceNum;

    public FamilyRoomEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(int deviceNum) {
        this.deviceNum = deviceNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, roomName and deviceNum in that order, and the parcel constructor reads the same
     * sequence. Any new field must go into both methods at matching positions.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.roomName);
        dest.writeInt(this.deviceNum);
    }

    protected FamilyRoomEntity(Parcel in) {
        this.id = in.readString();
        this.roomName = in.readString();
        this.deviceNum = in.readInt();
    }

    public static final Creator<FamilyRoomEntity> CREATOR = new Creator<FamilyRoomEntity>() {
        @Override
        public FamilyRoomEntity createFromParcel(Parcel source) {
            return new FamilyRoomEntity(source);
        }

        @Override
        public FamilyRoomEntity[] newArray(int size) {
            return new FamilyRoomEntity[size];
        }
    };

}
