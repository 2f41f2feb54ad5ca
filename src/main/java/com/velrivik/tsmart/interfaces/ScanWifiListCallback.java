/*
 * Reports either a list of ApWifiInfo results or a failure with an integer error code and a
 * message.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.tcp.entity.ApWifiInfo;

import java.util.List;

public interface ScanWifiListCallback {
    void scanWifiResult(List<ApWifiInfo> wifiList);
    void scanWifiFailed(int errCode ,String msg);

}
