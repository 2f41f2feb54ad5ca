/*
 * Drives the access-point step of network setup: it fetches setup info for a product key, scans
 * for nearby Wi-Fi networks whose SSID contains T-Smart_, and tries to join a chosen access point
 * at the start of a countdown. Results reach the UI only through three LiveData fields, which are
 * posted from callbacks, with null signalling failure. startConnectWifi and cancelCountdown share
 * mTimer, so release or cancelCountdown should be called when the screen goes away to stop further
 * connect attempts and the timeout post.
 */
package com.velrivik.setupnet.vm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.velrivik.base.HttpUICallback;
import com.velrivik.tsmart.cloud.entity.SetupNetEntity;
import com.velrivik.tsmart.interfaces.ScanWifiListCallback;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.interfaces.TSmartTcp;
import com.velrivik.tsmart.setupnet.R;
import com.velrivik.tsmart.tcp.entity.ApWifiInfo;
import com.velrivik.tsmart.tcp.entity.TBLocalDevice;
import com.velrivik.tsmart.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class NetSecondVM extends BaseNetViewModel {

    /**
     * The one active countdown; null when none is running, and reset to null by cancelCountdown.
     */
    private CountDownTimer mTimer;
    /**
     * Countdown length in seconds; it is multiplied by 1000 for the timer and also used as the
     * tick threshold in onTick.
     */
    private float timeOut = 30; //秒
    private MutableLiveData<List<String>> mScanWifiResult = new MutableLiveData<>();
    private MutableLiveData<Boolean> mTimeOutLiveData = new MutableLiveData<>();
    private MutableLiveData<SetupNetEntity> mSetupNetInfoResult = new MutableLiveData<>();

    public NetSecondVM() {
    }

    public MutableLiveData<Boolean> getTimeOutLiveData() {
        return mTimeOutLiveData;
    }

    public MutableLiveData<List<String>> getScanWifiResult() {
        return mScanWifiResult;
    }

    public void getSetupNetInfo(String productKey) {
        // A blank key makes no request: it shows a toast and posts null, so observers still
        // receive an answer.
        if (!TextUtils.isEmpty(productKey)) {
            showLoading(true);
            // The callback is handed mSetupNetInfoResult, which is how the server reply reaches
            // observers.
            TSmartApi.TSmartUser().setupNetInfo(productKey, 1,
                    new HttpUICallback<SetupNetEntity>(mSetupNetInfoResult) {
                    });
        } else {
            showToast(R.string.net_productid_empty);
            mSetupNetInfoResult.postValue(null);
        }
    }

    public void stopWifiScan() {
        TSmartTcp.getTSmartAP().stopScanWifi2();
    }

    public MutableLiveData<SetupNetEntity> getSetupNetInfoResult() {
        return mSetupNetInfoResult;
    }

    public void startScanWifiList(Activity activity, String ip, int port) {
        final TBLocalDevice device = new TBLocalDevice();
        device.setLocalIp(ip);
        device.setLocalPort(port);

        showLoading(true);
        onDialogCancel(activity);
        scanWifiList();
    }

    private void scanWifiList() {
        TSmartTcp.getTSmartAP().startScanWifiList2(new ScanWifiListCallback() {
            @Override
            public void scanWifiResult(List<ApWifiInfo> results) {
                // Walks the list from the end, so the kept SSIDs come out in reverse scan order,
                // and only names containing T-Smart_ survive.
                List<String> mDate = new ArrayList<>();
                if (results != null) {
                    for (int r = results.size() - 1; r >= 0; r--) {
                        String ssid = results.get(r).getSsid();
                        if (ssid.contains("T-Smart_")) {
                            mDate.add(ssid);
                        }
                    }
                }
                MyLogger.debugLog().d("results size:" + mDate.size());
                showLoading(false);
                // A null scan result still posts an empty list, while a failure posts null, so
                // observers can tell the two apart.
                mScanWifiResult.postValue(mDate);
            }

            @Override
            public void scanWifiFailed(int code, String msg) {
                showLoading(false);
                MyLogger.debugLog().d("code=" + code + "----msg=" + msg);
                mScanWifiResult.postValue(null);
            }
        });
    }

    public void startConnectWifi(final Context context, final String apName) {
        // Cancels first so that a second call does not leave two timers both connecting and both
        // posting the timeout.
        cancelCountdown();
        mTimer = (CountDownTimer) new CountDownTimer((int) timeOut * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates to whole seconds: with timeOut 30, a tick at 29999 ms
                // gives 29, which meets the 29 threshold and connects, while a tick at 28900 ms
                // gives 28 and does nothing, so connecting happens only in the first second.
                float count = millisUntilFinished / 1000;
                if (count >= (timeOut - 1)) {
                    connectWifi(context, apName, "", "OPEN", true);
                }
            }

            @Override
            public void onFinish() {
                // Posted whenever the countdown runs out, unless cancelCountdown stopped it before
                // then.
                mTimeOutLiveData.postValue(true);
            }
        }.start();
    }

    /**
     * Opens the system app-details settings screen for this app's own package.
     */
    public void starAppSetting(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivity(intent);
    }

    public void cancelCountdown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Stops the countdown so that no late timeout is posted.
     */
    public void release() {
        cancelCountdown();
    }

}
