/*
 * Describes one member of a family: ids linking it to the family and to a user, the user name, the
 * member's nickname in that family, email, phone, an avatar URL and a role code. It implements
 * Parcelable so it can be passed between Android components. writeToParcel and the Parcel
 * constructor handle the nine fields in one fixed order: eight strings, then the int role.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 家庭成员
 */
public class FamilyMemberEntity implements Parcelable {

    private String id;
    private String familyId;
    private String userId;
    private String userName;
    /** 在家庭中的昵称 */
    private String nickNameInFamily;
    private String email;
    private String phone;
    private String headImgUrl;
    /** 0：创建者 */
    private int userType;

    /**
     * Leaves userType at 0, which is the creator code. Set it explicitly when building ordinary
     * members by hand.
     */
    public FamilyMemberEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickNameInFamily() {
        return nickNameInFamily;
    }

    public void setNickNameInFamily(String nickNameInFamily) {
        this.nickNameInFamily = nickNameInFamily;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the strings first and userType last. The parcel constructor must read in this same
     * order because parcels carry no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.familyId);
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.nickNameInFamily);
        dest.writeString(this.email);
        dest.writeString(this.phone);
        dest.writeString(this.headImgUrl);
        dest.writeInt(this.userType);
    }

    /**
     * Mirrors writeToParcel read for read. A new field must be added at the same position in both
     * methods.
     */
    protected FamilyMemberEntity(Parcel in) {
        this.id = in.readString();
        this.familyId = in.readString();
        this.userId = in.readString();
        this.userName = in.readString();
        this.nickNameInFamily = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
        this.headImgUrl = in.readString();
        this.userType = in.readInt();
    }

    /**
     * createFromParcel delegates to the protected constructor, and newArray allocates an empty
     * array.
     */
    public static final Creator<FamilyMemberEntity> CREATOR = new Creator<FamilyMemberEntity>() {
        @Override
        public FamilyMemberEntity createFromParcel(Parcel source) {
            return new FamilyMemberEntity(source);
        }

        @Override
        public FamilyMemberEntity[] newArray(int size) {
            return new FamilyMemberEntity[size];
        }
    };

}
