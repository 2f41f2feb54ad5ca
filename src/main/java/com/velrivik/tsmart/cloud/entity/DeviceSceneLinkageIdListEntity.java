/*
 * Pairs a device id with the linkage ids and scene ids tied to it, and moves that bundle through a
 * Parcel in the order device id, linkage list, scene list.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DeviceSceneLinkageIdListEntity implements Parcelable {

    private String deviceId;
    private List<String> linkageId;
    private List<String> sceneId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<String> getLinkageId() {
        return linkageId;
    }

    public void setLinkageId(List<String> linkageId) {
        this.linkageId = linkageId;
    }

    public List<String> getSceneId() {
        return sceneId;
    }

    public void setSceneId(List<String> sceneId) {
        this.sceneId = sceneId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        // A null list is written as a marker and read back as null, while a non-null list comes
        // back as a new ArrayList rather than the same object.
        dest.writeStringList(this.linkageId);
        dest.writeStringList(this.sceneId);
    }

    public DeviceSceneLinkageIdListEntity() {
    }

    protected DeviceSceneLinkageIdListEntity(Parcel in) {
        // The reads must follow the write order in writeToParcel exactly.
        this.deviceId = in.readString();
        this.linkageId = in.createStringArrayList();
        this.sceneId = in.createStringArrayList();
    }

    public static final Creator<DeviceSceneLinkageIdListEntity> CREATOR = new Creator<DeviceSceneLinkageIdListEntity>() {
        @Override
        public DeviceSceneLinkageIdListEntity createFromParcel(Parcel source) {
            return new DeviceSceneLinkageIdListEntity(source);
        }

        @Override
        public DeviceSceneLinkageIdListEntity[] newArray(int size) {
            return new DeviceSceneLinkageIdListEntity[size];
        }
    };
}
