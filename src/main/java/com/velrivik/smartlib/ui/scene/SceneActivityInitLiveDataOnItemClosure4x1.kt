/*
 * Gives read and write access to one SceneActivity's mFamilyEntity property as a Kotlin mutable
 * property reference. Both get and set cast the bound receiver to SceneActivity. set also casts
 * its value to a non-null FamilyEntity, so passing null or any other type throws.
 */
package com.velrivik.smartlib.ui.scene

import com.velrivik.tsmart.cloud.entity.FamilyEntity
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class SceneActivityInitLiveDataOnItemClosure4x1(receiver: SceneActivity) :
    MutablePropertyReference0(receiver) {
    override val name: String
        get() = "mFamilyEntity"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(SceneActivity::class.java)

    override fun getSignature() = "getMFamilyEntity()Lcom/velrivik/tsmart/cloud/entity/FamilyEntity;"

    override fun get() = (receiver as SceneActivity).mFamilyEntity

    override fun set(value: Any?) {
        (receiver as SceneActivity).mFamilyEntity = value as FamilyEntity
    }
}
