/*
 * Computes MD5 digests as lowercase hexadecimal text. encryptMD5 hashes a string's UTF-8 bytes,
 * encrypt16MD5 takes the middle half of that result, and getFileMd5 hashes a file read in chunks.
 * Errors give null from the two string methods and "" from the file method.
 */
package com.velrivik.tsmart.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class MD5 {

    /**
     * MD5
     */
    public static String encryptMD5(String str) {
        if (str == null) {
            return null;
        }
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] strTemp = str.getBytes("utf-8");
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char chars[] = new char[j * 2];
            int k = 0;
            // Each byte widens to a sign-extended int, and the masks keep only its nibbles; for
            // example, byte 0xFF (-1) gives 15 for both, producing "FF".
            for (int byte0 : md) {
                chars[k++] = hexDigits[byte0 >>> 4 & 0xf];
                chars[k++] = hexDigits[byte0 & 0xf];
            }
            // The table is uppercase, so lowercasing gives the same 32-character format as
            // getFileMd5.
            return new String(chars).toLowerCase(Locale.getDefault());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("test", e.toString());
            return null;
        }
    }

    public static String encrypt16MD5(String str) {
        String src32Md5 = encryptMD5(str);
        // A 32-character hash keeps characters 8 to 23; a null from encryptMD5 is returned as is.
        if (!TextUtils.isEmpty(src32Md5) && src32Md5.length() == 32) {
            String srcCut16StringFrom8To24 = encryptMD5(str).substring(8, 24);
            return srcCut16StringFrom8To24;
        } else {
            return src32Md5;
        }
    }

    /**
     * MD5 of a file, read in 10MB chunks
     *
     * @param file File
     * @return MD5 value
     */
    public static String getFileMd5(File file) {
        FileInputStream fis = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            if (file == null) {
                return "";
            }
            if (!file.exists()) {
                return "";
            }
            fis = new FileInputStream(file);
            // The 10 MiB buffer is allocated on every call, whatever the file size.
            byte[] buffer = new byte[10 * 1024 * 1024];
            int len;
            while ((len = fis.read(buffer)) > 0) {
                md5.update(buffer,0,len);
            }
            // Signum 1 reads the digest as unsigned, so the number is never negative.
            BigInteger bi = new BigInteger(1, md5.digest());
            String md5Value = bi.toString(16);
            // toString(16) drops leading zeros; for example, a digest starting with byte 0x0A
            // yields 31 characters, so zeros are added back up to 32.
            while(md5Value.length()<32){
                md5Value = "0"+md5Value;
            }
            return md5Value;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a caught exception; like a null or missing file, an error gives "".
        return "";
    }
}
