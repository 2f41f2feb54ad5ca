/*
 * Scans for Wi-Fi networks through the TSmart AP interface and publishes only those whose SSID
 * passes CommonUtil.checkSsid and that are on 2.4 GHz. Scanning is stopped as soon as a result
 * arrives.
 */
package com.velrivik.setupnet.vm;

import androidx.lifecycle.MutableLiveData;

import com.velrivik.base.BaseViewModel;
import com.velrivik.setupnet.utils.CommonUtil;
import com.velrivik.tsmart.interfaces.ScanWifiListCallback;
import com.velrivik.tsmart.interfaces.TSmartTcp;
import com.velrivik.tsmart.tcp.entity.ApWifiInfo;
import com.velrivik.tsmart.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class ScanWifiVM extends BaseViewModel {

    private MutableLiveData<List<ApWifiInfo>> mScanWifiResult = new MutableLiveData<>();
    public ScanWifiVM() {
    }

    public MutableLiveData<List<ApWifiInfo>> getScanWifiResult() {
        return mScanWifiResult;
    }

    public void startScanWifiList() {
        showLoading(true);
        TSmartTcp.getTSmartAP().startScanWifiList2(new ScanWifiListCallback() {
            @Override
            public void scanWifiResult(List<ApWifiInfo> results) {
                showLoading(false);
                // Scanning stops on the first delivered result.
                stopScanWifi();
                if (results != null) {
                    // Removing from the end keeps the remaining indices valid, and the list passed
                    // in is filtered in place and then posted.
                    for (int r = results.size() - 1; r >= 0; r--) {
                        if (!CommonUtil.checkSsid(results.get(r).getSsid()) || !results.get(r).is24GHz()) {
                            results.remove(r);
                        }
                    }
                } else {
                    // Null becomes an empty list so that observers get a non-null value.
                    results = new ArrayList<>();
                }

                mScanWifiResult.postValue(results);
            }

            @Override
            public void scanWifiFailed(int code, String msg) {
                // A failure only hides loading and logs, and nothing is posted to mScanWifiResult.
                showLoading(false);
                MyLogger.debugLog().d("code=" + code + "----msg=" + msg);
            }
        });
    }


    public void stopScanWifi() {
        TSmartTcp.getTSmartAP().stopScanWifi2();
    }

}
