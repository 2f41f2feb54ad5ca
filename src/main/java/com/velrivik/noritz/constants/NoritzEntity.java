/*
 * Holds one water heater's reported state and settings as plain fields with getters and setters.
 * No setter validates or converts its value. No serialVersionUID is declared, so Java derives one
 * from the class structure. Adding, removing or renaming a field therefore changes that ID and
 * stops older serialized copies from being read back.
 */
package com.velrivik.noritz.constants;

import java.io.Serializable;

/**
 * Noritz产品数据实体类
 */
public class NoritzEntity implements Serializable {

    private int heatWaterTargetTemp;//生活热水设置温度
    private int bathWaterTargetTemp;//洗澡热水设置温度
    private int heatSystemMode;//制热水模式
    private int errorCode;//机器异常代码
    private int panelStatus;//前面版开关
    private int preHeating;//预热功能
    private int fireStatus;//火焰状态
    private int outTimeSetting;//外出设置
    private int outModeFlag;//外出模式开关
    private int timingModeSetting;//定时模式开关
    private String timingTimeSetting;//定时时间设置
    private int waterPressure;//水压
    private boolean isOnline;//是否在线

    /**
     * These two are the only fields with non-zero defaults, giving a range of 35 to 48. Every
     * other int starts at 0.
     */
    private int minLifeTemp = 35;
    private int maxLifeTemp = 48;
    /**
     * Unlike the living-water range above, these bounds have no default and start at 0 until set.
     */
    private int minHeatingTemp;//暖房温度设置
    private int maxHeatingTemp;//暖房温度设置

    private int hotLock;//热水锁定
    private int waterConsumption;//低水量自动停机
    private int powerSave;//省电设置/节能模式
    private int maintainTime;//维护工作时间
    private int waterPressureReport;//水压主动上报
    private int outdoorTempFix;//室外温度
    /**
     * The field name starts with a capital letter. Its accessors are getRunModeFlg and
     * setRunModeFlg, and any reflection-based mapping sees the field name as written.
     */
    private int RunModeFlg;//热泵运行模式

    public int getWaterPressureReport() {
        return waterPressureReport;
    }

    public void setWaterPressureReport(int waterPressureReport) {
        this.waterPressureReport = waterPressureReport;
    }

    public int getMaintainTime() {
        return maintainTime;
    }

    public void setMaintainTime(int maintainTime) {
        this.maintainTime = maintainTime;
    }

    public int getPowerSave() {
        return powerSave;
    }

    public void setPowerSave(int powerSave) {
        this.powerSave = powerSave;
    }

    public int getWaterConsumption() {
        return waterConsumption;
    }

    public void setWaterConsumption(int waterConsumption) {
        this.waterConsumption = waterConsumption;
    }

    public int getHotLock() {
        return hotLock;
    }

    public void setHotLock(int hotLock) {
        this.hotLock = hotLock;
    }

    public int getMaxHeatingTemp() {
        return maxHeatingTemp;
    }

    public void setMaxHeatingTemp(int maxHeatingTemp) {
        this.maxHeatingTemp = maxHeatingTemp;
    }

    public int getMinHeatingTemp() {
        return minHeatingTemp;
    }

    public void setMinHeatingTemp(int minHeatingTemp) {
        this.minHeatingTemp = minHeatingTemp;
    }

    public int getMaxLifeTemp() {
        return maxLifeTemp;
    }

    /**
     * Replaces the default of 48. Nothing checks the new value against minLifeTemp, so min greater
     * than max can be stored.
     */
    public void setMaxLifeTemp(int maxLifeTemp) {
        this.maxLifeTemp = maxLifeTemp;
    }

    public int getMinLifeTemp() {
        return minLifeTemp;
    }

    /**
     * Replaces the default of 35, with the same lack of any check against maxLifeTemp.
     */
    public void setMinLifeTemp(int minLifeTemp) {
        this.minLifeTemp = minLifeTemp;
    }

    public int getOutdoorTempFix() {
        return outdoorTempFix;
    }

    public void setOutdoorTempFix(int outdoorTempFix) {
        this.outdoorTempFix = outdoorTempFix;
    }

    public int getRunModeFlg() {
        return RunModeFlg;
    }

    public void setRunModeFlg(int runModeFlg) {
        RunModeFlg = runModeFlg;
    }

    public int getWaterPressure() {
        return waterPressure;
    }

    /**
     * Stores the raw integer as given, with no scaling or unit conversion.
     */
    public void setWaterPressure(int waterPressure) {
        this.waterPressure = waterPressure;
    }

    public int getHeatWaterTargetTemp() {
        return heatWaterTargetTemp;
    }

    public void setHeatWaterTargetTemp(int heatWaterTargetTemp) {
        this.heatWaterTargetTemp = heatWaterTargetTemp;
    }

    public int getBathWaterTargetTemp() {
        return bathWaterTargetTemp;
    }

    public void setBathWaterTargetTemp(int bathWaterTargetTemp) {
        this.bathWaterTargetTemp = bathWaterTargetTemp;
    }

    public int getHeatSystemMode() {
        return heatSystemMode;
    }

    public void setHeatSystemMode(int heatSystemMode) {
        this.heatSystemMode = heatSystemMode;
    }

    /**
     * Returns 0 when nothing has been set, the same as every other int field here.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getPanelStatus() {
        return panelStatus;
    }

    public void setPanelStatus(int panelStatus) {
        this.panelStatus = panelStatus;
    }

    public int getPreHeating() {
        return preHeating;
    }

    public void setPreHeating(int preHeating) {
        this.preHeating = preHeating;
    }

    public int getFireStatus() {
        return fireStatus;
    }

    public void setFireStatus(int fireStatus) {
        this.fireStatus = fireStatus;
    }

    public int getOutTimeSetting() {
        return outTimeSetting;
    }

    public void setOutTimeSetting(int outTimeSetting) {
        this.outTimeSetting = outTimeSetting;
    }

    public int getOutModeFlag() {
        return outModeFlag;
    }

    public void setOutModeFlag(int outModeFlag) {
        this.outModeFlag = outModeFlag;
    }

    public int getTimingModeSetting() {
        return timingModeSetting;
    }

    public void setTimingModeSetting(int timingModeSetting) {
        this.timingModeSetting = timingModeSetting;
    }

    public String getTimingTimeSetting() {
        return timingTimeSetting;
    }

    /**
     * This is the only String field. It is null until set and is stored verbatim, with no parsing
     * of its format.
     */
    public void setTimingTimeSetting(String timingTimeSetting) {
        this.timingTimeSetting = timingTimeSetting;
    }

    /**
     * Because the getter uses the "is" prefix, bean-style tools see this property as "online" and
     * not "isOnline".
     */
    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }
}
