/*
 * Parcelable record of a scheduled task for one device: an id, the device id, a cron string, a
 * command text and an enable flag. It is passed between Android components by writing the five
 * fields in order. CREATOR and the protected Parcel constructor read them back in that same order.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备定时任务
 */
public class TaskEntity implements Parcelable {

    private String id;
    private String deviceId;
    /**
     * Schedule as a cron-style string; it is carried as-is and never parsed here.
     */
    private String cron;
    /** 指令（TBAttribute 的 JSON） */
    private String command;
    /** 0：开启 */
    private int enable;

    public TaskEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCron() {
        return cron;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.deviceId);
        dest.writeString(this.cron);
        dest.writeString(this.command);
        dest.writeInt(this.enable);
    }

    protected TaskEntity(Parcel in) {
        this.id = in.readString();
        this.deviceId = in.readString();
        this.cron = in.readString();
        this.command = in.readString();
        this.enable = in.readInt();
    }

    /**
     * newArray only allocates, while createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<TaskEntity> CREATOR = new Creator<TaskEntity>() {
        @Override
        public TaskEntity createFromParcel(Parcel source) {
            return new TaskEntity(source);
        }

        @Override
        public TaskEntity[] newArray(int size) {
            return new TaskEntity[size];
        }
    };

}
