/*
 * Describes how one panel point is shown: a point id, display name, style id, icon and sort value,
 * plus the nested point definition. writeToParcel writes the four strings, the sort int and then
 * the nested PanelPointEntity, and the Parcel constructor reads them in the same order. The nested
 * point, with its own enum list, therefore travels inside the same Parcel.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PanelAttributeStyleEntity implements Parcelable {

    private String pointId;
    private String showName;
    private String styleInfoId;
    private String icon;
    /**
     * A plain int, so an unset value parcels as 0.
     */
    private int sort;
    private PanelPointEntity point;

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getStyleInfoId() {
        return styleInfoId;
    }

    public void setStyleInfoId(String styleInfoId) {
        this.styleInfoId = styleInfoId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public PanelPointEntity getPoint() {
        return point;
    }

    public void setPoint(PanelPointEntity point) {
        this.point = point;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pointId);
        dest.writeString(this.showName);
        dest.writeString(this.styleInfoId);
        dest.writeString(this.icon);
        dest.writeInt(this.sort);
        // writeParcelable records the class name before the object, so a null point is carried and
        // comes back as null.
        dest.writeParcelable(this.point, flags);
    }

    public PanelAttributeStyleEntity() {
    }

    protected PanelAttributeStyleEntity(Parcel in) {
        this.pointId = in.readString();
        this.showName = in.readString();
        this.styleInfoId = in.readString();
        this.icon = in.readString();
        this.sort = in.readInt();
        // The class loader is taken from PanelPointEntity so that the nested object can be found
        // by name and created.
        this.point = in.readParcelable(PanelPointEntity.class.getClassLoader());
    }

    /**
     * Rebuilds instances by calling the Parcel constructor, which reads from the Parcel's current
     * position.
     */
    public static final Parcelable.Creator<PanelAttributeStyleEntity> CREATOR = new Parcelable.Creator<PanelAttributeStyleEntity>() {
        @Override
        public PanelAttributeStyleEntity createFromParcel(Parcel source) {
            return new PanelAttributeStyleEntity(source);
        }

        @Override
        public PanelAttributeStyleEntity[] newArray(int size) {
            return new PanelAttributeStyleEntity[size];
        }
    };
}
