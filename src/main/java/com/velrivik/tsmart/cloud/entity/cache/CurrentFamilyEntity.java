/*
 * greenDAO entity that maps a user id to the family that user has selected. Because the user id is
 * the primary key, a second row for the same user is rejected as a duplicate unless it replaces
 * the first.
 */
package com.velrivik.tsmart.cloud.entity.cache;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 用户当前选中的家庭
 */
@Entity
public class CurrentFamilyEntity {

    /**
     * String key: CurrentFamilyEntityDao returns it unchanged after an insert instead of using a
     * row id.
     */
    @Id
    private String userId;
    private String familyId;

    public CurrentFamilyEntity(String userId, String familyId) {
        this.userId = userId;
        this.familyId = familyId;
    }

    public CurrentFamilyEntity() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

}
