/*
 * Holds one linkage record and moves it between Android components as a Parcel. The record has
 * identifiers, a name, a picture code, an enable flag, a condition type, audit strings and two
 * child lists. writeToParcel writes eleven scalar fields, then the action list, then the input
 * list, and the Parcel constructor reads them back in exactly that order, so the two must change
 * together. The no-argument constructor keeps the field defaults for pic and enable, while the
 * Parcel path replaces them with whatever was written.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LinkageEntity implements Parcelable {

    private String id;
    private String familyId;
    private String linkName;
    /**
     * This default applies only to objects made with the no-argument constructor; a parcelled copy
     * takes the written value, which may be null.
     */
    private String pic = "1";
    /**
     * Same default rule as pic; parcelling carries the current int unchanged.
     */
    private int enable = 1;
    private int conditionType;


    private String createUser;
    private String updateUser;
    private String createTime;
    private String updateTime;
    private String delFlag;
    private List<LinkageActionEntity> linkageActions;
    private List<LinkageConditionEntity> linkageInputs;

    public LinkageEntity() {
    }

    /**
     * Reads in the same order writeToParcel writes; adding or reordering a field on one side only
     * shifts every later read onto the wrong bytes.
     */
    protected LinkageEntity(Parcel in) {
        id = in.readString();
        familyId = in.readString();
        linkName = in.readString();
        pic = in.readString();
        enable = in.readInt();
        conditionType = in.readInt();
        createUser = in.readString();
        updateUser = in.readString();
        createTime = in.readString();
        updateTime = in.readString();
        delFlag = in.readString();
        // A list written as null comes back as null here, not as an empty list, so callers still
        // need a null check.
        linkageActions = in.createTypedArrayList(LinkageActionEntity.CREATOR);
        linkageInputs = in.createTypedArrayList(LinkageConditionEntity.CREATOR);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getConditionType() {
        return conditionType;
    }

    public void setConditionType(int conditionType) {
        this.conditionType = conditionType;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    /**
     * Returns the held list itself, so changes made by the caller show up in this object.
     */
    public List<LinkageActionEntity> getLinkageActions() {
        return linkageActions;
    }

    public void setLinkageActions(List<LinkageActionEntity> linkageActions) {
        this.linkageActions = linkageActions;
    }

    public List<LinkageConditionEntity> getLinkageInputs() {
        return linkageInputs;
    }

    public void setLinkageInputs(List<LinkageConditionEntity> linkageInputs) {
        this.linkageInputs = linkageInputs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the layout that the Parcel constructor mirrors field for field.
        dest.writeString(this.id);
        dest.writeString(this.familyId);
        dest.writeString(this.linkName);
        dest.writeString(this.pic);
        dest.writeInt(this.enable);
        dest.writeInt(this.conditionType);
        dest.writeString(this.createUser);
        dest.writeString(this.updateUser);
        dest.writeString(this.createTime);
        dest.writeString(this.updateTime);
        dest.writeString(this.delFlag);
        // Each element is flattened by its own writeToParcel; the reading side rebuilds them with
        // LinkageActionEntity.CREATOR.
        dest.writeTypedList(this.linkageActions);
        dest.writeTypedList(this.linkageInputs);
    }

    /**
     * Lets Parcel and Intent extras rebuild this type; the Parcel must be positioned where
     * writeToParcel began.
     */
    public static final Creator<LinkageEntity> CREATOR = new Creator<LinkageEntity>() {
        @Override
        public LinkageEntity createFromParcel(Parcel in) {
            return new LinkageEntity(in);
        }

        @Override
        public LinkageEntity[] newArray(int size) {
            return new LinkageEntity[size];
        }
    };
}
