/*
 * Hands out random decimal serial strings through one lazily created shared instance, and records
 * each one issued in a map so that later draws try to avoid it until removeSerial drops it. The
 * value stored with each serial is a time stamp that nothing shown here reads.
 */
package com.velrivik.lib.mqtt.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 序列号管理器
 */
public class MqttSerialManager {
    /**
     * 管理器
     */
    private static MqttSerialManager manager;
    /**
     * 超时时间(ms)
     */
    private final int time = 70000;
    /**
     * 失效数据
     */
    private Map<String, String> uselessSerials;

    private MqttSerialManager() {
        uselessSerials = new HashMap<>();
    }

    /**
     * 获得实例
     *
     * @return SerialManager
     */
    public static MqttSerialManager getInstance() {
        if (manager == null) {
            synchronized (MqttSerialManager.class) {
                if (manager == null) {
                    manager = new MqttSerialManager();
                }
            }
        }
        return manager;
    }

    /**
     * 初始化
     */
    public void init() {

    }

    /**
     * 获得序列号
     *
     * @return serial
     */
    public String getSerial() {
        String serial = "0";
        // It makes at most 30 draws. If every draw is already in the map, the last one is returned
        // anyway and its entry is overwritten.
        for (int i = 0; i < 30; i++) {
            // Math.random() is in [0,1), so the product plus 1 truncates to a value from 1 to
            // 2147483647 (0x7fffffff).
            serial = (long) (Math.random() * 0x7fffffff + 1) + "";
            if (!uselessSerials.containsKey(serial)) {
                break;
            }
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The stored stamp is the current time plus 5 × 70000 = 350000 ms, kept as a string.
        uselessSerials.put(serial, (System.currentTimeMillis() + ((long) time * 5)) + "");
        return serial;
    }

    /**
     * 移除序列号
     */
    public void removeSerial(String serial) {
        uselessSerials.remove(serial);
    }

    /**
     * 释放资源
     */
    public void release() {

    }
}
