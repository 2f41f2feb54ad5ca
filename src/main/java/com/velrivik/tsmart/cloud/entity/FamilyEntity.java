/*
 * Represents one family as seen by the current user: its id and name, an invitation flag and
 * invite id, a room count, the sender, the user's role code, longitude and latotide strings, and
 * the user id. It is a greenDAO entity, so it can be stored locally, and also a Parcelable, so it
 * can be passed between Android components. writeToParcel and the Parcel constructor must list the
 * ten fields in the same order.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 家庭
 */
@Entity
public class FamilyEntity implements Parcelable {

    /**
     * Marks id as the greenDAO primary key, so local records are identified by this id.
     */
    @Id
    private String id;
    private String familyName;
    /** 2：邀请待处理 */
    private int flag;
    /** 邀请id */
    private String inviteId;
    private int roomNum;
    /** 邀请人 */
    private String sender;
    /** 用户在家庭中的身份 0：创建者 */
    private int userType;
    private String longitude;
    private String latotide;
    private String userId;

    /**
     * Sets all ten fields in declaration order. Several adjacent parameters share a type, for
     * example the last three strings longitude, latotide and userId, so swapped arguments still
     * compile but store the wrong data.
     */
    public FamilyEntity(String id, String familyName, int flag, String inviteId, int roomNum,
            String sender, int userType, String longitude, String latotide, String userId) {
        this.id = id;
        this.familyName = familyName;
        this.flag = flag;
        this.inviteId = inviteId;
        this.roomNum = roomNum;
        this.sender = sender;
        this.userType = userType;
        this.longitude = longitude;
        this.latotide = latotide;
        this.userId = userId;
    }

    /**
     * Leaves every string null and every int 0. Because the userType comment defines 0 as the
     * creator code, an instance built this way reports the creator role until setUserType is
     * called.
     */
    public FamilyEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getInviteId() {
        return inviteId;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    public int getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(int roomNum) {
        this.roomNum = roomNum;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatotide() {
        return latotide;
    }

    public void setLatotide(String latotide) {
        this.latotide = latotide;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the ten fields in declaration order, with ints and strings interleaved, so the reader
     * must mirror this exact sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.familyName);
        dest.writeInt(this.flag);
        dest.writeString(this.inviteId);
        dest.writeInt(this.roomNum);
        dest.writeString(this.sender);
        dest.writeInt(this.userType);
        dest.writeString(this.longitude);
        dest.writeString(this.latotide);
        dest.writeString(this.userId);
    }

    /**
     * Reads the values in the order writeToParcel wrote them. A single mismatch shifts every later
     * read.
     */
    protected FamilyEntity(Parcel in) {
        this.id = in.readString();
        this.familyName = in.readString();
        this.flag = in.readInt();
        this.inviteId = in.readString();
        this.roomNum = in.readInt();
        this.sender = in.readString();
        this.userType = in.readInt();
        this.longitude = in.readString();
        this.latotide = in.readString();
        this.userId = in.readString();
    }

    public static final Creator<FamilyEntity> CREATOR = new Creator<FamilyEntity>() {
        @Override
        public FamilyEntity createFromParcel(Parcel source) {
            return new FamilyEntity(source);
        }

        @Override
        public FamilyEntity[] newArray(int size) {
            return new FamilyEntity[size];
        }
    };
}
