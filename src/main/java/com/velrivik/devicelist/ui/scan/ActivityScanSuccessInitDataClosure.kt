/*
 * Exposes ActivityScanSuccess.qrBean of one captured instance as a KMutableProperty0: get and set
 * cast the stored receiver and forward to the field, while name, owner and signature describe the
 * property to Kotlin reflection.
 */
package com.velrivik.devicelist.ui.scan

import com.velrivik.base.bean.QRShareBean

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound property reference to ActivityScanSuccess.qrBean
internal class ActivityScanSuccessInitDataClosure(success: ActivityScanSuccess) : MutablePropertyReference0(success) {
    override fun get(): Any? {
        // Reading before initData assigns the field throws, since qrBean is lateinit.
        return (receiver as ActivityScanSuccess).qrBean
    }

    override fun set(value: Any?) {
        (receiver as ActivityScanSuccess).qrBean = value as QRShareBean
    }

    override val name: String get() {
        return "qrBean"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ActivityScanSuccess::class.java)
    }

    override fun getSignature(): String {
        return "getQrBean()Lcom/velrivik/base/bean/QRShareBean;"
    }
}
