/*
 * Mutable holder of one FamilyRoomEntity, null until setFamilyRoomEntity is called; receivers read
 * whichever room was set last.
 */
package com.velrivik.base.bean;

import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;

/**
 * EventBus粘性事件：当前选中的房间
 */
public class FamilyRoomEvent {
    private FamilyRoomEntity familyRoomEntity;

    public FamilyRoomEntity getFamilyRoomEntity() {
        return familyRoomEntity;
    }

    public void setFamilyRoomEntity(FamilyRoomEntity familyRoomEntity) {
        this.familyRoomEntity = familyRoomEntity;
    }
}
