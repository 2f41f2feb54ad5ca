/*
 * Holds the details of one Wi-Fi access point: network name, BSSID, auth string, channel, signal
 * strength, password, save time and frequency. It crosses Android component boundaries as a
 * Parcelable, is stored by ApWifiInfoDao with bssid as the primary key, and sorts with the
 * strongest signal first through compareTo.
 */
package com.velrivik.tsmart.tcp.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ApWifiInfo implements Parcelable, Comparable<ApWifiInfo> {

    private String ssid;

    private String bssid;

    private String auth;

    private int channel;

    private int rssi;

    private String pwd;

    /**
     * Argument order matches the column order that ApWifiInfoDao.readEntity passes, so reordering
     * these parameters silently swaps fields loaded from the database, since ssid, bssid and auth
     * are all strings.
     */
    public ApWifiInfo(String ssid, String bssid, String auth, int channel,
            int rssi, String pwd, long saveTime, int frequency) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.auth = auth;
        this.channel = channel;
        this.rssi = rssi;
        this.pwd = pwd;
        this.saveTime = saveTime;
        this.frequency = frequency;
    }

    public ApWifiInfo() {
    }


    private long saveTime;      //save time for ap

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    private int frequency;

    /**
     * Both bounds are exclusive: 2412 returns true, while exactly 2400 or 2500, 5180, and the
     * default 0 all return false.
     */
    public boolean is24GHz() {
        return frequency > 2400 && frequency < 2500;
    }

    /**
     * Judges openness from auth, not from pwd: a null or empty auth, or any auth containing the
     * case-sensitive substring "OPEN", counts as needing no password, so "WPA2_PSK" gives false
     * even when pwd is empty.
     */
    public boolean isEmptyPassword() {
        return TextUtils.isEmpty(auth) || auth.contains("OPEN");
    }

    @Override
    public String toString() {
        return "ApWifiInfo{" +
                "ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", auth='" + auth + '\'' +
                ", channel=" + channel +
                ", rssi=" + rssi +
                ", pwd='" + pwd + '\'' +
                ", saveTime=" + saveTime +
                ", frequency='" + frequency + '\'' +
                '}';
    }

    /**
     * Orders by descending rssi so that sorting puts the strongest signal first, e.g. -40 before
     * -70; comparing with < and > instead of subtracting cannot overflow an int.
     */
    @Override
    public int compareTo(ApWifiInfo o) {
        if (this.rssi < o.rssi) {
            return 1;
        }
        if (this.rssi > o.rssi) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor below; a new field has
     * to be added to both at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ssid);
        dest.writeString(this.bssid);
        dest.writeString(this.auth);
        dest.writeInt(this.channel);
        dest.writeInt(this.rssi);
        dest.writeString(this.pwd);
        dest.writeLong(this.saveTime);
        dest.writeInt(this.frequency);
    }

    protected ApWifiInfo(Parcel in) {
        this.ssid = in.readString();
        this.bssid = in.readString();
        this.auth = in.readString();
        this.channel = in.readInt();
        this.rssi = in.readInt();
        this.pwd = in.readString();
        this.saveTime = in.readLong();
        this.frequency = in.readInt();
    }

    public static final Creator<ApWifiInfo> CREATOR = new Creator<ApWifiInfo>() {
        @Override
        public ApWifiInfo createFromParcel(Parcel source) {
            return new ApWifiInfo(source);
        }

        @Override
        public ApWifiInfo[] newArray(int size) {
            return new ApWifiInfo[size];
        }
    };
}
