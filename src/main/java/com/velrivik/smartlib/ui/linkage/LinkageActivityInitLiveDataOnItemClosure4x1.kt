/*
 * Exposes a LinkageActivity's mFamilyEntity as a mutable property reference: get and set cast the
 * bound receiver and go through the property, while the name, owner and signature describe that
 * property. Passing null to set throws, because it casts to the non-null FamilyEntity.
 */
package com.velrivik.smartlib.ui.linkage

import com.velrivik.tsmart.cloud.entity.FamilyEntity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class LinkageActivityInitLiveDataOnItemClosure4x1(activity: LinkageActivity) :
    MutablePropertyReference0(activity) {
    override fun get(): Any? = (receiver as LinkageActivity).mFamilyEntity

    override fun set(value: Any?) {
        (receiver as LinkageActivity).mFamilyEntity = value as FamilyEntity
    }

    override val name: String
        get() = "mFamilyEntity"

    override fun getOwner(): KDeclarationContainer = LinkageActivity::class

    override fun getSignature(): String =
        "getMFamilyEntity()Lcom/velrivik/tsmart/cloud/entity/FamilyEntity;"
}
