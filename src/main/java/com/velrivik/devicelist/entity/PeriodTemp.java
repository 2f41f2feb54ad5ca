/*
 * Holds one timed temperature entry (an id, a name, a time and a temperature) and passes it
 * between components as a Parcelable. equals compares entries by id, time and temperature only.
 */
package com.velrivik.devicelist.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName PeriodTemp
 * @Description 日定时温度
 **/
public class PeriodTemp implements Parcelable {
    private String id;

    /**
     * 定时名称
     */
    private String pmName = "";
    /**
     * 日程时间
     */
    private int time = -1;
    /**
     * 日定时温度
     */
    private int temperature = -1;

    /**
     * Keeps the field defaults: id null, pmName "", and -1 for both time and temperature.
     */
    public PeriodTemp() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPmName() {
        return pmName;
    }

    public void setPmName(String pmName) {
        this.pmName = pmName;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor: id, name, time, temperature.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.pmName);
        dest.writeInt(this.time);
        dest.writeInt(this.temperature);
    }

    protected PeriodTemp(Parcel in) {
        this.id = in.readString();
        this.pmName = in.readString();
        this.time = in.readInt();
        this.temperature = in.readInt();
    }

    public static final Creator<PeriodTemp> CREATOR = new Creator<PeriodTemp>() {
        @Override
        public PeriodTemp createFromParcel(Parcel source) {
            return new PeriodTemp(source);
        }

        @Override
        public PeriodTemp[] newArray(int size) {
            return new PeriodTemp[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        // The argument must be a PeriodTemp, since it is cast directly. This entry's id must be
        // non-null, because equals is called on it.
        PeriodTemp periodTemp = (PeriodTemp) obj;
        // pmName is not compared, e.g. two entries with id "a", time 480 and temperature 22 are
        // equal even with different names.
        return (this.getId().equals(periodTemp.getId())
                && this.getTime() == periodTemp.getTime()
                && this.getTemperature() == periodTemp.getTemperature());
    }
}
