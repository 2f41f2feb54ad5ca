/*
 * Lets the mFamilyEntity of a SceneActivityVM be read and written through a Kotlin mutable
 * property reference bound to that instance; get returns the current value and set replaces it.
 */
package com.velrivik.smartlib.vm

import com.velrivik.tsmart.cloud.entity.FamilyEntity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class SceneActivityVMDeleteSceneClosure(vm: SceneActivityVM) : MutablePropertyReference0(vm) {
    override val name: String
        get() = "mFamilyEntity"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(SceneActivityVM::class.java)
    }

    override fun getSignature(): String {
        return "getMFamilyEntity()Lcom/velrivik/tsmart/cloud/entity/FamilyEntity;"
    }

    public override fun get(): Any? {
        return (this.receiver as SceneActivityVM).mFamilyEntity
    }

    /**
     * The cast throws for null or for any value that is not a FamilyEntity, so only FamilyEntity
     * instances can be stored.
     */
    public override fun set(value: Any?) {
        (this.receiver as SceneActivityVM).mFamilyEntity = value as FamilyEntity
    }
}
