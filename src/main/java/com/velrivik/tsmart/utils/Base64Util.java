/*
 * Converts between bytes and Base64 text for byte arrays, files, PNG-encoded bitmaps and
 * GZIP-compressed strings. compressForGzip and decompressForGzip form a pair: the first GZIPs a
 * string and Base64-encodes it through encodeToString, and the second reverses that through
 * decode. Failures are printed and turned into empty results rather than thrown. Streams are
 * released through closeStream in finally blocks. isBase64 checks only length and the character
 * set.
 */
package com.velrivik.tsmart.utils;

import android.graphics.Bitmap;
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
    /**
     * Base64编码
     * @param byte1 需要编码的byte数组
     * @return 编码后的字符串
     */
    public static String encodeToString(byte[] byte1){
        if(byte1 == null)
            return "";
        // NO_WRAP keeps the output on one line with no line breaks; null input gives "" rather
        // than an exception.
        return Base64.encodeToString(byte1, Base64.NO_WRAP);
    }

    /**
     * Base64解码
     * @param str 需要解码的字符串
     * @return 解码后的byte数组
     */
    public static byte[] decode(String str){
        if(TextUtils.isEmpty(str))
            return new byte[0];
        // Android's Base64.decode throws IllegalArgumentException on malformed input; it is not
        // caught here, so callers such as decompressForGzip pass it on.
        return Base64.decode(str, Base64.NO_WRAP);
    }

    /**
     * 文件转base64
     *
     * @param path 文件路径
     * @return base64字符
     */
    public static String file2Base64(String path) {

        if (TextUtils.isEmpty(path)) {
            return "";
        }
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        // Stays "" when reading fails; an empty file also encodes to "", so callers cannot tell
        // the two apart.
        String result = "";

        ByteArrayOutputStream baos = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n = 0;
            // read returns -1 at end of file, ending the loop; the whole file is buffered in
            // memory before encoding.
            while ((n = in.read(buffer)) > 0) {
                baos.write(buffer, 0, n);
            }
            // base64编码
            byte[] bytes = baos.toByteArray();
            baos.flush();
            result = encodeToString(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(baos, in);
        }
        return result;
    }

    /**
     * bitmap转base64
     *
     * @param bitmap bitmap对象
     * @return base64字符
     */
    public static String bitmap2Base64(Bitmap bitmap) {
        String result = "";
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 has no effect; a null bitmap throws
            // here and is caught, giving "".
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            byte[] bitmapBytes = baos.toByteArray();
            // Unlike encodeToString, DEFAULT inserts line breaks into long output, so such results
            // fail isBase64.
            result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStream(baos);
        }
        return result;
    }

    /**
     * 压缩Gzip
     * @param source 需要压缩的字符串
     * @return 返回压缩并Base64编码的字符串
     */
    public static String compressForGzip(String source) {
        if(TextUtils.isEmpty(source))
            return "";
        String result;
        ByteArrayOutputStream bos = null;
        GZIPOutputStream gzip = null;
        try {
            bos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(bos);
            // getBytes uses the platform default charset; decompressForGzip returns raw bytes, so
            // callers must turn them back into text with the same charset.
            gzip.write(source.getBytes());
            // finish writes the GZIP trailer; reading bos before this would give an incomplete
            // stream that GZIPInputStream rejects.
            gzip.finish();
            byte[] bitmapBytes = bos.toByteArray();
            bos.flush();
            result = encodeToString(bitmapBytes);
        } catch (IOException e){
            e.printStackTrace();
            return "";
        }finally {
            // gzip is closed before bos, the stream it writes into.
            closeStream(gzip, bos);
        }
        return result;
    }

    /**
     * 压缩Gzip解压缩
     * @param gzip 需要解压缩的字符串，base64编码的字符
     * @return 返回解压的byte[]
     */
    public static byte[] decompressForGzip(String gzip){
        if(TextUtils.isEmpty(gzip))
            return new byte[0];
        // This call is outside the try, so invalid Base64 is not turned into an empty array.
        byte[] ga = decode(gzip);
        ByteArrayOutputStream os = null;
        ByteArrayInputStream bis = null;
        GZIPInputStream gis = null;
        try {
            os = new ByteArrayOutputStream();
            bis = new ByteArrayInputStream(ga);
            // The constructor reads the GZIP header and throws IOException if it is missing, which
            // leads to an empty array.
            gis = new GZIPInputStream(bis);
            byte[] buf = new byte[1024];
            int num = -1;
            while ((num = gis.read(buf, 0, buf.length)) > 0) {
                os.write(buf, 0, num);
            }
            return os.toByteArray();
        }catch (IOException e){
            e.printStackTrace();
            return new byte[0];
        }finally {
            closeStream(gis, bis, os);
        }
    }

    /**
     * close stream
     *
     * @param closeables IO流对象
     */
    public static void closeStream(Closeable... closeables) {
        // Each stream is closed on its own; null entries are skipped, and a failing close does not
        // stop the rest.
        for (Closeable closeable : closeables) {
            try {
                if (closeable != null)
                    closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断字符串是否为Base64编码
     * @param input 需要判断的字符串
     * @return true or false
     */
    public static boolean isBase64(String input){
        if (input == null || input.trim().length() == 0) {
            return false;
        }
        int len = input.length();
        // Example: "QUJD" passes this length check, but "QUJ" does not.
        if (len % 4 != 0) {
            return false;
        }
        char[] chars = input.toCharArray();
        for (char c : chars) {
            if ((c >= 'a') && (c <= 'z'))
                continue;
            if ((c >= 'A') && (c <= 'Z'))
                continue;
            if ((c >= '0') && (c <= '9'))
                continue;
            // '=' is accepted at any position, so this tests only length and alphabet, not whether
            // the text actually decodes.
            if ((c == '+') || (c == '/') || (c == '='))
                continue;
            return false;
        }
        return true;
    }
}
