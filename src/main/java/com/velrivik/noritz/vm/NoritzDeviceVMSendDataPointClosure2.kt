package com.velrivik.noritz.vm

import com.velrivik.base.MqttSendCommonCallback
import com.velrivik.lib.mqtt.MqttCommand

class NoritzDeviceVMSendDataPointClosure2 internal constructor() : MqttSendCommonCallback() {
    override fun onSendComplete(mqttCommand: MqttCommand) {
        super.onSendComplete(mqttCommand)
    }

}
