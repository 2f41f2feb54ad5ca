/*
 * Summarizes one data point with an id, an index, a name, a value of any type and a type code. The
 * boxed Integer fields and the Object value go through writeValue and readValue, which write a
 * type tag before each value, so nulls and several value types survive the round trip. The id and
 * name travel as plain strings.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PointAbstractEntity implements Parcelable {

    private String id;
    private Integer pointIndex;
    private String pointName;
    /**
     * Declared as Object, so after parcelling its runtime type is whatever readValue builds from
     * the stored tag.
     */
    private Object dataValue;
    private Integer pointType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getPointIndex() {
        return pointIndex;
    }

    public void setPointIndex(Integer pointIndex) {
        this.pointIndex = pointIndex;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public Object getDataValue() {
        return dataValue;
    }

    public void setDataValue(Object dataValue) {
        this.dataValue = dataValue;
    }

    public Integer getPointType() {
        return pointType;
    }

    public void setPointType(Integer pointType) {
        this.pointType = pointType;
    }



    @Override
    public int describeContents() {
        return 0;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // Uses writeValue rather than writeInt, because writeInt would fail when unboxing a null
        // Integer; a null index is read back as null.
        dest.writeValue(this.pointIndex);
        dest.writeString(this.pointName);
        // dataValue may be a plain number or string, not only a Parcelable
        dest.writeValue(this.dataValue);
        dest.writeValue(this.pointType);

    }

    public PointAbstractEntity() {
    }

    protected PointAbstractEntity(Parcel in) {
        this.id = in.readString();
        // The cast relies on writeToParcel having stored an Integer or null at this position.
        this.pointIndex = (Integer) in.readValue(Integer.class.getClassLoader());
        this.pointName = in.readString();
        // The loader matters only when the stored value is a class that must be found by name,
        // such as a Parcelable.
        this.dataValue = in.readValue(PointAbstractEntity.class.getClassLoader());
        this.pointType = (Integer) in.readValue(Integer.class.getClassLoader());

    }

    public static final Parcelable.Creator<PointAbstractEntity> CREATOR = new Parcelable.Creator<PointAbstractEntity>() {
        @Override
        public PointAbstractEntity createFromParcel(Parcel source) {
            return new PointAbstractEntity(source);
        }

        @Override
        public PointAbstractEntity[] newArray(int size) {
            return new PointAbstractEntity[size];
        }
    };
}
