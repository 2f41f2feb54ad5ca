/*
 * Holds one Bluetooth read or write request: the payload bytes, the target service and
 * characteristic UUIDs, whether to read the characteristic afterwards, and the outcome in
 * sendResult and errorDes, with an optional callback. It can travel through an Android Parcel, but
 * only sendResult, errorDes, data, needReadCharacteristic and isRead are written. The callback and
 * both UUIDs are not written, so a copy rebuilt from a Parcel has them null.
 */
package com.velrivik.lib.ble.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivik.lib.ble.callbacks.BleSendDataCallback;

import java.util.UUID;

/**
 * 蓝牙发送数据实体（可通过{@link #callback} 设置发送结果回调）
 */
public class BleData implements Parcelable {
    /**
     * 发送结果，true为发送完成，false为发送失败
     */
    private boolean sendResult;
    /**
     * 发送失败时的描述。
     */
    private String errorDes;
    /**
     * 自定义数据回调接口
     */
    private BleSendDataCallback callback;
    /**
     * 发送成功后是否读取特征值，默认为true
     */
    private boolean needReadCharacteristic = true;
    /**
     * 数据内容
     */
    private byte[] data;
    /**
     * true 为读    false 为 emit
     */
    private boolean isRead;
    /**
     * characteristic uuid
     */
    private UUID uuidCharacteristic;
    /**
     * service uuid
     */
    private UUID uuidServices;

    public BleData() {
    }

    public boolean getSendResult() {
        return this.sendResult;
    }

    public void setSendResult(boolean sendResult) {
        this.sendResult = sendResult;
    }

    /**
     * Returns the same sendResult flag as getSendResult, so true means the send completed.
     */
    public boolean isSendSuccess() {
        return this.sendResult;
    }

    public String getErrorDes() {
        return this.errorDes;
    }

    public void setErrorDes(String errorDes) {
        this.errorDes = errorDes;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later value. Any nonzero byte reads back as true.
     */
    protected BleData(Parcel in) {
        this.sendResult = in.readByte() != 0;
        this.errorDes = in.readString();
        this.data = in.createByteArray();
        this.needReadCharacteristic = in.readByte() != 0;
        this.isRead = in.readByte() != 0;
    }

    public BleSendDataCallback getCallback() {
        return this.callback;
    }

    public void setCallback(BleSendDataCallback callback) {
        this.callback = callback;
    }

    public boolean isNeedReadCharacteristic() {
        return this.needReadCharacteristic;
    }

    public void setNeedReadCharacteristic(boolean needReadCharacteristic) {
        this.needReadCharacteristic = needReadCharacteristic;
    }

    public boolean isEmpty() {
        return this.data == null || this.data.length == 0;
    }

    public boolean isRead() {
        return this.isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    /**
     * Leaves out data, isRead and both UUIDs, so requests with different payloads can print the
     * same.
     */
    @Override
    public String toString() {
        return "BleData{" +
                "sendResult=" + sendResult +
                ", errorDes='" + errorDes + '\'' +
                ", callback=" + callback +
                ", needReadCharacteristic=" + needReadCharacteristic +
                '}';
    }

    /**
     * Never returns null: a null payload becomes a fresh empty array, while a set array is
     * returned itself, not a copy.
     */
    public byte[] getData() {
        return data == null ? new byte[0] : data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public UUID getUuidServices() {
        return uuidServices;
    }

    public void setUuidServices(UUID uuidServices) {
        this.uuidServices = uuidServices;
    }

    public UUID getUuidCharacteristic() {
        return uuidCharacteristic;
    }

    public void setUuidCharacteristic(UUID uuidCharacteristic) {
        this.uuidCharacteristic = uuidCharacteristic;
    }

    /**
     * Zero means the parcelled form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is stored as one byte, 1 or 0. The byte array is written with its length,
        // so createByteArray can rebuild it, and a null array comes back as null.
        dest.writeByte(this.sendResult ? (byte)1 : (byte)0);
        dest.writeString(this.errorDes);
        dest.writeByteArray(this.data);
        dest.writeByte(this.needReadCharacteristic ? (byte)1 : (byte)0);
        dest.writeByte(this.isRead ? (byte)1 : (byte)0);
    }

    /**
     * Factory that Android Parcel reading uses to rebuild BleData objects and arrays of them.
     */
    public static final Creator<BleData> CREATOR = new Creator<BleData>() {
        @Override
        public BleData createFromParcel(Parcel in) {
            return new BleData(in);
        }

        @Override
        public BleData[] newArray(int size) {
            return new BleData[size];
        }
    };
}
