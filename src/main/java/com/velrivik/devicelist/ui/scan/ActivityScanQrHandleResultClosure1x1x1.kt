/*
 * Exposes ActivityScanQr.mFamilyEntity of one captured instance as a KMutableProperty0: get and
 * set cast the stored receiver and forward to the field, while name, owner and signature describe
 * the property to Kotlin reflection.
 */
package com.velrivik.devicelist.ui.scan

import com.velrivik.tsmart.cloud.entity.FamilyEntity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound property reference to ActivityScanQr.mFamilyEntity
internal class ActivityScanQrHandleResultClosure1x1x1(qr: ActivityScanQr) : MutablePropertyReference0(qr) {
    override fun get(): Any? {
        return (receiver as ActivityScanQr).mFamilyEntity
    }

    /**
     * A null or non-FamilyEntity value fails the cast before any assignment happens.
     */
    override fun set(value: Any?) {
        (receiver as ActivityScanQr).mFamilyEntity = value as FamilyEntity
    }

    override val name: String get() {
        return "mFamilyEntity"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ActivityScanQr::class.java)
    }

    override fun getSignature(): String {
        return "getMFamilyEntity()Lcom/velrivik/tsmart/cloud/entity/FamilyEntity;"
    }
}
