/*
 * Carries one named value of a product's enumerated data point and can travel through an Android
 * Parcel. writeToParcel and the Parcel constructor write and read the fields in one fixed order,
 * and CREATOR lets the platform rebuild instances from that stream.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DataPointEnumEntity implements Parcelable {

    private String createTime;
    private int delFlag;
    private String entryName;
    private String entryValue;
    private int pointIdx;
    private String productId;
    private String updateTime;
    /**
     * 针对枚举排序
     */
    private int sort;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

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

    public int getPointIdx() {
        return pointIdx;
    }

    public void setPointIdx(int pointIdx) {
        this.pointIdx = pointIdx;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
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

    /**
     * The write order is pointIdx, productId, entryName, entryValue, createTime, updateTime,
     * delFlag, sort. The Parcel constructor must read in exactly this order with matching int or
     * string calls, or values land in the wrong fields. A new field has to go at the same position
     * in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pointIdx);
        dest.writeString(this.productId);
        dest.writeString(this.entryName);
        dest.writeString(this.entryValue);
        dest.writeString(this.createTime);
        dest.writeString(this.updateTime);
        dest.writeInt(this.delFlag);
        dest.writeInt(this.sort);
    }

    public DataPointEnumEntity() {
    }

    protected DataPointEnumEntity(Parcel in) {
        this.pointIdx = in.readInt();
        this.productId = in.readString();
        this.entryName = in.readString();
        this.entryValue = in.readString();
        this.createTime = in.readString();
        this.updateTime = in.readString();
        this.delFlag = in.readInt();
        this.sort = in.readInt();
    }

    /**
     * The platform finds this static field by the name CREATOR when unparcelling; newArray lets it
     * build typed arrays.
     */
    public static final Creator<DataPointEnumEntity> CREATOR = new Creator<DataPointEnumEntity>() {
        @Override
        public DataPointEnumEntity createFromParcel(Parcel source) {
            return new DataPointEnumEntity(source);
        }

        @Override
        public DataPointEnumEntity[] newArray(int size) {
            return new DataPointEnumEntity[size];
        }
    };

    @Override
    public String toString() {
        return entryName;
    }
}
