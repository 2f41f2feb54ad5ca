/*
 * Helpers for Wi-Fi setup that check SSIDs arriving with "\x" hex escapes and turn them back into
 * readable text. ssidToString walks the string and hands each 12-character escape run to
 * hexStringToString, which parses the hex pairs as UTF-8 bytes. A further helper binds the whole
 * process to a given network.
 */
package com.velrivik.setupnet.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import java.nio.charset.StandardCharsets;

public class CommonUtil {
    /**
     * Splitting on a literal backslash-x leaves one leading piece that is not an escape, hence the
     * minus one. For example, "\xAA\xBB\xCC" splits into four pieces, which is three escapes, so
     * the check passes. A lone "\xAA" gives one escape and fails.
     */
    public static boolean checkSsid(String ssid){
        if (ssid.contains("\\x")){
            String[] count = ssid.split("\\\\x");
            return (count.length - 1) % 3 == 0;
        }
        return true;
    }

    // Decodes "\xNN" escapes in groups of three (12 characters) into UTF-8 text
    public static String ssidToString(String ssid){
        try {
            if(ssid.contains("\\x")){
                StringBuffer buffer = new StringBuffer();
                int start = 0;
                while (true) {
                    int indexStart = ssid.indexOf("\\x", start);
                    if(indexStart < 0) {
                        buffer.append(ssid.substring(start));
                        break;
                    }
                    buffer.append(ssid.substring(start, indexStart));
                    // This search starts at indexStart, so it always finds that same position.
                    int indexEnd = ssid.indexOf("\\x", indexStart);
                    // A run shorter than 12 characters at the end is copied unchanged and ends the
                    // loop.
                    if(ssid.length() >= indexEnd + 12){
                        buffer.append(CommonUtil.hexStringToString(ssid.substring(indexEnd, indexEnd + 12)));
                        indexEnd += 12;
                    } else {
                        buffer.append(ssid.substring(indexEnd));
                        break;
                    }
                    if(indexEnd < 0 || indexEnd >= ssid.length()) break;
                    start = indexEnd;
                }
                return buffer.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssid;
    }
    public static String hexStringToString(String ssid){
        if (ssid.contains("\\x")){
            // There are two hex digits per byte, and an odd trailing digit is dropped by the
            // integer division. A non-hex pair throws before the assignment, so the input is
            // returned unchanged.
            String hex = ssid.replace("\\x", "");
            try {
                int length = hex.length() / 2;
                byte[] data = new byte[length];
                for (int i = 0; i < length; i++) {
                    int pos = i * 2;
                    int h = Integer.parseInt(hex.substring(pos, pos + 2), 16);
                    data[i] = (byte) (h & 0xff);
                }
                ssid = new String(data, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ssid;
    }

    public static void bindProcessToNetwork(Context mContext, Network network) {
        try {
            // Below Android M the static setProcessDefaultNetwork is used, and from M on the
            // instance method is used. Any exception is printed and ignored.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ConnectivityManager.setProcessDefaultNetwork(network);
            } else {
                ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).bindProcessToNetwork(network);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
