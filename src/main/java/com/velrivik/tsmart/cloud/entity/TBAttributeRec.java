/*
 * One data point value for a device: a point index, a type code and the value as text, with
 * helpers that read the text either as a number or as a string that is never null.
 */
package com.velrivik.tsmart.cloud.entity;

import java.io.Serializable;

/**
 * 云端下发的设备数据点的值（pointIndex/type/value）
 */
public class TBAttributeRec implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer pointIndex;
    /** 数据类型，见 DataTypeEnum */
    private Integer type;
    private String value;

    public TBAttributeRec() {
    }

    public Integer getPointIndex() {
        return pointIndex;
    }

    public void setPointIndex(Integer pointIndex) {
        this.pointIndex = pointIndex;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 数值型的值；布尔值 true/false 为 1/0，无法解析时为 0
     */
    public Number getAsNumber() {
        // A null value counts as 0, the same as text that cannot be parsed.
        if (value == null) {
            return 0;
        }
        // Trimming lets " 12 " parse as 12 and " TRUE " match the check below.
        String v = value.trim();
        if ("true".equalsIgnoreCase(v)) {
            return 1;
        }
        if ("false".equalsIgnoreCase(v)) {
            return 0;
        }
        try {
            // Whole numbers are tried first, so "42" becomes Long 42. "4.5" fails here and falls
            // through to Double 4.5, while "abc" fails both and yields Integer 0. The boxed type
            // therefore varies, so callers should use intValue or doubleValue.
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            try {
                return Double.parseDouble(v);
            } catch (NumberFormatException e1) {
                return 0;
            }
        }
    }

    public String getAsString() {
        // Returns an empty string instead of null, so callers can concatenate or compare without a
        // null check.
        return value == null ? "" : value;
    }

    @Override
    public String toString() {
        return "TBAttributeRec{pointIndex=" + pointIndex + ", type=" + type + ", value='" + value + "'}";
    }
}
