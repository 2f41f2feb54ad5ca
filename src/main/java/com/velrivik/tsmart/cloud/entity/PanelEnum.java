/*
 * Represents one named choice for a panel point, with a display name, a stored value as text and a
 * sort order. It is written to a Parcel as name, value, sort and read back in that order.
 * PanelPointEntity parcels lists of these through CREATOR.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PanelEnum implements Parcelable {

    private String entryName;
    private String entryValue;
    private int sort;

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public String getEntryValue() {
        return entryValue;
    }

    public void setEntryValue(String entryValue) {
        this.entryValue = entryValue;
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
        // The layout must match the Parcel constructor: two strings, then one int.
        dest.writeString(this.entryName);
        dest.writeString(this.entryValue);
        dest.writeInt(this.sort);
    }

    public PanelEnum() {
    }

    protected PanelEnum(Parcel in) {
        this.entryName = in.readString();
        this.entryValue = in.readString();
        this.sort = in.readInt();
    }

    /**
     * PanelPointEntity uses this when it rebuilds its enum list from a Parcel.
     */
    public static final Parcelable.Creator<PanelEnum> CREATOR = new Parcelable.Creator<PanelEnum>() {
        @Override
        public PanelEnum createFromParcel(Parcel source) {
            return new PanelEnum(source);
        }

        @Override
        public PanelEnum[] newArray(int size) {
            return new PanelEnum[size];
        }
    };
}
