/*
 * Defines one data point of a panel: its index, name, attribute text, data and read type codes,
 * range and step as strings, a unit and an optional list of named enum choices. writeToParcel lays
 * these out as an int, two strings, two ints, four strings and the typed list. The Parcel
 * constructor reads the same sequence back, using PanelEnum.CREATOR for the list.
 * PanelAttributeStyleEntity embeds this type through writeParcelable, so a change in this layout
 * also changes what that class carries.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PanelPointEntity implements Parcelable {

    private int pointIndex;
    private String pointName;
    private String pointAttribute;
    private int dataType;
    private int readType;
    /**
     * The range bounds and step are kept as text; nothing here converts them or checks that min is
     * below max.
     */
    private String maxValue;
    private String minValue;
    private String step;
    private String unit;
    /**
     * May be null; a null list is written as such and comes back null, not empty.
     */
    private List<PanelEnum> enumList;

    public int getPointIndex() {
        return pointIndex;
    }

    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getPointAttribute() {
        return pointAttribute;
    }

    public void setPointAttribute(String pointAttribute) {
        this.pointAttribute = pointAttribute;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public List<PanelEnum> getEnumList() {
        return enumList;
    }

    public void setEnumList(List<PanelEnum> enumList) {
        this.enumList = enumList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three ints sit at fixed places in this layout, so making any of them nullable means
        // changing both the writer and the reader together.
        dest.writeInt(this.pointIndex);
        dest.writeString(this.pointName);
        dest.writeString(this.pointAttribute);
        dest.writeInt(this.dataType);
        dest.writeInt(this.readType);
        dest.writeString(this.maxValue);
        dest.writeString(this.minValue);
        dest.writeString(this.step);
        dest.writeString(this.unit);
        dest.writeTypedList(this.enumList);
    }

    public PanelPointEntity() {
    }

    protected PanelPointEntity(Parcel in) {
        this.pointIndex = in.readInt();
        this.pointName = in.readString();
        this.pointAttribute = in.readString();
        this.dataType = in.readInt();
        this.readType = in.readInt();
        this.maxValue = in.readString();
        this.minValue = in.readString();
        this.step = in.readString();
        this.unit = in.readString();
        // Each element is rebuilt through PanelEnum's Parcel constructor, in the order it was
        // written.
        this.enumList = in.createTypedArrayList(PanelEnum.CREATOR);
    }

    /**
     * Also used indirectly when readParcelable rebuilds the nested point in
     * PanelAttributeStyleEntity.
     */
    public static final Parcelable.Creator<PanelPointEntity> CREATOR = new Parcelable.Creator<PanelPointEntity>() {
        @Override
        public PanelPointEntity createFromParcel(Parcel source) {
            return new PanelPointEntity(source);
        }

        @Override
        public PanelPointEntity[] newArray(int size) {
            return new PanelPointEntity[size];
        }
    };
}
