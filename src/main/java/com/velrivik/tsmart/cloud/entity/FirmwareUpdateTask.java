/*
 * Identifies one firmware upgrade task by id, with its remark text. FirmwareUpdateVersion pairs it
 * with a package and a status.
 */
package com.velrivik.tsmart.cloud.entity;


/**
 * 固件升级任务
 */
public class FirmwareUpdateTask {

    private String id;
    /** 升级说明 */
    private String remark;

    public FirmwareUpdateTask() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
