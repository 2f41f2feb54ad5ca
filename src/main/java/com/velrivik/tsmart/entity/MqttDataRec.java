/*
 * Incoming data-point report from one device mac. Attributes are looked up by name in a map, not
 * by list position.
 */
package com.velrivik.tsmart.entity;

import com.velrivik.lib.itv.TBAttribute;

import java.util.Map;

/**
 * 设备上报的数据点，key 为数据点的抽象名
 */
public class MqttDataRec {

    public String mac;
    public Map<String, TBAttribute> command;

    @Override
    public String toString() {
        return "MqttDataRec{mac='" + mac + "', command=" + command + "}";
    }
}
