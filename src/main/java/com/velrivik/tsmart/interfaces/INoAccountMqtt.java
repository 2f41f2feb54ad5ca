/*
 * MQTT variant that adds a login callback to IBaseMqttLight, along with the same two init
 * overloads.
 */
package com.velrivik.tsmart.interfaces;

import android.content.Context;

public interface INoAccountMqtt extends IBaseMqttLight {

    void setLoginCallback(INoAccountLoginCallback loginCallback);

    void init(Context context);

    void init(Context context, InitOptions initOptions);
}
