/*
 * Contract for looking up devices by id, by uid, or by MAC together with uuid; the MQTT and mesh
 * managers are linked in through setters.
 */
package com.velrivik.tsmart.interfaces;

import java.util.List;

public interface ICloudDeviceManager {

    List<ITBDevice> getDevices();

    ITBDevice findDeviceByDeviceId(String deviceId);

    ITBDevice findDeviceByDeviceUid(String deviceUid);

    ITBDevice findDeviceByDeviceMac(String deviceMac,String deviceUuid);

    void setCloudMqtt(ICloudMqttManager cloudMqttManager);

    void setSigMesh(ISigMeshManager sigMeshManager);
}
