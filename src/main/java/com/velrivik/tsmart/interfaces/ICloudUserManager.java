/*
 * Login-state contract that provides the token, login mode and current user, and links to the MQTT
 * and push managers.
 */
package com.velrivik.tsmart.interfaces;

public interface ICloudUserManager {

    boolean isTokenInvalid();

    void needCheckHttpToken();

    ITBUser loginUser();

    boolean isHttpLogin();

    Integer getLoginMode();

    String getToken();

    void setCloudMqtt(ICloudMqttManager tbMqtt);

    void setCloudPushManager(ICloudPushManager iCloudPush);
}
