/*
 * Serializable holder of one refrigerator's state: working mode, target and actual temperatures
 * for two compartments, child lock, an error bitmask, a load status and a string field named CX.
 * Every field is a plain getter and setter pair with no checks or derived values, so whatever a
 * caller stores is returned unchanged.
 */
package com.velrivik.refrigeratorlib.bean;

import java.io.Serializable;

public class RefrigeratorEntity implements Serializable {

    /**
     * 0:误差大一点
     * 1:误差小一点
     */
    private int workingMode;

    /**
     * 冷藏设定温度
     */
    private int fridgeTargetTemperature;

    /**
     * 冷冻设定温度
     */
    private int freezerTargetTemperature;

    /**
     * 冷藏实际温度
     */
    private int fridgeTemperature;

    /**
     * 冷冻实际温度
     */
    private int freezerTemperature;

    /**
     * 童锁 0，不锁，1，锁上
     */
    private int childLock;
    /**
     * 故障bit0-fridge故障bit1-freezer
     */
    private int error;

    /**
     * Has no documented encoding; like the other ints it defaults to 0 until set.
     */
    private int loadStatus;

    /**
     * The only non-int field, so it stays null, not 0, until setCX is called.
     */
    private String CX;


    public int getWorkingMode() {
        return workingMode;
    }

    public void setWorkingMode(int workingMode) {
        this.workingMode = workingMode;
    }

    public int getFridgeTargetTemperature() {
        return fridgeTargetTemperature;
    }

    /**
     * Stores the value as given, with no range check, so negative or out-of-range values are
     * accepted; the same holds for every setter here.
     */
    public void setFridgeTargetTemperature(int fridgeTargetTemperature) {
        this.fridgeTargetTemperature = fridgeTargetTemperature;
    }

    public int getFreezerTargetTemperature() {
        return freezerTargetTemperature;
    }

    public void setFreezerTargetTemperature(int freezerTargetTemperature) {
        this.freezerTargetTemperature = freezerTargetTemperature;
    }

    public int getFridgeTemperature() {
        return fridgeTemperature;
    }

    public void setFridgeTemperature(int fridgeTemperature) {
        this.fridgeTemperature = fridgeTemperature;
    }

    public int getFreezerTemperature() {
        return freezerTemperature;
    }

    public void setFreezerTemperature(int freezerTemperature) {
        this.freezerTemperature = freezerTemperature;
    }

    public int getChildLock() {
        return childLock;
    }

    public void setChildLock(int childLock) {
        this.childLock = childLock;
    }

    /**
     * Returns the raw bitmask, so a caller tests each bit itself: error & 1 checks the first bit
     * and error & 2 the second, and a value of 3 has both set.
     */
    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatus(int loadStatus) {
        this.loadStatus = loadStatus;
    }

    public String getCX() {
        return CX;
    }

    public void setCX(String CX) {
        this.CX = CX;
    }
}
