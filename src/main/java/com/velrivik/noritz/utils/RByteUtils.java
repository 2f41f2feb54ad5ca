package com.velrivik.noritz.utils;

public class RByteUtils {

    /**
     * 获取指定位的值
     *
     * @param originByte 原始的byte
     * @param bitIndex   指定的哪位，从0开始
     * @return 该位的值, 1 或 0
     */
    public static byte getSpecifiedBitValue(byte originByte, int bitIndex) {
        return ((byte) ((originByte >> bitIndex) & 1));
    }

    /**
     * 把指定位设置为 0
     *
     * @param originByte 原始的byte
     * @param bitIndex   指定位
     * @return 设置后的新byte
     */
    public static byte setSpecifiedBitTo0(byte originByte, int bitIndex) {
        return ((byte) (originByte & (~(1 << bitIndex))));
    }

    /**
     * 把指定位设置为 1
     *
     * @param originByte 原始的byte
     * @param bitIndex   指定位
     * @return 设置后的新byte
     */
    public static byte setSpecifiedBitTo1(byte originByte, int bitIndex) {
        return ((byte) (originByte | (1 << bitIndex)));
    }

    /**
     * 把指定位取反
     *
     * @param originByte 原始的byte
     * @param bitIndex   指定位
     * @return 设置后的新byte
     */
    public static byte setSpecifiedBitToReverse(byte originByte, int bitIndex) {
        return ((byte) (originByte ^ (1 << bitIndex)));
    }
}
