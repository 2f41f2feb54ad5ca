/*
 * Converts between byte data and single-line Base64 text, optionally gzip-compressing a string or
 * reading a whole file first. file2Base64 and compressForGzip build a byte array in memory and
 * pass it to encodeToString, while decompressForGzip decodes first and then inflates. Failures are
 * logged and returned as an empty string or empty array, and every path releases its streams
 * through closeStream.
 */
package com.velrivik.lib.itv;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Base64Util {


    public static String encodeToString(byte[] data) {
        if (data == null)
            return "";
        // NO_WRAP keeps the output on one line, and decode uses the same flag so the two
        // round-trip.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String value) {
        // Null and "" both give an empty array without calling the decoder.
        return TextUtils.isEmpty(value)?new byte[0]: Base64.decode(value, Base64.NO_WRAP);
    }

    /**
     * @param filePath
     * @return base64 String
     */
    public static String file2Base64(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return "";
        File file;

        // A missing file yields "", the same result as an empty path or a read error, so callers
        // cannot tell these cases apart.
        if (!(file = new File(filePath)).exists()) {
            return "";
        }
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            // Reads 1024 bytes at a time until read returns -1 at end of file; the whole file is
            // held in memory before encoding.
            while ((n = fis.read(b)) > 0) {
                bos.write(b, 0, n);
            }
            byte[] bytes = bos.toByteArray();
            bos.flush();
            return Base64Util.encodeToString(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(bos, fis);
        }
        return "";
    }

    public static String compressForGzip(String data) {
        if (TextUtils.isEmpty(data)) return "";
        ByteArrayOutputStream baos = null;
        GZIPOutputStream gzip = null;
        try {
            baos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(baos);
            // getBytes uses the platform default charset, so the receiver must use the same
            // charset to recover the text.
            gzip.write(data.getBytes());
            // write the remaining compressed data and trailer before reading the buffer
            gzip.finish();
            byte[] bytes = baos.toByteArray();
            baos.flush();
            return Base64Util.encodeToString(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(gzip, baos);
        }
        return "";
    }

    public static byte[] decompressForGzip(String data) {
        if (TextUtils.isEmpty(data))
            return new byte[0];
        // The input must be Base64 of a complete gzip stream, as produced by compressForGzip; an
        // IOException while inflating yields an empty array.
        byte[] decode = Base64Util.decode(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayInputStream bis = null;
        GZIPInputStream gzip = null;
        try {
            bis = new ByteArrayInputStream(decode);
            gzip = new GZIPInputStream(bis);
            byte[] buf = new byte[1024];
            int num = -1;
            while ((num = gzip.read(buf, 0, buf.length)) > 0) {
                baos.write(buf, 0, num);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(gzip, bis, baos);
        }
        return new byte[0];
    }

    /**
     * Closes each non-null stream in argument order; a failure on one is logged and the rest are
     * still closed.
     */
    public static void closeStream(Closeable... streams) {
        for (Closeable stream : streams) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
