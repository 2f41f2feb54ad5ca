/*
 * Drives a device through network setup. startConnectDevice runs a 60-second countdown that posts
 * progress and, near its start, opens a TCP link to the address from NetWorkUtil.getHostIP on port
 * 10086, retrying every 500 ms until the device reports a connected status with a uid or the
 * retries run out. The caller then uses startSetupNet to send the Wi-Fi details and bindDevice to
 * attach the device to a family and room. bindDevice retries on transient errors every 5 seconds
 * until the countdown ends or release is called. mDevice, the family and location fields, and
 * isTimeOut are shared across these steps, so setup and binding need a device stored by a
 * successful connect.
 */
package com.velrivik.setupnet.vm;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.velrivik.base.utils.DialogUtil;
import com.velrivik.base.utils.NetWorkUtil;
import com.velrivik.base.utils.SPHelper;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.tsmart.interfaces.CommandCallback;
import com.velrivik.tsmart.interfaces.DeviceLocalConnectCallback;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.ICommandReceive;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;
import com.velrivik.tsmart.interfaces.TSmartTcp;
import com.velrivik.tsmart.tcp.entity.ApWifiInfo;
import com.velrivik.tsmart.tcp.entity.TBLocalDevice;
import com.velrivik.tsmart.utils.MyLogger;

public class NetConnectingVM extends BaseNetViewModel {

    private MutableLiveData<Boolean> mConnectTimeOutLiveData = new MutableLiveData<>();
    private MutableLiveData<Float> mConnectProgress = new MutableLiveData<>();
    private MutableLiveData<TBLocalDevice> mConnectState = new MutableLiveData<>();

    private Context mContext;
    private CountDownTimer mTimer;
    /**
     * Countdown length in seconds; both the timer duration and the progress percentage come from
     * it.
     */
    private float timeOut = 60;
    /**
     * Set when the countdown finishes or on release, and checked by the delayed bind retries so
     * they stop.
     */
    private boolean isTimeOut = false;
    private TBLocalDevice mDevice;
    private String mFamilyId;
    private MutableLiveData<JsonObject> mBindDeviceResult = new MutableLiveData<>();
    private MutableLiveData<String> mBindDeviceErrorResult = new MutableLiveData<>();
    private MutableLiveData<Boolean> mSetupNetState = new MutableLiveData<>();
    private String mRoomId = "";
    private Double mLatitude = null,//家庭纬度
            mLongitude = null;//家庭经度
    private int retryTimes = 20;

    public NetConnectingVM() {
    }

    public TBLocalDevice getDevice() {
        return mDevice;
    }

    public MutableLiveData<Boolean> getConnectTimeOutLiveData() {
        return mConnectTimeOutLiveData;
    }

    public MutableLiveData<Float> getConnectProgress() {
        return mConnectProgress;
    }

    public MutableLiveData<TBLocalDevice> getConnectState() {
        return mConnectState;
    }

    public MutableLiveData<Boolean> getSetupNetState() {
        return mSetupNetState;
    }

    public MutableLiveData<JsonObject> getBindDeviceResult() {
        return mBindDeviceResult;
    }

    public MutableLiveData<String> getBindDeviceErrorResult() {
        return mBindDeviceErrorResult;
    }

