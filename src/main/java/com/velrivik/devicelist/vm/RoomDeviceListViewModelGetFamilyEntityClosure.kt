/*
 * Exposes the mFamilyEntity field of one RoomDeviceListViewModel as a bound mutable property
 * reference. get and set cast the stored receiver and read or write the field directly, so get
 * throws before init has run; name, owner and signature describe the property to Kotlin
 * reflection.
 */
package com.velrivik.devicelist.vm

import com.velrivik.tsmart.cloud.entity.FamilyEntity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class RoomDeviceListViewModelGetFamilyEntityClosure(model: RoomDeviceListViewModel) : MutablePropertyReference0(model) {
        override fun get(): Any? = (receiver as RoomDeviceListViewModel).mFamilyEntity

        override fun set(value: Any?) {
            (receiver as RoomDeviceListViewModel).mFamilyEntity = value as FamilyEntity
        }

        override val name: String
            get() = "mFamilyEntity"

        override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(RoomDeviceListViewModel::class.java)

        override fun getSignature(): String = "getMFamilyEntity()Lcom/velrivik/tsmart/cloud/entity/FamilyEntity;"
    }
