/*
 * Holds one message: its id, title, content and text, a time string, a type, a read flag, a jump
 * mode with its URL, and a device string. It implements Parcelable so it can be passed between
 * Android components. writeToParcel and the Parcel constructor handle the ten fields in one fixed
 * order.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息
 */
public class MessageEntity implements Parcelable {

    private String id;
    private String title;
    private String content;
    private String text;
    /**
     * The time is kept as text exactly as supplied. This class does no date parsing or formatting.
     */
    private String time;
    private int type;
    /**
     * isRead is an int, not a boolean, and is parcelled with writeInt. It is 0 after the
     * no-argument constructor.
     */
    private int isRead;
    private int jumpMode;
    private String jumpUrl;
    private String device;

    public MessageEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getJumpMode() {
        return jumpMode;
    }

    public void setJumpMode(int jumpMode) {
        this.jumpMode = jumpMode;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes five strings, then three ints, then two strings. The parcel constructor must read in
     * exactly this pattern, because a type or position mismatch shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.text);
        dest.writeString(this.time);
        dest.writeInt(this.type);
        dest.writeInt(this.isRead);
        dest.writeInt(this.jumpMode);
        dest.writeString(this.jumpUrl);
        dest.writeString(this.device);
    }

    /**
     * Reads back in the same order as writeToParcel. Keep the two methods aligned when adding
     * fields.
     */
    protected MessageEntity(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.text = in.readString();
        this.time = in.readString();
        this.type = in.readInt();
        this.isRead = in.readInt();
        this.jumpMode = in.readInt();
        this.jumpUrl = in.readString();
        this.device = in.readString();
    }

    /**
     * createFromParcel delegates to the protected constructor, and newArray allocates an empty
     * array.
     */
    public static final Creator<MessageEntity> CREATOR = new Creator<MessageEntity>() {
        @Override
        public MessageEntity createFromParcel(Parcel source) {
            return new MessageEntity(source);
        }

        @Override
        public MessageEntity[] newArray(int size) {
            return new MessageEntity[size];
        }
    };

}
