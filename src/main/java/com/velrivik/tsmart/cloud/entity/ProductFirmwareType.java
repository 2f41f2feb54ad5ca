/*
 * Holds a firmware type entry with an id, a product string, a nullable serial number and a
 * description, and supports logging and Parcel transfer. toString prints all four fields, with the
 * strings in quotes. writeToParcel and the Parcel constructor handle the same fields in the same
 * order, using writeValue for the Integer so that null is kept.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductFirmwareType implements Parcelable {
    private String id;
    private String productI;
    private Integer serialNumber;
    private String desct;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductI() {
        return productI;
    }

    public void setProductI(String productI) {
        this.productI = productI;
    }

    public Integer getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(Integer serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getDesct() {
        return desct;
    }

    public void setDesct(String desct) {
        this.desct = desct;
    }

    /**
     * Example: with id "a", serial 3 and the other fields null, this gives
     * ProductFirmwareType{id='a', productI='null', serialNumber=3, desct='null'}.
     */
    @Override
    public String toString() {
        return "ProductFirmwareType{" +
                "id='" + id + '\'' +
                ", productI='" + productI + '\'' +
                ", serialNumber=" + serialNumber +
                ", desct='" + desct + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.productI);
        // writeValue keeps a null serial number, which writeInt could not, because unboxing null
        // throws.
        dest.writeValue(this.serialNumber);
        dest.writeString(this.desct);
    }

    public ProductFirmwareType() {
    }

    protected ProductFirmwareType(Parcel in) {
        this.id = in.readString();
        this.productI = in.readString();
        // The cast holds because only an Integer or null was written at this position.
        this.serialNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        this.desct = in.readString();
    }

    public static final Parcelable.Creator<ProductFirmwareType> CREATOR = new Parcelable.Creator<ProductFirmwareType>() {
        @Override
        public ProductFirmwareType createFromParcel(Parcel source) {
            return new ProductFirmwareType(source);
        }

        @Override
        public ProductFirmwareType[] newArray(int size) {
            return new ProductFirmwareType[size];
        }
    };
}
