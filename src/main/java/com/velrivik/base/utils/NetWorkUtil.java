/*
 * Static helpers over Android's Wi-Fi and connectivity services. They derive a ".1" host address
 * from the DHCP lease, run a shell ping and capture its output, and report whether the active
 * network is available, mobile or Wi-Fi. They also read the connected access point's SSID, BSSID
 * and frequency, and open a system settings screen. The methods share no state, and those taking a
 * Context look up the system service on every call. When nothing can be read, the string getters
 * return an empty string, or a fixed placeholder when the SSID is hidden.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.velrivik.tsmart.tcp.entity.ApWifiInfo;
import com.velrivik.tsmart.utils.MyLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class NetWorkUtil {


    /**
     * 获取热点IP地址
     * @param context
     * @return
     */
    public static String getHostIP(Context context) {
        // Stays empty when the WifiManager lookup returns null.
        String hostIP = "";
        WifiManager wifi_service = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi_service != null) {
            DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
            String wifiIP = Formatter.formatIpAddress(dhcpInfo.ipAddress);
            int end = wifiIP.lastIndexOf(".");
            hostIP = wifiIP.substring(0, end) + ".1";
        }

        return hostIP;
    }

    /**
     * ping一个ip 判断ip是否可达
     */
    public static boolean ping(String ip,int count,StringBuffer stringBuffer) {
        // count is passed to -c as the number of echo requests; exec splits this string on
        // whitespace into arguments.
        String str = "ping -c " +count+" "+ ip;
        BufferedReader reader = null;
        Process process = null;
        boolean isConnect=false;
        try {
            process = Runtime.getRuntime().exec(str);
            reader = null;
            if (process == null){
                String errorStr="ping fail:process is null.";
                if (stringBuffer !=null) {
                    stringBuffer.append(errorStr+"\n");
                }
                return false;
            }
            reader = new BufferedReader(new InputStreamReader(process
                    .getInputStream()));
            String line = null;
            // Reads standard output to the end before waitFor, so the command's lines are all
            // captured and copied into the buffer when one is given.
            while((line = reader.readLine())!=null){
                if (stringBuffer !=null) {
                    stringBuffer.append(line+"\n");
                }
                Log.e("ping", "readLine");
            }
            // Exit status 0 is taken as reachable; any other status leaves isConnect false.
            int status = process.waitFor();
            if (status == 0) {
                Log.i("ping","exec cmd success:"+str);
                if (stringBuffer !=null) {
                    stringBuffer.append("exec cmd success:"+str+"\n");
                }
                isConnect=true;
            } else {
                Log.e("ping", "exec cmd fail.");
                if (stringBuffer !=null) {
                    stringBuffer.append("exec cmd fail."+"\n");
                }
            }
            if (stringBuffer !=null) {
                stringBuffer.append("exec finished."+"\n");
            }
        } catch (IOException e) {
            Log.e("ping", e.getLocalizedMessage());
           return false;
        } catch (InterruptedException e) {
            Log.e("ping", e.getLocalizedMessage());
           return false;
        } finally {
            // Runs on every exit path, including the early return, so the process is destroyed and
            // the reader closed each time.
            Log.i("ping", "ping exit.");
            if (process != null){
                process.destroy();
            }
            if (reader !=null){
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("ping", e.getLocalizedMessage());
                }
            }
        }

        return isConnect;
    }

    /**
     * Appends str plus a newline, doing nothing when the buffer is null.
     */
    private static void append(StringBuffer stringBuffer,String str){
        if (stringBuffer == null){
            return;
        }
        stringBuffer.append(str+"\n");
    }

    /**
     * Callback shape pairing a success flag with the collected log text.
     */
    public interface PingResult{
        void onPingResult(boolean isSuccess,String log);
    }



    /*
     * 判断网络是否可用
     * */
    public static boolean isNetworkAvailable(Context context) {
        // Any exception during the lookup is printed and treated as no network; false is also
        // returned when there is no active network.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null) {
                    return info.isAvailable();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }


    /**
     * 当前的网络是否是移动网络
     *
     * @param context
     * @return boolean
     */
    public static boolean is3rd(Context context) {
        // True only when the active network's type is TYPE_MOBILE; false when there is no active
        // network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            // 判断网络类型
            return info.getType() == ConnectivityManager.TYPE_MOBILE;
        }
        return false;
    }

    /**
     * 是否是wifi
     *
     * @param context
     * @return
     */
    public static boolean IsWiFiConnected(Context context) {
        // A null context returns false before any service lookup.
        if (context == null) {
            return false;
        }
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            // Only TYPE_WIFI sets the flag; every other type leaves it false.
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    isConnected = true;
                    break;
            }
        }
        return isConnected;
    }
    /**
     * 获取手机当前连接WiFi的SSID
     */
    public static ApWifiInfo getApWifiInfo(Context context) {
        // Always returns a non-null object; its fields stay unset when the manager or connection
        // info is missing or the SSID is hidden.
        ApWifiInfo apWifiInfo = new ApWifiInfo();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && !wifiInfo.getHiddenSSID()) {
                if (!TextUtils.isEmpty(wifiInfo.getSSID())) {
                    // Strips every double-quote character, so "\"HomeNet\"" becomes "HomeNet"; the
                    // BSSID is treated the same way.
                    apWifiInfo.setSsid(wifiInfo.getSSID().replaceAll("\"", ""));
                }
                if (!TextUtils.isEmpty(wifiInfo.getBSSID())) {
                    apWifiInfo.setBssid(wifiInfo.getBSSID().replaceAll("\"", ""));
                }
                apWifiInfo.setFrequency(wifiInfo.getFrequency());
            }
        }
        return apWifiInfo;
    }
    /**
     * 获取SSID
     *
     * @param context
     * @return
     */
    public static String getSSID(Context context) {
        String ssid = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // A hidden SSID returns placeholder text rather than an empty string, so callers
                // cannot treat an empty result as the only "no name" case.
                if(wifiInfo.getHiddenSSID()){
                    return "Unkonw WiFi";
                }else {
                    if (!TextUtils.isEmpty(wifiInfo.getSSID())){
                        ssid = wifiInfo.getSSID().replaceAll("\"", "");
                        MyLogger.commLog().i("==========="+ssid+"==="+wifiInfo.getSSID());
                        return ssid;
                    }
                }
            }
        }
        return ssid;
    }

    public static String getBSSID(Context context) {
        String bssid = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // The BSSID getter also checks the hidden-SSID flag and returns the same
                // placeholder text.
                if(wifiInfo.getHiddenSSID()){
                    return "Unkonw WiFi";
                }else {
                    if (!TextUtils.isEmpty(wifiInfo.getBSSID())) {
                        bssid = wifiInfo.getBSSID().replaceAll("\"", "");
                        MyLogger.commLog().i("===========" + bssid + "===" + wifiInfo.getBSSID());
                        return bssid;
                    }
                }
            }
        }
        return bssid;
    }


    /**
     * 启动WiFi设置
     *
     * @param context
     */
    public static void startWiFiSetting(Context context) {
        // Above API level 10 this opens the general Settings screen; on level 10 and below it
        // opens the Wi-Fi settings page directly.
        if (Build.VERSION.SDK_INT > 10) {
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else {
            context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

}
