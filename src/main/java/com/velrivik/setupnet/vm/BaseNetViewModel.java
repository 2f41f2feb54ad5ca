/*
 * Joins the phone to a given Wi-Fi access point: connectWifi turns Wi-Fi on through openWifi and
 * looks up a saved network with the same quoted SSID through isExist. It then reuses that
 * network's id, or adds a configuration built by createWifiConfiguration, and switches the
 * connection to that id.
 */
package com.velrivik.setupnet.vm;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.velrivik.base.BaseViewModel;
import com.velrivik.base.utils.DialogUtil;

import java.util.List;

public class BaseNetViewModel extends BaseViewModel {

    public BaseNetViewModel() {
    }

    /**
     * 输入密码自动连接APWifi
     */
    public void connectWifi(final Context ctx, String apSsid, String password, String encrypt, boolean isShowLoading) {
        if (!DialogUtil.isLoading()) {
            showLoading(isShowLoading);
        }
        onDialogCancel(ctx);
        // Saved configurations keep the SSID and key wrapped in double quotes, and isExist
        // compares against that form, so the quoting must happen before the lookup.
        apSsid = "\"" + apSsid + "\"";
        password = "\"" + password + "\"";

        int netId = -1;
        WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        openWifi(wifiManager);

        WifiConfiguration config = isExist(wifiManager, apSsid);

        if (config == null) {
            WifiConfiguration wifiCong = createWifiConfiguration(encrypt, apSsid, password);
            // addNetwork returns the new network id, or -1 if the system rejects the
            // configuration.
            netId = wifiManager.addNetwork(wifiCong);
        } else {
            netId = config.networkId;
        }

        wifiManager.disconnect();
        // Passing true disables the other saved networks, so the reconnect that follows joins this
        // one.
        wifiManager.enableNetwork(netId, true);
        wifiManager.reconnect();

    }

    private WifiConfiguration createWifiConfiguration(String encrypt, String apSsid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = apSsid;

        // A null encrypt throws NullPointerException in a String switch. "WEP" and any
        // unrecognised value both store the password as WEP key 0 with WEP40, "WPA" sets a
        // pre-shared key, and "OPEN" sets no key.
        switch (encrypt) {
            case "WEP":
                config.wepKeys[0] = password;
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                break;
            case "WPA":
                config.preSharedKey = password;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            case "OPEN":
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            default:
                config.wepKeys[0] = password;
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                break;
        }
        return config;
    }

    private WifiConfiguration isExist(WifiManager wifiMgr, String SSID) {

        List<WifiConfiguration> configs = wifiMgr.getConfiguredNetworks();

        // The first exact SSID match wins; a null or empty list gives null.
        if (configs != null && configs.size() > 0) {
            for (WifiConfiguration config : configs) {
                if (config.SSID != null && config.SSID.equals(SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    public boolean openWifi(WifiManager manager) {
        if (!manager.isWifiEnabled()) {
            // Returns the result of the enable request, which does not wait for Wi-Fi to finish
            // turning on.
            boolean ret = manager.setWifiEnabled(true);
            return ret;
        }
        return true;
    }
}
