/*
 * Holds four string values for a mesh network entry and passes them through a Parcel as meshId,
 * netKey, appKey and unicastAddr, in that order. The unicast address stays a string; nothing
 * parses or range-checks it, so whatever text was set is carried unchanged.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MeshEntity implements Parcelable {
    private String meshId;
    private String netKey;
    private String appKey;
    private String unicastAddr;

    public String getMeshId() {return meshId;}
    public void setMeshId(String meshId) {this.meshId = meshId;}
    public String getNetKey() {return netKey;}
    public void setNetKey(String netKey) {this.netKey = netKey;}
    public String getAppKey() {return appKey;}
    public void setAppKey(String appKey) {this.appKey = appKey;}
    public String getUnicastAddr() {return unicastAddr;}
    public void setUnicastAddr(String unicastAddr) {this.unicastAddr = unicastAddr;}
    public MeshEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the protected Parcel constructor below.
        dest.writeString(meshId);
        dest.writeString(netKey);
        dest.writeString(appKey);
        dest.writeString(unicastAddr);
    }

    /**
     * Reads the four strings in the order writeToParcel wrote them.
     */
    protected MeshEntity(Parcel in) {
        meshId = in.readString();
        netKey = in.readString();
        appKey = in.readString();
        unicastAddr = in.readString();
    }

    public static final Creator<MeshEntity> CREATOR = new Creator<MeshEntity>() {
        @Override
        public MeshEntity createFromParcel(Parcel source) {
            return new MeshEntity(source);
        }

        @Override
        public MeshEntity[] newArray(int size) {
            return new MeshEntity[size];
        }
    };

}
