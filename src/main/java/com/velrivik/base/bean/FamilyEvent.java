/*
 * Mutable holder of one FamilyEntity; it carries null until setFamilyEntity is called, so
 * receivers must allow for null.
 */
package com.velrivik.base.bean;

import com.velrivik.tsmart.cloud.entity.FamilyEntity;

/**
 * EventBus粘性事件：当前选中的家庭
 */
public class FamilyEvent {
    private FamilyEntity familyEntity;

    public FamilyEntity getFamilyEntity() {
        return familyEntity;
    }

    public void setFamilyEntity(FamilyEntity familyEntity) {
        this.familyEntity = familyEntity;
    }
}
