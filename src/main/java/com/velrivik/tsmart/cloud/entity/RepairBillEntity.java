package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 报修单
 */
public class RepairBillEntity implements Parcelable {

    private String id;
    private String productName;
    private String productImage;
    private String createTime;
    /** -1：未处理 0：已处理 */
    private int status;
    private int isRead;
    private String deviceName;
    private String deviceId;
    private String addr;
    private String addrDetail;
    private String linkman;
    private String phone;
    private String faultDesc;
    private String notes;
    private RepairProcessFlow repairProcessFlow;
    /** 已上传的照片 */
    private List<RepairImageEntity> imageList;

    public RepairBillEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getAddrDetail() {
        return addrDetail;
    }

    public void setAddrDetail(String addrDetail) {
        this.addrDetail = addrDetail;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFaultDesc() {
        return faultDesc;
    }

    public void setFaultDesc(String faultDesc) {
        this.faultDesc = faultDesc;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public RepairProcessFlow getRepairProcessFlow() {
        return repairProcessFlow;
    }

    public void setRepairProcessFlow(RepairProcessFlow repairProcessFlow) {
        this.repairProcessFlow = repairProcessFlow;
    }

    public List<RepairImageEntity> getImageList() {
        return imageList;
    }

    public void setImageList(List<RepairImageEntity> imageList) {
        this.imageList = imageList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.productName);
        dest.writeString(this.productImage);
        dest.writeString(this.createTime);
        dest.writeInt(this.status);
        dest.writeInt(this.isRead);
        dest.writeString(this.deviceName);
        dest.writeString(this.deviceId);
        dest.writeString(this.addr);
        dest.writeString(this.addrDetail);
        dest.writeString(this.linkman);
        dest.writeString(this.phone);
        dest.writeString(this.faultDesc);
        dest.writeString(this.notes);
        dest.writeParcelable(this.repairProcessFlow, flags);
        dest.writeTypedList(this.imageList);
    }

    protected RepairBillEntity(Parcel in) {
        this.id = in.readString();
        this.productName = in.readString();
        this.productImage = in.readString();
        this.createTime = in.readString();
        this.status = in.readInt();
        this.isRead = in.readInt();
        this.deviceName = in.readString();
        this.deviceId = in.readString();
        this.addr = in.readString();
        this.addrDetail = in.readString();
        this.linkman = in.readString();
        this.phone = in.readString();
        this.faultDesc = in.readString();
        this.notes = in.readString();
        this.repairProcessFlow = in.readParcelable(RepairProcessFlow.class.getClassLoader());
        this.imageList = in.createTypedArrayList(RepairImageEntity.CREATOR);
    }

    public static final Creator<RepairBillEntity> CREATOR = new Creator<RepairBillEntity>() {
        @Override
        public RepairBillEntity createFromParcel(Parcel source) {
            return new RepairBillEntity(source);
        }

        @Override
        public RepairBillEntity[] newArray(int size) {
            return new RepairBillEntity[size];
        }
    };

}
