/*
 * Checks the data-point codec in both directions. Seven points of different types are encoded by
 * parseByteArray and decoded by getPoints, and each value and type must survive the round trip. A
 * second test decodes against a definition map keyed by point id and expects nothing back when the
 * id is missing from the map or is defined with another type.
 */
package com.velrivik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velrivik.lib.itv.DataTypeEnum;
import com.velrivik.lib.itv.ITVTools;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.lib.itv.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItvCodecTest {

    @Test
    public void dataPointsEncodeToTlvAndDecodeBack() {
        List<TBAttribute> points = Arrays.asList(
                TBAttribute.newShortAttribute(1, 60000),
                TBAttribute.newSignedShortAttribute(2, (short) -300),
                TBAttribute.newSignedIntAttribute(3, -70000),
                TBAttribute.newIntAttribute(4, 4000000000L),
                TBAttribute.newStringAttribute(5, "温度"),
                TBAttribute.newByteArrayAttribute(6, new byte[]{0x0A, (byte) 0xFF}),
                TBAttribute.newBoolAttribute(7, true));
        // The first point is the short with id 1, so the first five bytes are its whole encoding.
        byte[] bytes = ITVTools.parseByteArray(points);
        // i (2 bytes, big-endian), t, then the value: 60000 = 0xEA60
        assertEquals("0001" + "01" + "EA60", Tools.BinaryToHexString(Arrays.copyOf(bytes, 5)));

        List<TBAttribute> back = ITVTools.getPoints(bytes);
        assertEquals(7, back.size());
        assertEquals(60000, back.get(0).getV());
        assertEquals(-300, back.get(1).getV());
        assertEquals(-70000, back.get(2).getV());
        // 4000000000 is above the int range, so the unsigned int point comes back as a long.
        assertEquals(4000000000L, back.get(3).getV());
        assertEquals("温度", back.get(4).getV());
        // A byte array point decodes to an uppercase hex string rather than bytes, and the bool
        // true decodes to 1.
        assertEquals("0AFF", back.get(5).getV());
        assertEquals(1, back.get(6).getV());
        // The string point keeps the VARCHAR type code on its way back.
        assertEquals(DataTypeEnum.VARCHAR.getValue(), (int) back.get(4).getT());
    }

    @Test
    public void aPointOutsideTheDefinitionOrOfAnotherTypeStopsTheParse() {
        // One short point with id 1 and value 5 is the input to all three checks below.
        byte[] bytes = ITVTools.parseByteArray(Collections.singletonList(TBAttribute.newShortAttribute(1, 5)));
        TBAttribute defined = TBAttribute.newShortAttribute(1, 0);
        // When id 1 is defined as a short, the point decodes.
        assertEquals(1, ITVTools.getPoints(bytes, Collections.singletonMap(1, defined)).size());
        // A map that defines only id 2 yields an empty list for the id 1 point.
        assertTrue(ITVTools.getPoints(bytes, Collections.singletonMap(2, defined)).isEmpty());
        TBAttribute otherType = TBAttribute.newSignedShortAttribute(1, (short) 0);
        // The id matches, but the definition is a signed short, so the list is again empty.
        assertTrue(ITVTools.getPoints(bytes, Collections.singletonMap(1, otherType)).isEmpty());
    }
}
