/*
 * Describes one image of a repair record: ids, image name and path, creator, sort order and an
 * optional local File. The five strings and the sort int go through the Parcel as plain values.
 * The File goes through Java serialization with writeSerializable and is cast back on read. Only
 * the File object travels, which holds a path, not the image bytes.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class RepairImageEntity implements Parcelable {

    private String id;
    private String repairId;
    private String imageName;
    private String imagePath;
    private String createBy;
    private int sort;
    /**
     * A local file handle kept beside imagePath; the two are set separately, and nothing here
     * keeps them in agreement.
     */
    private File file;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRepairId() {
        return repairId;
    }

    public void setRepairId(String repairId) {
        this.repairId = repairId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }


    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public int describeContents() {
        // Zero because the File is written as serialized data, not as an open descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.repairId);
        dest.writeString(this.imageName);
        dest.writeString(this.imagePath);
        dest.writeString(this.createBy);
        dest.writeInt(this.sort);
        // Serializes the File object, which holds its path rather than its contents, so the value
        // comes back as a File rather than a string.
        dest.writeSerializable(this.file);
    }

    public RepairImageEntity() {
    }

    protected RepairImageEntity(Parcel in) {
        this.id = in.readString();
        this.repairId = in.readString();
        this.imageName = in.readString();
        this.imagePath = in.readString();
        this.createBy = in.readString();
        this.sort = in.readInt();
        // The cast holds because only a File or null is written at this position, and a null is
        // read back as null.
        this.file = (File)in.readSerializable();
    }

    public static final Parcelable.Creator<RepairImageEntity> CREATOR = new Parcelable.Creator<RepairImageEntity>() {
        @Override
        public RepairImageEntity createFromParcel(Parcel source) {
            return new RepairImageEntity(source);
        }

        @Override
        public RepairImageEntity[] newArray(int size) {
            return new RepairImageEntity[size];
        }
    };
}
