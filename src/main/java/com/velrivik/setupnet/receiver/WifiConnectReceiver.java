/*
 * Decides from Wi-Fi broadcasts whether the device has joined the network named through setSsid,
 * and tells a ConnectedListener on success or on an authentication error. A CONNECTED
 * network-state broadcast is checked first against the system's current connection, then against
 * the WifiInfo carried in the broadcast. Each check resolves the name through the configured
 * network list and also needs a nonzero IP. isConnected stops repeat onConnected calls and is
 * cleared by setSsid, by any non-matching or non-connected state, and by a password error.
 */
package com.velrivik.setupnet.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.velrivik.tsmart.utils.MyLogger;

/**
 * 校验WiFi是否连接成功的Receiver
 */
public class WifiConnectReceiver extends BroadcastReceiver {

    /**
     * 要检查的WiFi的名称
     */
    private String ssid = "";

    private ConnectedListener mConnectedListener;

    //是否连接成功
    private boolean isConnected = false;

    //是否全名
    private boolean isFullName = true;

    /**
     * Only the first non-null listener is kept; later calls are ignored, so a listener cannot be
     * replaced.
     */
    public void setConnectedListener(ConnectedListener connectedListener) {
        if (mConnectedListener == null) {
            mConnectedListener = connectedListener;
        }
    }

    /**
     * A null ssid is ignored and leaves both the match mode and isConnected unchanged; otherwise
     * isConnected is reset so the next match notifies again.
     */
    public void setSsid(String ssid, boolean isFullName) {
        if (ssid != null) {
            this.ssid = ssid;
            this.isFullName = isFullName;
            MyLogger.debugLog().d("ssid:" + ssid);
            isConnected = false;
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Any state other than CONNECTED, such as CONNECTING, clears isConnected so a later
            // connection is reported again.
            if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                WifiInfo wifiInfo = intent.getExtras().getParcelable(WifiManager.EXTRA_WIFI_INFO);
                // As a third way to succeed, the broadcast is also accepted when it carries no
                // WifiInfo and fine location permission is not granted, without any name check.
                if (wifiConnected(context)
                        || wifiConnected2(context, wifiInfo)
                        || (wifiInfo == null && !isLocationPermission(context))) {
                    // If no listener is set, isConnected stays false, so the listener is notified
                    // only once per connection.
                    if (mConnectedListener != null && !isConnected) {
                        isConnected = true;
                        mConnectedListener.onConnected();
                        MyLogger.debugLog().d("onReceive:NETWORK_STATE_CHANGED_ACTION--CONNECTED---isConnected1:" + isConnected);
                    } else {
                        MyLogger.debugLog().d("onReceive:NETWORK_STATE_CHANGED_ACTION--CONNECTED---isConnected2:" + isConnected);
                    }
                } else {
                    MyLogger.debugLog().d("onReceive:NETWORK_STATE_CHANGED_ACTION--CONNECTED---isConnected2:" + isConnected);
                    isConnected = false;
                }
            } else {
                MyLogger.debugLog().d("onReceive:NETWORK_STATE_CHANGED_ACTION--CONNECTED---isConnected3:" + isConnected);
                isConnected = false;
            }
        } else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            // Defaults to -1 when the extra is absent, which never equals ERROR_AUTHENTICATING.
            int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
            if (error == WifiManager.ERROR_AUTHENTICATING) {
                if (mConnectedListener != null) {
                    MyLogger.debugLog().d("onReceive:SUPPLICANT_STATE_CHANGED_ACTION--ERROR_AUTHENTICATING---isConnected4:" + isConnected);
                    mConnectedListener.onPasswordError();
                    isConnected = false;
                }

            }
        }
    }

    public boolean wifiConnected2(Context context, WifiInfo wifiInfo) {
        if (wifiInfo == null) return false;
        WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getSSID returns the name in double quotes, for example "\"Home\"", so the quotes are
        // stripped to leave Home.
        String k = wifiInfo.getSSID().replaceAll("\"", "");
        int networkId = wifiInfo.getNetworkId();
        // A configured network with the same networkId overrides the name, and the last match
        // wins; getConfiguredNetworks must return a list, or the loop throws.
        for (WifiConfiguration i : mWifiManager.getConfiguredNetworks()) {
            if (i.networkId == networkId) {
                k = i.SSID.replaceAll("\"", "");
            }
        }
        MyLogger.debugLog().d("onReceive:WifiConnectReceiver连接到网络 " + k + "ip-->" + wifiInfo.getIpAddress());
        // An IP of 0 means no address has been assigned yet, so the match is rejected.
        return checkWifiName(k) && wifiInfo.getIpAddress() != 0;
    }

    public boolean wifiConnected(Context context) {
        WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Reads the system's current connection rather than the broadcast's extra, which is why
        // this check runs first.
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        String k = wifiInfo.getSSID().replaceAll("\"", "");
        int networkId = wifiInfo.getNetworkId();
        for (WifiConfiguration i : mWifiManager.getConfiguredNetworks()) {
            if (i.networkId == networkId) {
                k = i.SSID.replaceAll("\"", "");
            }
        }
        MyLogger.debugLog().d("onReceive:WifiConnectReceiver连接到网络 " + k + "ip-->" + wifiInfo.getIpAddress());
        return checkWifiName(k) && wifiInfo.getIpAddress() != 0;
    }

    private boolean isLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With target "Dev_", exact mode needs ssid1 to equal "Dev_", while partial mode accepts
     * "Dev_1234" because it contains the target.
     */
    private boolean checkWifiName(String ssid1) {
        if (isFullName) {
            return !TextUtils.isEmpty(ssid1) && ssid1.equals(ssid);
        } else {
            return !TextUtils.isEmpty(ssid1) && ssid1.contains(ssid);
        }
    }

    public interface ConnectedListener {

        void onConnected();

        void onConnectOtherWifi();

        void onPasswordError();

    }
}
