/*
 * Mesh connection contract: auto-connect with or without a device list and flag, and report the
 * on/off state of each node.
 */
package com.velrivik.tsmart.interfaces;

import java.util.List;

public interface ISigMeshManager {

    void setCloudDeviceManager(ICloudDeviceManager tbDeviceService);

    void autoConnect(List<ITBDevice> allMeshDevices,boolean isSigMeshOnly);

    void autoConnect();

    List<INodeInfo> getNodeInfo();
}
