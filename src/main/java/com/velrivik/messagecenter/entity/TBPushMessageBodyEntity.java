/*
 * Parcelable bean for a push message body, carrying id, type, time, text, product id and url. The
 * Parcel constructor and writeToParcel must use the same field order (id, msgType, time, text,
 * productId, url), since a Parcel is read back in the order it was written. CREATOR lets Android
 * rebuild the object, for example from an Intent extra.
 */
package com.velrivik.messagecenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推送消息体（推送的extraMap）
 */
public class TBPushMessageBodyEntity implements Parcelable {

    /**
     * 消息id（家庭邀请时为邀请id，设备消息时为设备id）
     */
    private String id;

    /**
     * 消息类型 0家庭 1设备 2系统
     */
    private int msgType;

    private String time;

    private String text;

    private String productId;

    private String url;

    public TBPushMessageBodyEntity() {
    }

    /**
     * Must mirror writeToParcel field for field; a new field goes at the same position in both.
     */
    protected TBPushMessageBodyEntity(Parcel in) {
        id = in.readString();
        msgType = in.readInt();
        time = in.readString();
        text = in.readString();
        productId = in.readString();
        url = in.readString();
    }

    public static final Creator<TBPushMessageBodyEntity> CREATOR = new Creator<TBPushMessageBodyEntity>() {
        @Override
        public TBPushMessageBodyEntity createFromParcel(Parcel in) {
            return new TBPushMessageBodyEntity(in);
        }

        @Override
        public TBPushMessageBodyEntity[] newArray(int size) {
            return new TBPushMessageBodyEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel layout that the reading constructor expects.
        dest.writeString(id);
        dest.writeInt(msgType);
        dest.writeString(time);
        dest.writeString(text);
        dest.writeString(productId);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        // 0 means there are no file descriptors among the fields.
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
