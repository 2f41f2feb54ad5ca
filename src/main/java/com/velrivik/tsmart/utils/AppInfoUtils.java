/*
 * Reads an installed package's signing certificates through PackageManager and turns the first one
 * into a lowercase hex SHA1 fingerprint, with getSingInfo fetching them through getSignatures and
 * hashing them with getSignatureString.
 */
package com.velrivik.tsmart.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppInfoUtils {
    public static final String SHA1 = "SHA1";

    public static String getSingInfo(Context context, String packageName,
                                     String type) {

        Signature[] sign = getSignatures(context, packageName);
        if (sign == null) {
            return null;
        }
        // Only the first signature is ever hashed; any type other than SHA1, or an empty array,
        // gives null.
        for (Signature signature : sign) {
            if (SHA1.equals(type)) {
                return getSignatureString(signature, SHA1);
            }
        }
        return null;
    }

    public static Signature[] getSignatures(Context context, String pkgName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            return packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // An unknown package name lands here, so callers get null.
        return null;
    }

    public static String getSignatureString(Signature sig, String type) {
        byte[] hexBytes = sig.toByteArray();
        // This text is returned when the algorithm is unavailable.
        String fingerprint = "error!";
        try {
            MessageDigest digest = MessageDigest.getInstance(type);
            if (digest != null) {
                byte[] digestBytes = digest.digest(hexBytes);
                StringBuilder sb = new StringBuilder();
                for (byte digestByte : digestBytes) {
                    // Setting bit 0x100 forces three hex digits, so substring keeps two
                    // zero-padded ones, e.g. byte 0x0A becomes "10a" and then "0a".
                    sb.append(Integer.toHexString((digestByte & 0xFF) | 0x100).substring(1, 3));
                }
                fingerprint = sb.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return fingerprint;
    }

}
