/*
 * Bundles the result of a firmware version check: the task, the package and an update status code.
 * Each stays null until it is set.
 */
package com.velrivik.tsmart.cloud.entity;


/**
 * 固件版本检查结果
 */
public class FirmwareUpdateVersion {

    private FirmwareUpdateTask firmwareUpdateTask;
    private FirmwareUpdatePackage firmwareUpdatePackage;
    /** 0、-2：升级中 */
    private Integer updateStatus;

    public FirmwareUpdateVersion() {
    }

    public FirmwareUpdateTask getFirmwareUpdateTask() {
        return firmwareUpdateTask;
    }

    public void setFirmwareUpdateTask(FirmwareUpdateTask firmwareUpdateTask) {
        this.firmwareUpdateTask = firmwareUpdateTask;
    }

    public FirmwareUpdatePackage getFirmwareUpdatePackage() {
        return firmwareUpdatePackage;
    }

    public void setFirmwareUpdatePackage(FirmwareUpdatePackage firmwareUpdatePackage) {
        this.firmwareUpdatePackage = firmwareUpdatePackage;
    }

    /**
     * The status is a boxed Integer, so a missing status is null and unboxing it into an int
     * throws NullPointerException. Check for null or compare with equals.
     */
    public Integer getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(Integer updateStatus) {
        this.updateStatus = updateStatus;
    }

}
