/*
 * Holds a domain string with an integer type code and carries both through a Parcel, written as
 * type then domain.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DomainEntity implements Parcelable {

    private int type;
    private String domain;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.domain);
    }

    /**
     * Refills an existing instance from a Parcel. It must read in the same order as writeToParcel
     * and the Parcel constructor, so a new field has to be added in all three places.
     */
    public void readFromParcel(Parcel source) {
        this.type = source.readInt();
        this.domain = source.readString();
    }

    public DomainEntity() {
    }

    protected DomainEntity(Parcel in) {
        this.type = in.readInt();
        this.domain = in.readString();
    }

    public static final Creator<DomainEntity> CREATOR = new Creator<DomainEntity>() {
        @Override
        public DomainEntity createFromParcel(Parcel source) {
            return new DomainEntity(source);
        }

        @Override
        public DomainEntity[] newArray(int size) {
            return new DomainEntity[size];
        }
    };
}
