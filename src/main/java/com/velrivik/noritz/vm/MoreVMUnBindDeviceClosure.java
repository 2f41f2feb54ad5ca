/*
 * Gives Kotlin reflection read and write access to one MoreVM instance's mFamilyEntity field. get
 * and set cast the bound receiver to MoreVM and use the field directly.
 */
package com.velrivik.noritz.vm;

import com.velrivik.tsmart.cloud.entity.FamilyEntity;

import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/**
 * Bound reference to the mFamilyEntity property of a MoreVM.
 */
final class MoreVMUnBindDeviceClosure extends MutablePropertyReference0 {
    @Override
    public Object get() {
        return ((MoreVM) receiver).mFamilyEntity;
    }

    @Override
    public void set(Object o) {
        ((MoreVM) receiver).mFamilyEntity = (FamilyEntity) o;
    }

    MoreVMUnBindDeviceClosure(MoreVM vm) {
        super(vm);
    }

    @Override
    public String getName() {
        return "mFamilyEntity";
    }

    @Override
    public KDeclarationContainer getOwner() {
        // The Kotlin runtime's Reflection helper looks up or creates MoreVM's Kotlin class.
        return Reflection.getOrCreateKotlinClass(MoreVM.class);
    }

    @Override
    public String getSignature() {
        // The getter in JVM descriptor form: no arguments, returns FamilyEntity.
        return "getMFamilyEntity()Lcom/velrivik/tsmart/cloud/entity/FamilyEntity;";
    }
}
