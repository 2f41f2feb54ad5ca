/*
 * Ad record stored by greenDAO under its string id and passed between components as a Parcelable.
 * The image URL and local file path are plain strings that may be null and are never checked.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 广告
 */
@Entity
public class AdEntity implements Parcelable {

    /**
     * The string id is the primary key, so it alone identifies an ad's row.
     */
    @Id
    private String id;
    /** 广告图片地址 */
    private String imagePath;
    /** 图片下载后的本地路径 */
    private String filePath;

    public AdEntity(String id, String imagePath, String filePath) {
        this.id = id;
        this.imagePath = imagePath;
        this.filePath = filePath;
    }

    public AdEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: id, imagePath, filePath; reordering one
        // side mixes up the fields.
        dest.writeString(this.id);
        dest.writeString(this.imagePath);
        dest.writeString(this.filePath);
    }

    /**
     * Reads in the same order writeToParcel writes; null strings survive the round trip.
     */
    protected AdEntity(Parcel in) {
        this.id = in.readString();
        this.imagePath = in.readString();
        this.filePath = in.readString();
    }

    public static final Creator<AdEntity> CREATOR = new Creator<AdEntity>() {
        @Override
        public AdEntity createFromParcel(Parcel source) {
            return new AdEntity(source);
        }

        @Override
        public AdEntity[] newArray(int size) {
            return new AdEntity[size];
        }
    };

}
