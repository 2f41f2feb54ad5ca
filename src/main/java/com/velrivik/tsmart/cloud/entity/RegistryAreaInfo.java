/*
 * Holds a registry area with an id, English and Chinese names and a country code, and exposes them
 * through IRegistryAreaInfo getters. All four are plain strings, parcelled in the order id,
 * nameEn, nameZh, countryCode. Besides the Parcel constructor that CREATOR uses, readFromParcel
 * refills an existing object from a Parcel, so the write order and both readers must stay in step.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivik.tsmart.interfaces.IRegistryAreaInfo;

public class RegistryAreaInfo implements IRegistryAreaInfo, Parcelable {

    private String id;
    private String nameEn;
    private String nameZh;
    private String countryCode;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    @Override
    public String getNameZh() {
        return nameZh;
    }

    public void setNameZh(String nameZh) {
        this.nameZh = nameZh;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.nameEn);
        dest.writeString(this.nameZh);
        dest.writeString(this.countryCode);
    }

    /**
     * Overwrites every field of this object in place; the Parcel must be positioned at the start
     * of data written by writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.nameEn = source.readString();
        this.nameZh = source.readString();
        this.countryCode = source.readString();
    }

    public RegistryAreaInfo() {
    }

    /**
     * Same read order as readFromParcel; editing one without the other makes the two paths
     * disagree.
     */
    protected RegistryAreaInfo(Parcel in) {
        this.id = in.readString();
        this.nameEn = in.readString();
        this.nameZh = in.readString();
        this.countryCode = in.readString();
    }

    public static final Parcelable.Creator<RegistryAreaInfo> CREATOR = new Parcelable.Creator<RegistryAreaInfo>() {
        @Override
        public RegistryAreaInfo createFromParcel(Parcel source) {
            return new RegistryAreaInfo(source);
        }

        @Override
        public RegistryAreaInfo[] newArray(int size) {
            return new RegistryAreaInfo[size];
        }
    };
}
