/*
 * Each constant pairs a data point type code with its fixed value length in bytes, which is null
 * for VARCHAR and BYTE_ARRAY. getDataType scans the ten constants for a matching code and returns
 * null for a null or unknown code.
 */
package com.velrivik.lib.itv;

/**
 * 数据点的数据类型：T值与V的字节长度（字符串和字节数组为可变长度，长度在L中）
 */
public enum DataTypeEnum {
    BOOL(0, 1),
    SHORT(1, 2),
    SIGNED_SHORT(2, 2),
    BYTE(3, 1),
    SIGNED_INT(4, 4),
    INT(5, 4),
    FLOAT(6, 4),
    SIGNED_BYTE(7, 1),
    VARCHAR(8, null),
    BYTE_ARRAY(9, null);

    private final int value;
    private final Integer len;

    DataTypeEnum(int value, Integer len) {
        this.value = value;
        this.len = len;
    }

    public int getValue() {
        return value;
    }

    public Integer getLen() {
        return len;
    }

    public static DataTypeEnum getDataType(Integer value) {
        if (value == null) {
            return null;
        }
        for (DataTypeEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
