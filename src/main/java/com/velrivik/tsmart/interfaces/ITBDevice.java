/*
 * Device contract that combines identity fields, online flags and data-point update hooks; updates
 * arrive either as a TBAttribute list or as a map with string keys.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.lib.itv.TBAttribute;

import java.util.List;
import java.util.Map;

public interface ITBDevice {

    String getDeviceId();

    String getDeviceName();

    String getDeviceUuid();

    String getProductId();

    String getDeviceUid();

    String getExtAddr();

    String getCompanyId();

    String getDeviceKey();

    int getDeviceType();

    /**
     * Only the general online flag has a setter; mesh online state can only be read here.
     */
    void setOnline(boolean online);

    boolean isOnline();

    boolean isMeshOnline();

    void notifyDataPointUpdate(List<TBAttribute> dataValueList);

    void notifyDataPointUpdate(Map<String, TBAttribute> dataValueMap);

    int getUnicastAddr();


}
