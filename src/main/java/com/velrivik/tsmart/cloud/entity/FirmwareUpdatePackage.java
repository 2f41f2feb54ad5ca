/*
 * Describes one firmware package as plain mutable data: an id, the name field holding the version,
 * a url and a remark. It has no checks. FirmwareUpdateVersion holds one of these next to the
 * upgrade task.
 */
package com.velrivik.tsmart.cloud.entity;


/**
 * 固件升级包
 */
public class FirmwareUpdatePackage {

    private String id;
    /** 版本号 */
    private String name;
    private String url;
    private String remark;

    public FirmwareUpdatePackage() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
