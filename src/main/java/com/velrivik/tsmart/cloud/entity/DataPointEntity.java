/*
 * Describes one device data point: its index, names, data type, current value, unit, numeric
 * range, step, read mode, timing flag and enum options. It implements Parcelable so it can be
 * passed between Android components. writeToParcel and the protected Parcel constructor must
 * handle the fields in the same order, with the enum list last, and CREATOR hands that constructor
 * to the framework. The enum list starts empty, and its getter replaces a null with a new empty
 * list.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备数据点（DP）详情中的单个数据点
 */
public class DataPointEntity implements Parcelable {

    private int pointIndex;
    private String pointName;
    /** 数据点显示名称 */
    private String pointAttribute;
    /** 数据类型，见 DataTypeEnum */
    private int dataType;
    private String dataValue;
    private String unit;
    private float minValue;
    private float maxValue;
    /** 步长 */
    private String step;
    /** 0 可读写 */
    private int readType;
    /** 1 可用于定时 */
    private int taskSwitch;
    /**
     * Starts as an empty list, so a newly built instance never returns null here.
     * setDataPointEnums(null) or unparcelling a null list can still leave the field null.
     */
    private List<DataPointEnumEntity> dataPointEnums = new ArrayList<>();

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

    public String getDataValue() {
        return dataValue;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public int getTaskSwitch() {
        return taskSwitch;
    }

    public void setTaskSwitch(int taskSwitch) {
        this.taskSwitch = taskSwitch;
    }

    public List<DataPointEnumEntity> getDataPointEnums() {
        // Replaces a null list lazily so callers can iterate or add without a null check. The
        // stored list itself is returned, not a copy, so changes made through it change this
        // object.
        if (dataPointEnums == null) {
            dataPointEnums = new ArrayList<>();
        }
        return dataPointEnums;
    }

    public void setDataPointEnums(List<DataPointEnumEntity> dataPointEnums) {
        this.dataPointEnums = dataPointEnums;
    }

    public DataPointEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pointIndex);
        dest.writeString(this.pointName);
        dest.writeString(this.pointAttribute);
        dest.writeInt(this.dataType);
        dest.writeString(this.dataValue);
        dest.writeString(this.unit);
        dest.writeFloat(this.minValue);
        dest.writeFloat(this.maxValue);
        dest.writeString(this.step);
        dest.writeInt(this.readType);
        dest.writeInt(this.taskSwitch);
        // Each entry is flattened through its own Parcelable code. A null list is written as a
        // marker that createTypedArrayList turns back into null.
        dest.writeTypedList(this.dataPointEnums);
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them. A parcel carries no
     * field names, so swapping two reads of the same type would put values in the wrong fields
     * without any error.
     */
    protected DataPointEntity(Parcel in) {
        this.pointIndex = in.readInt();
        this.pointName = in.readString();
        this.pointAttribute = in.readString();
        this.dataType = in.readInt();
        this.dataValue = in.readString();
        this.unit = in.readString();
        this.minValue = in.readFloat();
        this.maxValue = in.readFloat();
        this.step = in.readString();
        this.readType = in.readInt();
        this.taskSwitch = in.readInt();
        this.dataPointEnums = in.createTypedArrayList(DataPointEnumEntity.CREATOR);
    }

    /**
     * Lets the framework rebuild instances through the protected constructor. newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<DataPointEntity> CREATOR = new Creator<DataPointEntity>() {
        @Override
        public DataPointEntity createFromParcel(Parcel source) {
            return new DataPointEntity(source);
        }

        @Override
        public DataPointEntity[] newArray(int size) {
            return new DataPointEntity[size];
        }
    };
}
