package com.velrivik.lib.itv;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ITVTools {


    /**
     * 解析上报的数据<br>
     * 注意：该方法只能保证上报的数据类型正确，如果需要做下发操作或者避免上报的数据异常建议使用 getPoints{@link #getPoints(byte[], Map)}方法
     * @param bytes 上报数据
     * @see #getPoints(byte[], Map)
     *
     */
    public static List<TBAttribute> getPoints(byte[] bytes) {
        // Decode failures are caught and logged, so the caller gets the records added before the
        // failure, possibly none, rather than an exception.
        List<TBAttribute> points = new ArrayList<>();
        Integer index = 0;
        try {
            getPoint(bytes, index, points, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("ITV", e.getMessage());
        }
        return points;
    }

    /**
     * 解析上报的数据<br>
     * 检查上报的原始数据，是否定义在参数defined中
     * 推荐使用该方法
     * @param bytes 上报数据
     * @param defined 定义符合设备原始数据
     */
    public static List<TBAttribute> getPoints(byte[] bytes, Map<Integer,TBAttribute> defined) {
        List<TBAttribute> points = new ArrayList<>();
        Integer index = 0;
        try {
            getPoint(bytes, index, points, defined);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("ITV", e.getMessage());
        }
        return points;
    }

    private static void getPoint(byte[] bytes, Integer index, List<TBAttribute> points, Map<Integer,TBAttribute> defined) throws Exception{
        int sum = bytes.length;
        if (sum < 3) {
            Log.i("ITV", "no data to parse.");
            return;
        }
        // Each pass consumes one record and moves index past it. For example, a SHORT record takes
        // 2+1+2 = 5 bytes, and a VARCHAR with 4 value bytes takes 2+1+2+4 = 9.
        while (index < sum) {
            TBAttribute temp = TBAttribute.newTBAttribute();

            // I
            byte[] i = new byte[2];
            System.arraycopy(bytes, index, i, 0, 2);
            index += 2;
            temp.setI(Tools.byte2Int2(i, 0));

            // T
            byte[] t = new byte[1];
            System.arraycopy(bytes, index, t, 0, 1);
            index += 1;
            temp.setT(Tools.byte2Int1(t, 0));
            // Validation runs after reading T but before the value, so a mismatch is reported
            // before any value bytes are consumed.
            if (defined != null && !defined.isEmpty()){
                TBAttribute par = defined.get(temp.getI());
                if (par == null){
                    throw new Exception("I = " + temp.getI() + " is undefined");
                }
                if (!par.getT().equals(temp.getT())){
                    throw new Exception("I = " + temp.getI() + ",T = " + temp.getT() + " is not match");
                }
            }
            // get T
            DataTypeEnum dataTypeEnum = DataTypeEnum.getDataType(temp.getT());
            if (dataTypeEnum == null){
                throw new Exception("T is null, index = " + index);
            }
            // get length
            Integer length = dataTypeEnum.getLen();
            if (dataTypeEnum == DataTypeEnum.VARCHAR || dataTypeEnum == DataTypeEnum.BYTE_ARRAY){
                byte[] len = new byte[2];
                System.arraycopy(bytes, index, len, 0, 2);
                index += 2;
                length = Tools.byte2Int2(len, 0);
            }
            if (length == null){
                throw new Exception("L is null, index = " + index);
            }

            //V
            byte[] vlaue = new byte[length];
            System.arraycopy(bytes, index, vlaue, 0, length);
            index += length;
            // The value bytes are converted according to the decoded type; the record is added
            // only after its whole value has been read.
            Object v = getValue(vlaue,dataTypeEnum);
            temp.setV(v);
            points.add(temp);
        }
    }


    private static Object getValue(byte[] vlaue,DataTypeEnum type){
        // BOOL is decoded the same way as SIGNED_BYTE, so it yields an Integer rather than a
        // boolean. VARCHAR and BYTE_ARRAY come back as strings, the BYTE_ARRAY one in hex form;
        // these are the forms getValueByte accepts on the way back.
        switch (type){
            case BYTE:{
                return Tools.byte2Int1(vlaue, 0);// 0-255
            }
            case BOOL:
            case SIGNED_BYTE:{
                return Tools.signedByte2Int1(vlaue, 0);// -128-127
            }
            case SHORT:{
                return Tools.byte2Int2(vlaue, 0);// 0-65535
            }
            case SIGNED_SHORT:{
                return Tools.signedByte2Int2(vlaue, 0);// -32768 - 32767
            }
            case SIGNED_INT:{
                return Tools.bytes2Int21(vlaue, 0);
            }
            case INT:{
                return Tools.getUnsignedIntt(vlaue, 0);
            }
            case FLOAT:{
                return Tools.byte2float(vlaue, 0);
            }
            case VARCHAR:{
                return Tools.bytesToString(vlaue);
            }
            case BYTE_ARRAY:{
                return Tools.BinaryToHexString(vlaue);
            }
            default:
                return null;
        }
    }

    /**
     * 反解析CmbToBytes，解析指定数据格式的数据，此方法，如果一哥数据类型定义错误，将导致后面的所有属性解析错乱<br>
     * 该方法未检查I属性是否存在，默认按照定义的数据格式进行解析
     *
     */
    @Deprecated
    public static String parseHex(List<TBAttribute> data) {
        byte[] decode = parseByteArray(data);
        if (decode != null) {
            return Tools.BinaryToHexString(decode);
        }
        return null;
    }
    public static String parseHex(List<TBAttribute> data, Map<Integer, TBAttribute> defined) {
        byte[] decode = parseByteArray(data,defined);
        if (decode != null) {
            return Tools.BinaryToHexString(decode);
        }
        return null;
    }

    /**
     * 反解析CmbToBytes，解析指定数据格式的数据，此方法，如果一哥数据类型定义错误，将导致后面的所有属性解析错乱<br>
     * 该方法未检查I属性是否存在，默认按照定义的数据格式进行解析
     */
    public static String parseBase64(List<TBAttribute> data) {
        byte[] decode = parseByteArray(data);
        if (decode != null) {
            return Base64Util.encodeToString(decode);
        }
        return null;
    }
    public static String parseBase64(List<TBAttribute> data,Map<Integer, TBAttribute> defined) {
        byte[] decode = parseByteArray(data,defined);
        if (decode != null) {
            return Base64Util.encodeToString(decode);
        }
        return null;
    }
    public static byte[] parseByteArray(List<TBAttribute> data) {
        return parseByteArray(data,null);
    }
    public static byte[] parseByteArray(List<TBAttribute> data, Map<Integer, TBAttribute> defined) {
        byte[] parse = null;
        for (TBAttribute temp : data) {
            if (defined!=null && defined.size()>0){
                TBAttribute integerPointMap = defined.get(temp.getI());
                if (null == integerPointMap) {
                    Log.i("ITV", "index = " + temp.getI() + "未被定义");
                    return null;
                }
                if (!comparePoint(integerPointMap, temp)) {
                    return null;
                }
            }
            byte[] b1 = getPointByte(temp);
            if (parse == null){
                parse = b1;
            }else {
                parse = Tools.concat(parse, b1);
            }
        }
        return parse;
    }

    private static boolean comparePoint(TBAttribute integerPointMap, TBAttribute temp) {
        // The type comes from the definition, not from the record. Only fixed-width types must
        // have a value, since a null VARCHAR or BYTE_ARRAY is encoded as a zero length. An empty
        // string also counts as missing.
        DataTypeEnum dataTypeEnum = DataTypeEnum.getDataType(integerPointMap.getT());
        if (dataTypeEnum != DataTypeEnum.VARCHAR && DataTypeEnum.BYTE_ARRAY != dataTypeEnum) {
            Object v = temp.getV();
            if (v == null || "".equals(v)) {
                Log.i("ITV", "index=" + temp.getI() + " 的 value is null，无法下发");
                return false;
            }
        }
        return true;
    }

    private static byte[] getPointByte(TBAttribute t) {
        if (t.getI() == null || t.getT() == null) {
            return null;
        }
        // i
        byte[] bi = Tools.itob(t.getI(), 2);
        // t
        byte b = t.getT().byteValue();
        byte[] bt = new byte[1];
        bt[0] = b;

        // v
        byte[] bv = getValueByte(t);

        //所有数据的长度 length
        int allBytesLength = bi.length + 1 ;

        byte[] bl = null;
        if (DataTypeEnum.VARCHAR.getValue() == t.getT() || DataTypeEnum.BYTE_ARRAY.getValue() == t.getT()){
            // A null variable-length value becomes an empty array, so the record still carries a
            // zero length field.
            if (bv == null) {
                bv = new byte[0];
            }
            bl = Tools.itob(bv.length,2);
            allBytesLength += bl.length;
        }
        allBytesLength += bv.length;
        byte[] b1 = new byte[allBytesLength];
        // i
        System.arraycopy(bi, 0, b1, 0, bi.length);
        // t
        System.arraycopy(bt, 0, b1, bi.length, bt.length);
        // l
        if (bl != null){
            // The value is written after the length field when there is one, otherwise straight
            // after T.
            System.arraycopy(bl, 0, b1, bi.length + 1, bl.length);
            // v
            System.arraycopy(bv, 0, b1, bi.length  + 1 +bl.length, bv.length);
        }else {
            // v
            System.arraycopy(bv, 0, b1, bi.length  + 1 , bv.length);
        }
        return b1;
    }


    //将属性V，已byte数组形式返回
    private static byte[] getValueByte(TBAttribute t) {
        if (t.getV() == null) {
            Log.i("ITV", "put down data to device, the index " + t.getI() + ", value is null");
            return null;
        }

        DataTypeEnum type = DataTypeEnum.getDataType(t.getT());
        // Values may arrive as Byte, Integer or String, so most cases go through String.valueOf
        // and a parse. A string that does not parse throws NumberFormatException to the caller.
        switch (type) {
            case BOOL:
            case SIGNED_BYTE:
            {
                if (t.getV() instanceof Byte) {
                    byte[] bv = new byte[1];
                    bv[0] = (Byte) t.getV();
                    return bv;
                } else {
                    // A value that is not a Byte must be an Integer here. byteValue keeps only the
                    // low 8 bits, so 200 becomes -56.
                    byte b = ((Integer) t.getV()).byteValue();
                    byte[] bv = new byte[1];
                    bv[0] = b;
                    return bv;
                }
            }
            case BYTE:{
                if (t.getV() instanceof Byte) {
                    byte[] bv = new byte[1];
                    bv[0] = (Byte) t.getV();
                    return bv;
                } else {
                    byte[] bv = Tools.itob(Integer.parseInt(String.valueOf(t.getV())), 1);
                    return bv;
                }
            }
            case SHORT:{
                byte[] bv = Tools.itob(Integer.parseInt(String.valueOf(t.getV())), 2);
                return bv;
            }
            case SIGNED_SHORT: {
                // Short.parseShort rejects values outside -32768 to 32767 instead of truncating
                // them.
                byte[] bv = Tools.itob(Short.parseShort(String.valueOf(t.getV())), 2);
                return bv;
            }
            case SIGNED_INT:{
                byte[] bv = Tools.itob(Integer.parseInt(String.valueOf(t.getV())),4);
                return bv;
            }
            case INT: {
                // The value is parsed as a long, so unsigned values above Integer.MAX_VALUE, up to
                // 4294967295, can be given, matching the unsigned decode of INT.
                byte[] bv = Tools.itob(Long.parseLong(String.valueOf(t.getV())), 4);
                return bv;
            }
            case FLOAT:{
                return Tools.float2byte(Float.parseFloat(t.getV().toString()));
            }
            case VARCHAR:{
                return Tools.StringToByte((String) t.getV());
            }
            case BYTE_ARRAY:{
                // BYTE_ARRAY values are hex text, the same form getValue produces when decoding.
                return Tools.hexStringToBytes(t.getV().toString());
            }
            default:
                break;
        }

        // Reached only through the default branch, for type codes that have no encoding case.
        Log.i("ITV", "put down data to device, the index " + t.getI() + ", type " + t.getT() + " is unknow");
        return null;
    }

}
