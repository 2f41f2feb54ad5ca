/*
 * Stores and reads saved Wi-Fi access point records through the DAO session from DaoManager, keyed
 * by BSSID. It also reads the current connection from the system WifiManager. The password getter
 * is built on the BSSID lookup, and the full list comes back newest first.
 */
package com.velrivik.setupnet.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.velrivik.tsmart.tcp.db.DaoManager;
import com.velrivik.tsmart.tcp.entity.ApWifiInfo;
import com.velrivik.tsmart.tcp.entity.ApWifiInfoDao;

import java.util.ArrayList;
import java.util.List;

public class ApWifiInfoUtils {

    /**
     * Returns every row whose Bssid column equals the argument, which may be an empty list.
     */
    public static List<ApWifiInfo> getApWifiInfoByBssid(String bssid){
        return DaoManager.getInstance().getDaoSession().queryBuilder(ApWifiInfo.class).where(ApWifiInfoDao.Properties.Bssid.eq(bssid)).list();
    }

    public static void insertOrReplace(ApWifiInfo apWifiInfo){
        if(apWifiInfo != null){
            DaoManager.getInstance().getDaoSession().insertOrReplace(apWifiInfo);
        }
    }

    /**
     * Only the first matching record counts, and with no match the result is an empty string
     * rather than null.
     */
    public static String getWifiInfoPwd(String bssid){
        List<ApWifiInfo> list = getApWifiInfoByBssid(bssid);
        return list.size() > 0 ? list.get(0).getPwd() : "";
    }

    public static List<ApWifiInfo> getAllApWifiInfo(){
        List<ApWifiInfo> list = null;
        try {
            list = DaoManager.getInstance().getDaoSession().queryBuilder(ApWifiInfo.class)
                    .orderDesc(ApWifiInfoDao.Properties.SaveTime)
                    .list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed query is printed and turned into an empty list, so callers never get null here.
        return list == null ? new ArrayList<>() : list;
    }

    private static String getConnectWifiSsid(Context context){
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The connected SSID comes back wrapped in double quotes, and replace strips every quote
        // character.
        return wifiInfo.getSSID().replace("\"","").replace("\"","");
    }

    private static Boolean getWifiToggleEnable(Context context){
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

}
