/*
 * Converts between byte arrays and text for socket payloads: decoding a byte slice as trimmed
 * UTF-8, packing and reading two-byte big-endian integers, and turning bytes into uppercase hex
 * and back. The helpers keep no state and do not depend on each other's calls. The hex pair
 * round-trips, e.g. {0x0A, 0xFF} gives "0AFF", which parses back to the same two bytes.
 */
package com.velrivik.lib.mina.socketutil;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class StringUtil
{


    /// <summary>
    /// 不分大端小端
    /// </summary>
    public static String bytesToString(byte[] bytes, int len, int offset)
    {
        // Copies len bytes starting at offset, so offset + len must not pass the end of the array.
        byte[] strBytes = new byte[len];
        for (int i = 0; i < len; i++)
            strBytes[i] = bytes[offset + i];
        String ret = "";
        try
        {
            // trim also strips NUL padding, since it removes every leading and trailing char up to
            // the space character.
            ret = new String(strBytes, SocketConstant.CHARSET).trim();
        }
        catch (UnsupportedEncodingException e)
        {
        }
        return ret;
    }


    public static void intTobyte(byte[] bytes, int value, int offset)
    {
        // Writes only the low 16 bits, high byte first; e.g. 0x1234 gives 0x12 then 0x34, and any
        // higher bits are dropped.
        bytes[offset + 0] = (byte) ((value >> 8) & 0xff);
        bytes[offset + 1] = (byte) (value & 0xff);
    }

    /**
     * 字节转为16进制字符串
     */
    public static String bytesToHexString(byte[] bb, int bm, int em)
    {
        // em acts as a length here, not an end index: em bytes are copied starting at bm.
        byte[] tmp = new byte[em];
        System.arraycopy(bb, bm, tmp, 0, em);
        return bytesToHexString(tmp);
    }

    /**
     * 读取2个字节
     */
    public static int byte2Int(byte[] bytes, int index)
    {
        // The masks undo sign extension, so the result is unsigned 0 to 65535; e.g. bytes 0xFF,
        // 0x01 give 65281.
        int height = bytes[index + 0] << 8 & 0xff00;
        int low = bytes[index + 1] & 0x00ff;
        int reslut = height | low;
        return reslut;
    }

    public static String bytesToHexString(byte[] bb)
    {
        String rtn = "";
        if (bb != null && bb.length > 0)
        {
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < bb.length; i++)
            {
                String hex = Integer.toHexString(bb[i] & 0xFF);
                if (hex.length() < 2)
                {
                    sb.append(0);
                }
                sb.append(hex);
            }
            rtn = sb.toString().toUpperCase();
        }
        else
        {
            // Null or empty input yields null rather than an empty string.
            rtn = null;
        }
        return rtn;
    }

    /**
     * 16进制字符串转成byte数组
     */
    public static byte[] hexStringToBytes(String hexString)
    {
        if (hexString == null || hexString.equals(""))
        {
            return null;
        }

        String s = hexString.toUpperCase(Locale.getDefault());
        // With an odd length, the last character is ignored.
        int length = s.length() / 2;
        char[] hexChars = s.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++)
        {
            int pos = i * 2;
            d[i] = (byte) ((charToByte(hexChars[pos]) << 4) | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    private static byte charToByte(char c)
    {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

}
