/*
 * Outgoing data-point payload for one device mac. It carries a command number and an ordered
 * attribute list in public fields.
 */
package com.velrivik.tsmart.entity;

import com.velrivik.lib.itv.TBAttribute;

import java.util.List;

/**
 * 下发给设备的数据点
 */
public class MqttData {

    /** 设备（子设备）mac */
    public String mac;
    /** 指令，默认 99 */
    public int cmd;
    public List<TBAttribute> command;

    @Override
    public String toString() {
        return "MqttData{mac='" + mac + "', cmd=" + cmd + ", command=" + command + "}";
    }
}
