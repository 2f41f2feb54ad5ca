/*
 * Handles MQTT send completion by delegating unchanged to MqttSendCommonCallback, adding no
 * behaviour of its own.
 */
package com.velrivik.noritz.vm

import com.velrivik.base.MqttSendCommonCallback
import com.velrivik.lib.mqtt.MqttCommand

/**
 * The internal constructor limits creation to this module.
 */
class SendStringDataPointCallback internal constructor() : MqttSendCommonCallback() {
    override fun onSendComplete(mqttCommand: MqttCommand) {
        super.onSendComplete(mqttCommand)
    }

}
