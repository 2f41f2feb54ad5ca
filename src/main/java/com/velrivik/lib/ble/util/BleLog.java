/*
 * Writes info, error and warning messages to logcat under the tag "BLE", but only while the static
 * openLog flag, off by default, is true.
 */
package com.velrivik.lib.ble.util;

import android.util.Log;

public class BleLog {

    public static boolean openLog = false;

    public static void i(String msg) {
        if (openLog) {
            Log.i("BLE", msg);
        }
    }

    public static void e(String msg) {
        if (openLog) {
            Log.e("BLE", msg);
        }
    }

    public static void w(String msg) {
        if (openLog) {
            Log.w("BLE", msg);
        }
    }
}
