/*
 * Carries the five string fields of a repair contact record through a Parcel. They are written in
 * the order id, repair name, address, phone, link user, and the Parcel constructor reads them back
 * in that same order. Any field may be null, because readString returns null for a string written
 * as null.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MaintainEntity implements Parcelable {

    private String id;
    private String repairName;
    private String address;
    private String phone;
    private String linkUser;

    /**
     * Must mirror writeToParcel exactly; a mismatch would put, for example, the address into the
     * phone field.
     */
    protected MaintainEntity(Parcel in) {
        id = in.readString();
        repairName = in.readString();
        address = in.readString();
        phone = in.readString();
        linkUser = in.readString();
    }

    public MaintainEntity() {
    }

    public static final Creator<MaintainEntity> CREATOR = new Creator<MaintainEntity>() {
        @Override
        public MaintainEntity createFromParcel(Parcel in) {
            return new MaintainEntity(in);
        }

        @Override
        public MaintainEntity[] newArray(int size) {
            return new MaintainEntity[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRepairName() {
        return repairName;
    }

    public void setRepairName(String repairName) {
        this.repairName = repairName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLinkUser() {
        return linkUser;
    }

    public void setLinkUser(String linkUser) {
        this.linkUser = linkUser;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Kept in the same order as the Parcel constructor reads.
        dest.writeString(this.id);
        dest.writeString(this.repairName);
        dest.writeString(this.address);
        dest.writeString(this.phone);
        dest.writeString(this.linkUser);
    }
}