    public void startConnectDevice(Context ctx) {
        mContext = ctx;
        // Stops any earlier countdown so only one timer posts progress at a time.
        cancelCountdown();
        mTimer = (CountDownTimer) new CountDownTimer((int) timeOut * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division of the remaining milliseconds gives whole seconds, e.g. 45500
                // ms gives 45.
                final float count = millisUntilFinished / 1000;
                // With timeOut 60, only counts of 59 or more pass, so the connection starts from
                // the opening tick rather than every second; later attempts come from
                // retryConnectDevice.
                if (count >= (timeOut - 1)) {
                    String hostIP = NetWorkUtil.getHostIP(mContext);
                    connectDevice(hostIP, 10086);
                }
                // Progress is the elapsed share in percent, e.g. 30 seconds left gives (60 - 30) /
                // 60 * 100 = 50.
                int progress = (int) Math.round((timeOut - count) / timeOut * 100);
                progress = Math.round(progress);
                MyLogger.debugLog().d("progress:" + progress);
                mConnectProgress.postValue((float) progress);
            }

            @Override
            public void onFinish() {
                // Sets the full 100 when time is up and flags the timeout, so pending bind retries
                // return without calling the server.
                mConnectProgress.postValue(100f);
                isTimeOut = true;
                mConnectTimeOutLiveData.postValue(true);
            }
        }.start();
    }

    public void connectDevice(final String ip, final int port) {

        MyLogger.debugLog().d("connectDevice:(ip:" + ip + " port:" + port + ")" + retryTimes);

        TSmartTcp.getTSmartAP().connectLocalDevice(ip, port, new DeviceLocalConnectCallback() {
            @Override
            public void onStatusChanged(TBLocalDevice device) {
                mDevice = device;
                // Only a non-null, connected device with a non-empty uid counts as success; any
                // other status, including null, triggers a retry. mDevice is stored either way.
                if (device != null && device.isConnect() && !TextUtils.isEmpty(device.getUid())) {
                    mConnectState.postValue(device);
                } else {
                    retryConnectDevice(ip, port);
                }
            }
        });
    }

    private void retryConnectDevice(final String ip, final int port) {
        // The check comes before the decrement, so starting from 20 it allows 21 delayed retries
        // before null is posted to signal failure.
        if (retryTimes >= 0) {
            retryTimes--;
            // The Handler binds to the Looper of the thread running this callback.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectDevice(ip, port);
                }
            }, 500);
        } else {
            mConnectState.postValue(null);
        }
    }

    public void startSetupNet(String ip, int port, ApWifiInfo mApWifiInfo) {
        // Sends the Wi-Fi details to the device stored by connectDevice. An ack result of 0 posts
        // true, any other posts false, and the loading dialog is hidden either way.
        TSmartTcp.getTSmartAP().startSetupNet(mDevice, mApWifiInfo, new CommandCallback() {
            @Override
            public void onProgressMessage(ICommandReceive ack) {
                showLoading(false);
                final int result = ack.getResult();
                if (result == 0) {
                    mSetupNetState.postValue(true);
                } else {
                    mSetupNetState.postValue(false);
                }
            }
        });
    }

    public void bindDevice(String familyId, String roomId, Double latitude, Double longitude) {
        this.mFamilyId = familyId;
        this.mRoomId = roomId;
        this.mLongitude = longitude;
        this.mLatitude = latitude;
        // Outside host type 3, the saved simulation coordinates replace the given ones when both
        // parse to non-zero values. With the default "0.0" the caller's values stay, and a
        // non-numeric saved string throws NumberFormatException.
        if (TSmartEnvironment.getHostType() != 3) {
            final String devLongitude = SPHelper.getString("SIMULATION_LONGITUDE", "0.0");
            final String devLatitude = SPHelper.getString("SIMULATION_LATITUDE", "0.0");
            double lon = Double.parseDouble(devLongitude);
            double lat = Double.parseDouble(devLatitude);
            if (lon != 0 && lat != 0) {
                mLongitude = lon;
                mLatitude = lat;
            }
        }

        TSmartApi.TSmartDevice().familyDeviceBind(familyId,
                roomId,
                mDevice.getUid(),
                mLongitude,
                mLatitude, 1,
                new HttpFormatCallback<JsonObject>() {
                    @Override
                    public void onSuccess(IHttpBaseTask httpBaseTask, JsonObject results) {
                        // Records the uid and stops the countdown, so it cannot later report a
                        // timeout.
                        saveDeviceUid(mDevice.getUid());
                        cancelCountdown();
                        mBindDeviceResult.postValue(results);
                    }

                    @Override
                    public void onFailure(IHttpBaseTask action, int code, String message) {
                        // 200203 posts the server message as an error, and 200215 is treated as
                        // success with an empty object. The offline, network, timeout and
                        // request-failure codes schedule a retry, and any other code posts null;
                        // only the ending cases dismiss the loading dialog.
                        switch (code) {
                            case 200203:
                                mBindDeviceErrorResult.postValue(message);
                                DialogUtil.dismissLoading();
                                break;
                            case 200215:
                                mBindDeviceResult.postValue(new JsonObject());
                                DialogUtil.dismissLoading();
                                break;
                            case 200221:
                                MyLogger.debugLog().d("bindDevice ====== device not online");
                                retryBindDevice();
                                break;
                            case 259:
                                //断网
                                MyLogger.debugLog().d("bindDevice ====== net exception");
                                retryBindDevice();
                                break;
                            case 260:
                                //超时
                                MyLogger.debugLog().d("bindDevice ====== timeout");
                                retryBindDevice();
                                break;
                            case -2:
                            case 404:
                            case 405:
                                //请求失败
                                MyLogger.debugLog().d("bindDevice ====== request fail/" + code);
                                retryBindDevice();
                                break;
                            default:
                                mBindDeviceResult.postValue(null);
                                DialogUtil.dismissLoading();
                                break;
                        }
                    }
                });
    }

    /**
     * Waits 5 seconds, then calls bindDevice again with the saved family, room and coordinates,
     * unless the countdown has ended or release was called. An empty family id also stops the
     * retries.
     */
    private void retryBindDevice() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (isTimeOut) {
                    return;
                }
                if (!TextUtils.isEmpty(mFamilyId)) {
                    // Coordinates go back as latitude then longitude, matching the parameter order
                    // of bindDevice.
                    bindDevice(mFamilyId, mRoomId, mLatitude, mLongitude);
                }
            }
        }, 5000);
    }

    public void cancelCountdown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Stops the timer and marks the flow timed out without posting to mConnectTimeOutLiveData, so
     * observers get no timeout event.
     */
    public void release() {
        cancelCountdown();
        isTimeOut = true;
    }

    /**
     * Keeps bound uids as one comma-separated string, e.g. stored "a" plus "b" becomes "a,b",
     * while an empty store holds just the new uid.
     */
    public void saveDeviceUid(String uid) {
        String deviceUid = SPHelper.getDeviceUid();
        if (!TextUtils.isEmpty(deviceUid)) {
            StringBuffer stringBuffer = new StringBuffer(deviceUid);
            stringBuffer.append(",").append(uid);
            SPHelper.setDeviceUid(stringBuffer.toString());
        } else {
            SPHelper.setDeviceUid(uid);
        }
    }
}
