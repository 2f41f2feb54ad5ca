/*
 * Mutable holder for the fields parsed from one Bluetooth advertisement, filled through setters
 * after the implicit no-argument constructor. Nothing here parses or checks the values.
 */
package com.velrivik.tsmart.entity;

import com.velrivik.lib.ble.entity.ParsedUuid;

/**
 * 蓝牙广播解析出的设备信息
 */
public class BleEntity {

    /**
     * Parsed UUID data from the advertisement, kept as the library's ParsedUuid object.
     */
    private ParsedUuid parsedUuid;
    /** 广播头，"TB" 为本平台设备 */
    private String head;
    private String mac;
    /**
     * Version is held as an int here, whereas UploadVersionEntity carries a version as a String.
     */
    private int version;
    private int type;
    /** 产品型号 */
    private String productCode;
    /** 是否已绑定 */
    private boolean bind;
    /** 是否允许 OTA */
    private boolean ota;

    public ParsedUuid getParsedUuid() {
        return parsedUuid;
    }

    public void setParsedUuid(ParsedUuid parsedUuid) {
        this.parsedUuid = parsedUuid;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    /**
     * Defaults to false on a fresh instance, so an unset flag reads as not bound.
     */
    public boolean getBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    /**
     * Also false until set, so OTA reads as not allowed by default.
     */
    public boolean getOta() {
        return ota;
    }

    public void setOta(boolean ota) {
        this.ota = ota;
    }
}
