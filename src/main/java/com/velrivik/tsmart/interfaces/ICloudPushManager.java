/*
 * Push registration contract that exposes device and channel ids and a registration flag.
 */
package com.velrivik.tsmart.interfaces;

public interface ICloudPushManager {

    String getDeviceId();

    String getChannelId();

    boolean isHasRegister();

    void setCloudUserManager(ICloudUserManager iCloudUserManager);

    void appInit();
}
