/*
 * Holds one push message's five string fields and moves them through an Android Parcel.
 */
package com.velrivik.tsmart;

import android.os.Parcel;
import android.os.Parcelable;

public class TBPushMessage implements Parcelable {

    /**消息id**/
    public String messageId;
    /**应用id**/
    public String appId;
    /**消息标题**/
    public String title;
    /**消息内容**/
    public String content;
    /**消息追踪信息**/
    public String traceInfo;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back in the same
        // order; changing only one side shifts every later field.
        dest.writeString(this.messageId);
        dest.writeString(this.appId);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.traceInfo);
    }

    public TBPushMessage() {
    }

    protected TBPushMessage(Parcel in) {
        this.messageId = in.readString();
        this.appId = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.traceInfo = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<TBPushMessage> CREATOR = new Parcelable.Creator<TBPushMessage>() {
        @Override
        public TBPushMessage createFromParcel(Parcel source) {
            return new TBPushMessage(source);
        }

        @Override
        public TBPushMessage[] newArray(int size) {
            return new TBPushMessage[size];
        }
    };
}
