/*
 * Holds one typed attribute: a numeric id, a type code from DataTypeEnum, a value and, for text
 * and byte data, a length. The static factories pick the type code and convert the value, storing
 * byte arrays as a hex string, and newTBAttribute fills len from that value. The getAs readers
 * turn the stored value back into a Java type by parsing its toString form, so a value set as a
 * number or as numeric text reads the same. A null or unparsable value reads as 0, false, "" or an
 * empty array.
 */
package com.velrivik.lib.itv;

import java.io.Serializable;

public class TBAttribute implements Serializable {
    private static final long serialVersionUID = 8559550179473922778L;
    private Integer i;
    private String n;
    private Integer t;
    /**
     * Holds a boxed number, a String, or a hex String for byte arrays; the readers rely only on
     * its toString.
     */
    private Object v;
    /**
     * Set only for VARCHAR (character count) and BYTE_ARRAY (byte count); stays 0 for other types.
     */
    private int len;

    /**
     * Private so that instances come from the factories or the no-arg newTBAttribute.
     */
    private TBAttribute() {}

    public  static TBAttribute newByteArrayAttribute(int i, byte[] value) {
        return newTBAttribute(i,DataTypeEnum.BYTE_ARRAY, Tools.bytesToHexString(value));
    }
    /**
     * Unsigned types take a wider Java type so the full range fits: byte as short (0..255), short
     * as int (0..65535), int as long (0..4294967295).
     */
    public  static TBAttribute newByteAttribute(int i, short value) {
        return newTBAttribute(i,DataTypeEnum.BYTE, value);
    }
    public static TBAttribute newSignedByteAttribute(int i , byte value){
        return newTBAttribute(i,DataTypeEnum.SIGNED_BYTE, value);
    }
    public static TBAttribute newShortAttribute(int i , int value){
        return newTBAttribute(i,DataTypeEnum.SHORT, value);
    }
    public static TBAttribute newSignedShortAttribute(int i , short value){
        return newTBAttribute(i,DataTypeEnum.SIGNED_SHORT, value);
    }
    public  static TBAttribute newIntAttribute(int i, long value) {
        return newTBAttribute(i,DataTypeEnum.INT, value);
    }
    public  static TBAttribute newSignedIntAttribute(int i, int value) {
        return newTBAttribute(i,DataTypeEnum.SIGNED_INT, value);
    }
    public  static TBAttribute newFloatAttribute(int i, float value) {
        return newTBAttribute(i,DataTypeEnum.FLOAT, value);
    }
    public  static TBAttribute newStringAttribute(int i, String value) {
        return newTBAttribute(i,DataTypeEnum.VARCHAR, value);
    }
    public static TBAttribute newBoolAttribute(int i,boolean value){
        // Booleans are stored as 1 or 0, which getAsBool reads back.
        return newTBAttribute(i,DataTypeEnum.BOOL,value?1:0);
    }

    /**
     * 创建属性
     * @param i 属性ID
     * @param t {@link DataTypeEnum}
     * @param v 属性值
     * @deprecated 不推荐使用该方法
     * @return {@link TBAttribute}
     */
    @Deprecated
    public static TBAttribute newTBAttribute(int i , DataTypeEnum t, Object v) {
        TBAttribute params = new TBAttribute();
        params.setI(i);
        params.setT(t.getValue());
        params.setV(v);
        if (DataTypeEnum.VARCHAR == t){
            // For strings len counts characters, e.g. "abc" gives 3.
            params.setLen(v.toString().length());
        }else if (DataTypeEnum.BYTE_ARRAY == t){
            if (v instanceof String){
                // A hex string has two characters per byte, so "0aff" gives len 2.
                params.setLen(((String)v).length()/2);
            }
            else {
                params.setLen(((byte[])v).length);
            }
        }
        return params;
    }

    /**
     * Returns an empty attribute with t and v null and len 0; callers set the fields afterward.
     */
    public static TBAttribute newTBAttribute(){
        return new TBAttribute();
    }

    public Integer getI() {
        return i;
    }

    public void setI(Integer i) {
        this.i = i;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public Integer getT() {
        return t;
    }

    public void setT(Integer t) {
        this.t = t;
    }
    @Deprecated
    public Object getV() {
        return v;
    }

    public void setByteArrayV(byte[] v) {
        // Stores the hex form without updating len.
        this.v = Tools.bytesToHexString(v);
    }

    public void setV(Object v) {
        this.v = v;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    @Override
    public String toString() {
        return "TBAttribute{" +
                "i=" + i +
                ", l=" + len +
                ", t=" + t +
                ", v=" + v +
                '}';
    }

    public String getAsString(){
        return v == null?"":v.toString();
    }

    @Deprecated
    public byte getAsSignedByte(){
        if (v != null){
            try {
                // Text outside -128..127, such as "200", throws inside parseByte and yields 0.
                return Byte.parseByte(v.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 当数据类型为{@link DataTypeEnum#BYTE}时，使用该方法获取数据
     * @return 0...255
     * @see #getAsSignedInt()
     */
    @Deprecated
    public int getAsUnsignedByte(){
        // Parsing as int covers the 0..255 range that a signed byte cannot hold.
        return getAsSignedInt();
    }

    @Deprecated
    public short getAsSignedShort(){
        if (v != null){
            try {
                return Short.parseShort(v.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 当数据类型为{@link DataTypeEnum#SHORT}时，使用该方法获取数据
     * @return 0...65535
     * @see #getAsSignedInt()
     */
    @Deprecated
    public int getAsUnsignedShort(){
        return getAsSignedInt();
    }

    @Deprecated
    public int getAsSignedInt(){
        if (v != null){
            try {
                return Integer.parseInt(v.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 当数据类型为{@link DataTypeEnum#INT}时，使用该方法获取数据
     * @return 0...4294967295
     Integer或Long类型
     */
    @Deprecated
    public long getAsUnsignedInt(){
        if (v != null){
            try {
                return Long.parseLong(v.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 当数据类型为{@link DataTypeEnum#FLOAT}时，使用该方法获取数据
     * @return +- 3.4E－38
     Float类型
     */
    public float getAsFloat(){
        if (v != null){
            try {
                return Float.parseFloat(v.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public byte[] getAsByeArray(){
        if(v != null){
            return Tools.hexStringToBytes(v.toString());
        }
        return new byte[0];
    }

    /**
     * Widens each numeric type to long through its reader; a null type code and types not listed
     * in the switch, including FLOAT, return 0.
     */
    public long getAsNumber(){
        if (getT() == null){
            return 0;
        }
        switch (DataTypeEnum.getDataType(getT())){
            case INT:
                return getAsUnsignedInt();
            case SIGNED_INT:
                return getAsSignedInt();
            case SHORT:
                return getAsUnsignedShort();
            case SIGNED_SHORT:
                return getAsSignedShort();
            case BYTE:
                return getAsUnsignedByte();
            case SIGNED_BYTE:
                return getAsSignedByte();
        }
        return 0;
    }

    public boolean getAsBool(){
        if (getT() == null){
            return false;
        }
        // True only when the value parses as exactly 1; values such as "true" or "2" give false.
        byte signedByte = getAsSignedByte();
        return 1 == signedByte;
    }
}
