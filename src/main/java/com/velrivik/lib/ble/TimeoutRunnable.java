/*
 * Runnable whose run method takes a copy of the manager's current send list.
 */
package com.velrivik.lib.ble;

import java.util.ArrayList;

/**
 * 复制当前待发送列表
 */
public class TimeoutRunnable implements Runnable {
    @Override
    public void run() {
        new ArrayList<>(BleManager.instance().getSendList());
    }
}
