/*
 * Bundles the common and payload parts so the pair can be passed either as Parcelable or as
 * Serializable.
 */
package com.velrivik.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 分享二维码的内容（Gson转json后Base64编码）：common公共信息，payload业务数据
 */
public class QRShareBean implements Parcelable, Serializable {
    public QRShareCommon common;
    public QRSharePayload payload;

    public QRShareBean() {
    }

    protected QRShareBean(Parcel in) {
        // Reads in the order writeToParcel writes, common then payload; changing one order without
        // the other mismatches the parts.
        common = (QRShareCommon) in.readSerializable();
        payload = (QRSharePayload) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both parts go through Java serialization, so their classes must stay Serializable.
        dest.writeSerializable(common);
        dest.writeSerializable(payload);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QRShareBean> CREATOR = new Creator<QRShareBean>() {
        @Override
        public QRShareBean createFromParcel(Parcel in) {
            return new QRShareBean(in);
        }

        @Override
        public QRShareBean[] newArray(int size) {
            return new QRShareBean[size];
        }
    };
}
