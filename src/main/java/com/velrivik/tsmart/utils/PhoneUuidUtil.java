/*
 * Produces a persistent per-device identifier as 32 hex characters, stored in private
 * SharedPreferences and mirrored to hidden files at the external storage root. getDeviceUuid reads
 * the stored id and IMEI, falls back to those files when preferences are empty and storage-write
 * permission is granted, then writes what it found back to both stores. With no stored id, it
 * derives one from the telephony ids, the Android ID or a random UUID. Callers share one instance
 * obtained through getInstance.
 */
package com.velrivik.tsmart.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class PhoneUuidUtil {

    private Context mContext;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private volatile static PhoneUuidUtil mPhoneUuidUtil;
    private static final String DEVICE_IMEI_FILE_NAME = ".imei.conf";
    private static final String DEVICE_UUID_FILE_NAME = ".deviceid.conf";

    private PhoneUuidUtil(Context context) {
        this.mContext = context;
    }

    /**
     * Only the first caller's context is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static PhoneUuidUtil getInstance(Context context) {
        if (mPhoneUuidUtil == null) {
            synchronized (PhoneUuidUtil.class) {
                if (mPhoneUuidUtil == null) {
                    mPhoneUuidUtil = new PhoneUuidUtil(context);
                }
            }
        }
        return mPhoneUuidUtil;
    }

    /**
     * 获取设备的唯一uuid <br>
     */
    public String getDeviceUuid() {
        SharedPreferences prefs = mContext
                .getSharedPreferences("tb_device_id", Context.MODE_PRIVATE);
        String id = prefs.getString("DEVICE_ID", null);
        String imei = prefs.getString("IMEI", null);

        // 本地没有时尝试从SD卡恢复
        if (TextUtils.isEmpty(id) && checkPermission(mContext, Permission.WRITE_EXTERNAL_STORAGE))
            id = recoverFromSD(DEVICE_UUID_FILE_NAME);

        // The IMEI is restored on its own, so it can come back from the file even when the id was
        // found in preferences.
        if (TextUtils.isEmpty(imei) && checkPermission(mContext, Permission.WRITE_EXTERNAL_STORAGE))
            imei = recoverFromSD(DEVICE_IMEI_FILE_NAME);


        // Writes the IMEI back to both stores; the file is left alone if it already exists,
        // because saveToSD skips existing files.
        if (!TextUtils.isEmpty(imei))  {
            prefs.edit().putString("IMEI", imei).commit();
            if (checkPermission(mContext, Permission.WRITE_EXTERNAL_STORAGE))
                saveToSD(imei, DEVICE_IMEI_FILE_NAME);
        }

        UUID uuid;
        // A found id is parsed and saved again, so an id recovered from the file also refills the
        // preferences.
        if (id != null) {
            uuid = UUID.fromString(id);
            prefs.edit().putString("DEVICE_ID", uuid.toString()).commit();
            if (checkPermission(mContext, Permission.WRITE_EXTERNAL_STORAGE))
                saveToSD(uuid.toString(), DEVICE_UUID_FILE_NAME);

        } else {

            String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

            // 设备的IMEI
            String deviceId = "";
            //获取SIM卡的序列号
            String simSerialNumber = "";
            try {
                if (checkPermission(mContext, Permission.READ_PHONE_STATE)) {
                    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    deviceId = tm.getDeviceId();
                    simSerialNumber = tm.getSimSerialNumber();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            // Telephony ids are used only when both are non-empty and the device id is not the
            // all-zero value.
            if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(simSerialNumber)
                    && !deviceId.equals("000000000000000")) {
                long h1 = androidId.hashCode();
                // The device id hash fills the upper 32 bits and is ORed with the SIM serial hash.
                long h2 = ((long) deviceId.hashCode() << 32) | simSerialNumber.hashCode();
                uuid = new UUID(h1, h2);
            } else {
                // A name-based UUID from the Android ID bytes needs a non-empty id other than the
                // excluded constant and SDK at most O; otherwise the UUID is random, and a new one
                // is produced whenever nothing was stored.
                if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O)
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes());
                else uuid = UUID.randomUUID();
            }

            // The device id is stored as the IMEI even when the SIM serial was missing and the
            // UUID came from another source.
            if (!TextUtils.isEmpty(deviceId)) {
                prefs.edit().putString("IMEI", deviceId).commit();
                if (checkPermission(mContext, Permission.WRITE_EXTERNAL_STORAGE))
                    saveToSD(deviceId, DEVICE_IMEI_FILE_NAME);
            }

            prefs.edit().putString("DEVICE_ID", uuid.toString()).commit();
            if (checkPermission(mContext, Permission.WRITE_EXTERNAL_STORAGE))
                saveToSD(uuid.toString(), DEVICE_UUID_FILE_NAME);

        }
        // The 36-character canonical form minus its four hyphens gives 32 hex characters.
        return uuid.toString().replace("-", "");
    }

    /**
     * description: 将字符串保存到sd卡中 <br>
     */
    private void saveToSD(String text, String name) {
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(sd, name);
        // An existing file is never overwritten, so the first value saved stays on storage even if
        // the preferences later hold another.
        if (!file.exists()) {

            OutputStreamWriter osw = null;
            try {
                osw = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
                try {
                    osw.write(text);
                    osw.flush();
                    osw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * description: 从sd卡中恢复保存的字符串
     */
    private String recoverFromSD(String name) {
        try {
            String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
            File sdDir = new File(sd);
            File file = new File(sdDir, name);
            if (sdDir.exists() && file.exists()) {
                FileReader fileReader = new FileReader(file);
                StringBuilder recoveredText = new StringBuilder();
                char[] buf = new char[100];
                int readNum = 0;
                // Reads 100 chars at a time until read returns -1 and returns the content
                // untrimmed.
                while ((readNum = fileReader.read(buf)) > 0) {
                    recoveredText.append(buf, 0, readNum);
                }
                fileReader.close();
                return recoveredText.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    //-----------------------------------------权限处理----------------------------------------------------------//
    private enum Permission {
        /**
         * Constant names must match the platform permission suffixes exactly, since
         * checkPermission builds the permission string from them.
         */
        READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE
    }

    /**
     * 检测是否有此权限
     *
     * @return true/false--有/没有权限
     */
    private boolean checkPermission(Context context, Permission permName) {
        // READ_PHONE_STATE, for example, becomes android.permission.READ_PHONE_STATE; the check
        // passes if either this process or the calling process holds it.
        return context.checkCallingOrSelfPermission("android.permission." + permName.toString()) == PackageManager.PERMISSION_GRANTED;
    }


}
