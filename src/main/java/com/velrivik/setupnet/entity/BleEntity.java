/*
 * Carries a scanned Bluetooth device's fields, namely a name, a head, a product code and two MAC
 * strings, between Android components as a Parcelable. writeToParcel, readFromParcel and the
 * Parcel constructor handle the same five strings in the same order. That order must stay
 * identical, because Parcel values are read back by position, not by name.
 */
package com.velrivik.setupnet.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BleEntity implements Parcelable {

  private String bluetoothName;

  private String head;

  private String productCode;

  private String mac;

  private String bleMac;

  public String getBluetoothName() {
    return bluetoothName;
  }

  public void setBluetoothName(String bluetoothName) {
    this.bluetoothName = bluetoothName;
  }

  public String getHead() {
    return head;
  }

  public void setHead(String head) {
    this.head = head;
  }

  public String getProductCode() {
    return productCode;
  }

  public void setProductCode(String productCode) {
    this.productCode = productCode;
  }

  public String getMac() {
    return mac;
  }

  public void setMac(String mac) {
    this.mac = mac;
  }

  public String getBleMac() {
    return bleMac;
  }

  public void setBleMac(String bleMac) {
    this.bleMac = bleMac;
  }

  @Override
  public int describeContents() {
    // Returns 0 because only strings are written and no file descriptors are held.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order is the order that readFromParcel and the Parcel constructor read in; reordering
    // one without the others would swap field values.
    dest.writeString(this.bluetoothName);
    dest.writeString(this.head);
    dest.writeString(this.productCode);
    dest.writeString(this.mac);
    dest.writeString(this.bleMac);
  }

  /**
   * Fills an existing instance from a parcel and overwrites all five fields.
   */
  public void readFromParcel(Parcel source) {
    this.bluetoothName = source.readString();
    this.head = source.readString();
    this.productCode = source.readString();
    this.mac = source.readString();
    this.bleMac = source.readString();
  }

  /**
   * Leaves every field null until its setter is called.
   */
  public BleEntity() {
  }

  protected BleEntity(Parcel in) {
    this.bluetoothName = in.readString();
    this.head = in.readString();
    this.productCode = in.readString();
    this.mac = in.readString();
    this.bleMac = in.readString();
  }

  /**
   * The static creator that the framework uses to rebuild instances; newArray returns an array of
   * the given size filled with nulls.
   */
  public static final Parcelable.Creator<BleEntity> CREATOR = new Parcelable.Creator<BleEntity>() {
    @Override
    public BleEntity createFromParcel(Parcel source) {
      return new BleEntity(source);
    }

    @Override
    public BleEntity[] newArray(int size) {
      return new BleEntity[size];
    }
  };
}
