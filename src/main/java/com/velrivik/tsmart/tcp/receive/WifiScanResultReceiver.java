/*
 * On a scan-results broadcast, turns the system's Wi-Fi scan list into ApWifiInfo entries and
 * gives them to the callback. Each entry gets an auth label from the capabilities string. Entries
 * with an empty SSID are dropped, and entries with the same SSID are merged so that the strongest
 * signal is kept. The list is then sorted by ApWifiInfo's natural ordering. If no callback has
 * been set, nothing is built.
 */
package com.velrivik.tsmart.tcp.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.velrivik.tsmart.interfaces.ScanWifiListCallback;
import com.velrivik.tsmart.tcp.entity.ApWifiInfo;
import com.velrivik.tsmart.utils.MyLogger;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

/**
 * 搜索到的WIFI列表广播
 *
 *
 */
public class WifiScanResultReceiver extends BroadcastReceiver {
    private ScanWifiListCallback mScanWifiListCallback;

    public void setScanWifiListCallback(ScanWifiListCallback scanWifiListCallback) {
        mScanWifiListCallback = scanWifiListCallback;
    }

    private static final int SECURITY_NONE = 0;
    private static final int SECURITY_WEP = 1;
    private static final int SECURITY_PSK = 2;
    private static final int SECURITY_EAP = 3;

    /**
     * WifiConfiguration转化加密格式
     *
     * @param config
     * @return
     */
    private int getSecurity(WifiConfiguration config) {
        BitSet allowedKeyManagement = config.allowedKeyManagement;
        if (allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager myWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Broadcasts with any other action are ignored, and a null result list skips the callback.
        if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            List<ScanResult> results = myWifiManager.getScanResults();
            if (results != null) {
                MyLogger.debugLog().d("results size: " + results.size());
                if (mScanWifiListCallback != null) {
                    List<ApWifiInfo> wifiInfos = new ArrayList<>();
                    for (ScanResult res : results) {
                        int j = -1;
                        ApWifiInfo wifiInfo = new ApWifiInfo();
                        wifiInfo.setBssid(res.BSSID);
                        wifiInfo.setSsid(res.SSID);
                        wifiInfo.setRssi(res.level);
                        // WPA is checked before WEP, so "[WPA2-PSK][ESS]" gives "WPA",
                        // "[WEP][ESS]" gives "WEP" and "[ESS]" gives "OPEN". An empty capabilities
                        // string is labelled "WPA".
                        if (!TextUtils.isEmpty(res.capabilities)) {
                            if (res.capabilities.contains("WPA") || res.capabilities.contains("wpa")) {
                                wifiInfo.setAuth("WPA");
                            } else {
                                if (res.capabilities.contains("WEP") || res.capabilities.contains("wep")) {
                                    wifiInfo.setAuth("WEP");
                                } else {
                                    wifiInfo.setAuth("OPEN");
                                }
                            }
                        } else {
                            wifiInfo.setAuth("WPA");
                        }

                        wifiInfo.setFrequency(res.frequency);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            wifiInfo.setChannel(res.channelWidth);
                        }
                        // The entry is replaced at the same index, keeping its first position. For
                        // example, SSID "A" at -70 followed by "A" at -50 keeps the -50 entry; a
                        // later "A" at -80 is dropped.
                        if (!TextUtils.isEmpty(wifiInfo.getSsid())) {
                            //同名SSID只保留信号最强的一条
                            if ((j = getItemPosition(wifiInfos, res)) != -1) {
                                if (wifiInfos.get(j).getRssi() < res.level) {
                                    wifiInfos.remove(j);
                                    wifiInfos.add(j, wifiInfo);
                                }
                            } else {
                                wifiInfos.add(wifiInfo);
                            }
                        }

                    }
                    // Sorting follows ApWifiInfo's compareTo and happens after merging, so the
                    // index-based replacement above works on the order in which results were
                    // found.
                    Collections.sort(wifiInfos);
                    mScanWifiListCallback.scanWifiResult(wifiInfos);
                }
            }
        }
    }

    /**
     * Returns the first entry whose SSID equals the scan result's SSID, or -1. Because the list
     * holds no duplicate SSIDs, there is at most one match.
     */
    private int getItemPosition(List<ApWifiInfo> infos, ScanResult info) {
        for (int i = 0; i < infos.size(); i++) {
            if (info.SSID.equals(infos.get(i).getSsid())) {
                return i;
            }
        }
        return -1;
    }
}
