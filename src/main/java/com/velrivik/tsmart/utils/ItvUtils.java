/*
 * Parses device data into TBAttribute records and turns a record's value back into bytes.
 * getPoints drives getPoint, which walks the buffer one record at a time. Each record is an id, a
 * type and a value; the id and type can be checked against an optional product map, and values are
 * converted by getValue. getValueByte goes the other way for a single record. Multi-byte fields
 * read from the device are reversed with bytesReverseOrder before conversion.
 */
package com.velrivik.tsmart.utils;

import android.util.Log;

import com.velrivik.lib.itv.DataTypeEnum;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.lib.itv.Tools;
import com.velrivik.tsmart.AppSigMesh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ItvUtils {

    /**
     * parse down data
     *
     * @param data byte[] data from device
     * @return List<TBAttribute> list
     */
    public static List<TBAttribute> getPoints(byte[] data) {
        // Any exception ends parsing but is only logged, so the returned list holds the records
        // read before the failure, possibly none.
        List<TBAttribute> ps = new ArrayList<TBAttribute>();
        // Integer is immutable, so the position getPoint advances is never seen here; idx only
        // sets the start at 0.
        Integer idx = 0;
        try {
            getPoint(data, idx, ps, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("ITV", e.getMessage());
        }
        return ps;
    }

    /**
     * Same as getPoints(byte[]), but when productPoint is non-empty each record's id must be a key
     * in it and its type must match, or parsing stops.
     */
    public static List<TBAttribute> getPoints(byte[] data, Map<Integer, TBAttribute> productPoint) {
        List<TBAttribute> ps = new ArrayList<TBAttribute>();
        Integer idx = 0;
        try {
            getPoint(data, idx, ps, productPoint);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("ITV", e.getMessage());
        }
        return ps;
    }

    /**
     * parse down data
     *
     * @param data byte[] data from device
     * @param idx  parsing start point
     * @param ps   relt list
     */
    private static void getPoint(byte[] data, Integer idx, List<TBAttribute> ps, Map<Integer, TBAttribute> productPoint) throws Exception {
        int len = data.length;
        // Fewer than three bytes cannot hold an id and a type, so no record is produced.
        if (len < 3) {
            Log.i("ITV", "no data to parse.");
            return;
        }

        // Each pass reads one record: a 2-byte id, a 1-byte type, a 2-byte length for VARCHAR and
        // BYTE_ARRAY only, then the value. Example: a VARCHAR with 5 value bytes moves idx
        // 0→2→3→5→10. A record cut short makes System.arraycopy throw IndexOutOfBoundsException,
        // which getPoints catches.
        while (idx < len) {
            TBAttribute p = TBAttribute.newTBAttribute();
            byte[] src = new byte[2];
            System.arraycopy(data, idx, src, 0, 2);
            idx = idx + 2;
            // The two id bytes are reversed before conversion, as are the length prefix and the
            // value below.
            p.setI(Tools.byte2Int2(bytesReverseOrder(src), 0));

            src = new byte[1];
            System.arraycopy(data, idx, src, 0, 1);
            idx = idx + 1;
            p.setT(Tools.byte2Int1(src, 0));
            // A null or empty map disables the id and type checks.
            if (productPoint != null && !productPoint.isEmpty()) {
                TBAttribute product = productPoint.get(p.getI());
                if (product == null) throw new Exception("I = " + p.getI() + " is undefined");
                if (!product.getT().equals(p.getT())) {
                    throw new Exception("I = " + p.getI() + ",T = " + p.getT() + " is not match");
                }
            }
            DataTypeEnum type = DataTypeEnum.getDataType(p.getT());
            if (type == null) {
                throw new Exception("T is null, index = " + idx);
            }
            Integer length = type.getLen();
            // Variable-size types take their length from the data rather than from the enum.
            if (type == DataTypeEnum.VARCHAR || type == DataTypeEnum.BYTE_ARRAY) {
                src = new byte[2];
                System.arraycopy(data, idx, src, 0, 2);
                idx = idx + 2;
                length = Tools.byte2Int2(bytesReverseOrder(src), 0);
            }
            if (length == null) {
                throw new Exception("L is null, index = " + idx);
            }
            src = new byte[length];
            System.arraycopy(data, idx, src, 0, length);
            idx = idx + length;
            // Value bytes are reversed before getValue, including VARCHAR text and BYTE_ARRAY
            // bytes.
            p.setV(getValue(bytesReverseOrder(src), type));
            ps.add(p);
        }
    }

    /**
     * parse data by type
     *
     * @param src  data
     * @param type data type
     * @return data object
     */
    private static Object getValue(byte[] src, DataTypeEnum type) {
        switch (type) {
            case FLOAT:
                return Tools.byte2float(src, 0);
            case INT:
                return Tools.getUnsignedIntt(src, 0);
            case SIGNED_INT:
                return Tools.bytes2Int21(src, 0);
            case SHORT:
                return Tools.byte2Int2(src, 0);
            case SIGNED_SHORT:
                return Tools.signedByte2Int2(src, 0);
            case BOOL:
                // True only when the first byte, read as signed, equals 1; any other value gives
                // false.
                return Tools.signedByte2Int1(src, 0) == 1;
            case BYTE:
                return Tools.byte2Int1(src, 0);
            case SIGNED_BYTE:
                return Tools.signedByte2Int1(src, 0);
            case VARCHAR:
                return Tools.bytesToString(src);
            case BYTE_ARRAY:
                return Tools.BinaryToHexString(src);

            default:
                break;
        }
        // Types without a case give a null value, which getPoint still adds to the list.
        return null;
    }

    /**
     * get data byte[]
     *
     * @param point attribute
     * @return byte[] package value
     */
    public static byte[] getValueByte(TBAttribute point) {
        // A null value gives an empty array and a log line instead of an exception.
        if (point.getV() == null) {
            Log.i(AppSigMesh.class.getSimpleName(), "put down data to device, the index " + point.getI() + ", value is null");
            return new byte[0];
        }
        DataTypeEnum type = DataTypeEnum.getDataType(point.getT());
        switch (type) {
            case INT:
                // Numeric cases go through Double.valueOf(String.valueOf(v)), so Integer, Double
                // and numeric strings are all accepted and fractions are truncated; for example,
                // "12.7" encodes as 12.
                return Tools.itoReverseB(Double.valueOf(String.valueOf(point.getV())).longValue(), 4);
            case SIGNED_INT:
                return Tools.itoReverseB(Double.valueOf(String.valueOf(point.getV())).intValue(), 4);
            case FLOAT:
                return Tools.float2byte(Float.parseFloat(point.getV().toString()));
            case SHORT:
                return Tools.itoReverseB(Double.valueOf(String.valueOf(point.getV())).intValue(), 2);
            case SIGNED_SHORT:
                // shortValue narrows out-of-range numbers; for example, 40000 becomes -25536.
                return Tools.itoReverseB(Double.valueOf(String.valueOf(point.getV())).shortValue(), 2);
            case BOOL:
                try {
                    // Numeric text such as "1" is parsed as a byte. Other text, including "true",
                    // throws NumberFormatException and is read by parseBoolean, so "true" gives 1
                    // and anything else gives 0.
                    byte b = point.getV() == null ? 0 : Byte.parseByte(point.getV().toString());
                    return Tools.itoReverseB(b, 1);
                } catch (NumberFormatException e) {
                    int val = Boolean.parseBoolean(point.getV().toString()) ? 1 : 0;
                    return Tools.itoReverseB(val, 1);
                } catch (Throwable e) {
                    return Tools.itoReverseB(0, 1);
                }
            case BYTE:
                if (point.getV() instanceof Byte)
                    return new byte[]{(Byte) point.getV()};
                // Non-Byte values are parsed as int text, such as "255".
                return Tools.itoReverseB(Integer.parseInt(String.valueOf(point.getV())), 1);
            case SIGNED_BYTE:
                if (point.getV() instanceof Byte)
                    return new byte[]{(Byte) point.getV()};
                // Any non-Byte value must be an Integer; only its low 8 bits are kept, so 200
                // becomes -56.
                return new byte[]{((Integer) point.getV()).byteValue()};
            case VARCHAR:
                return Tools.StringToByte((String) point.getV());
            case BYTE_ARRAY:
                return Tools.hexStringToBytes(point.getV().toString());
            default:
                Log.i(AppSigMesh.class.getSimpleName(), "put down data to device, the index " + point.getI() + ", type " + point.getT() + " is unknow");
                return new byte[0];
        }
    }

    /**
     * Returns a new reversed copy and leaves b unchanged; for example, {1, 2, 3} gives {3, 2, 1},
     * and an empty array gives an empty array.
     */
    public static byte[] bytesReverseOrder(byte[] b) {
        int length = b.length;
        byte[] c = new byte[length];

        for (int loop = length - 1; loop >= 0; loop--) {
            c[length - loop - 1] = b[loop];
        }
        return c;
    }
}
