/*
 * Parcelable product record used by the device-adding product list and user guides. It carries
 * cloud fields together with the list-grouping fields isTitle, titleName and tag. Instances cross
 * Android component boundaries through writeToParcel. CREATOR rebuilds them through the protected
 * Parcel constructor, which reads the same nine values in the same order and types.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 产品（添加设备的产品列表、用户指南）
 */
public class TBProduct implements Parcelable {

    private String id;
    private String name;
    private String image;
    private String productCode;
    /** 产品类型id */
    private String productTypeId;
    /** 配网方式 1、2：蜂窝 6：蓝牙 其他：WiFi */
    private int lineType;

    /** 以下为列表分组显示用，不来自云端 */
    private boolean isTitle;
    private String titleName;
    private String tag;

    public TBProduct() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductTypeId() {
        return productTypeId;
    }

    public void setProductTypeId(String productTypeId) {
        this.productTypeId = productTypeId;
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setTitle(boolean title) {
        isTitle = title;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nine fields in a fixed order; the Parcel constructor must read them back in
     * exactly this order and with the same types, or every later field is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.productCode);
        dest.writeString(this.productTypeId);
        dest.writeInt(this.lineType);
        // isTitle is written as one byte, 1 for true and 0 for false, matching the readByte check
        // in the Parcel constructor.
        dest.writeByte(this.isTitle ? (byte) 1 : (byte) 0);
        dest.writeString(this.titleName);
        dest.writeString(this.tag);
    }

    protected TBProduct(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.productCode = in.readString();
        this.productTypeId = in.readString();
        this.lineType = in.readInt();
        // Any nonzero byte reads as true, so the 1 written above round-trips to true.
        this.isTitle = in.readByte() != 0;
        this.titleName = in.readString();
        this.tag = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild products from a Parcel, including when TBProductCategory
     * reads its list with createTypedArrayList; newArray only allocates an empty array of the
     * given size.
     */
    public static final Creator<TBProduct> CREATOR = new Creator<TBProduct>() {
        @Override
        public TBProduct createFromParcel(Parcel source) {
            return new TBProduct(source);
        }

        @Override
        public TBProduct[] newArray(int size) {
            return new TBProduct[size];
        }
    };
}
