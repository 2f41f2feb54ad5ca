/*
 * Plain holder for values parsed from a scan record: one service UUID, the local name,
 * manufacturer and service data bytes, and the flags byte. It is Parcelable so it can move between
 * Android components, and all five fields are written and read back in the same order.
 */
package com.velrivik.lib.ble.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * The model for scan device parsed uuid
 */
public class ParsedUuid implements Parcelable {
    public UUID uuids;
    public String localName;
    public byte[] manufacturer;
    public byte[] serviceData;
    public byte flags;

    public ParsedUuid() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The UUID is written with writeSerializable because Parcel has no UUID writer, so the
        // constructor must read it first with readSerializable.
        dest.writeSerializable(this.uuids);
        dest.writeString(this.localName);
        dest.writeByteArray(this.manufacturer);
        dest.writeByteArray(this.serviceData);
        dest.writeByte(this.flags);
    }

    protected ParsedUuid(Parcel in) {
        this.uuids = (UUID) in.readSerializable();
        this.localName = in.readString();
        this.manufacturer = in.createByteArray();
        this.serviceData = in.createByteArray();
        this.flags = in.readByte();
    }

    public static final Creator<ParsedUuid> CREATOR = new Creator<ParsedUuid>() {
        @Override
        public ParsedUuid createFromParcel(Parcel source) {
            return new ParsedUuid(source);
        }

        @Override
        public ParsedUuid[] newArray(int size) {
            return new ParsedUuid[size];
        }
    };
}
