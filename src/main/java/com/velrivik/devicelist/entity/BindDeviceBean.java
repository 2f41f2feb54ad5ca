/*
 * Holds a device's binding and descriptive strings, a sharing code and two UI selection flags, and
 * carries them across components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order. Android uses CREATOR to rebuild instances from a
 * parcel.
 */
package com.velrivik.devicelist.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BindDeviceBean implements Parcelable {
    private String id;
    private String gatewayUid;
    private String extAddr;
    private String deviceName;
    private String productId;
    private String model;
    private String version;


    /**
     * 是否为分享
     * 0:自己  1：分享
     */
    private int shared;
    private String picture;
    private boolean isCanSelected = false; // 是否可用
    private boolean isSelected = false; // 是否选中


    /**
     * The no-arg constructor leaves the strings null, shared at 0 and both flags false.
     */
    public BindDeviceBean() {

    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGatewayUid() {
        return gatewayUid;
    }

    public void setGatewayUid(String gatewayUid) {
        this.gatewayUid = gatewayUid;
    }

    public String getExtAddr() {
        return extAddr;
    }

    public void setExtAddr(String extAddr) {
        this.extAddr = extAddr;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Only the code 1 counts as shared; 0 and any other value, e.g. 2, return false.
     */
    public boolean isShared() {

        return shared == 1;
    }

    public int getShared() {
        return shared;
    }

    public void setShared(int shared) {
        this.shared = shared;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public boolean isCanSelected() {
        return isCanSelected;
    }

    public void setCanSelected(boolean canSelected) {
        isCanSelected = canSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eleven values in a fixed order: seven strings, the shared int, the picture string,
     * then the two flags. The Parcel constructor must read them back in exactly this order, or
     * values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.gatewayUid);
        dest.writeString(this.extAddr);
        dest.writeString(this.deviceName);
        dest.writeString(this.productId);
        dest.writeString(this.model);
        dest.writeString(this.version);
        dest.writeInt(this.shared);
        dest.writeString(this.picture);
        // Each boolean is written as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isCanSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    /**
     * Mirrors writeToParcel. A field added to one must be added at the same position in the other.
     */
    protected BindDeviceBean(Parcel in) {
        this.id = in.readString();
        this.gatewayUid = in.readString();
        this.extAddr = in.readString();
        this.deviceName = in.readString();
        this.productId = in.readString();
        this.model = in.readString();
        this.version = in.readString();
        this.shared = in.readInt();
        this.picture = in.readString();
        // Any non-zero byte reads back as true.
        this.isCanSelected = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild single instances and arrays from a
     * parcel.
     */
    public static final Creator<BindDeviceBean> CREATOR = new Creator<BindDeviceBean>() {
        @Override
        public BindDeviceBean createFromParcel(Parcel source) {
            return new BindDeviceBean(source);
        }

        @Override
        public BindDeviceBean[] newArray(int size) {
            return new BindDeviceBean[size];
        }
    };
}
