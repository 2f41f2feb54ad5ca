/*
 * Declares an HTTP UI callback for JSON object responses and adds no behaviour of its own.
 */
package com.velrivik.smartlib.vm

import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback

class AddLinkageVMRemoveConditionClosure2 : HttpUICallback<JsonObject>() {
}
