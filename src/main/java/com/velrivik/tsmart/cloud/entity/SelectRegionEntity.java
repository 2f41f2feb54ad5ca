/*
 * greenDAO entity that stores the province, city and area a user picked for a device, keyed by a
 * Long id that SQLite assigns; SelectRegionEntityDao maps it to SELECT_REGION_ENTITY. The unique
 * index on userId plus deviceId allows only one stored selection for each user and device pair.
 */
package com.velrivik.tsmart.cloud.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

/**
 * 用户为设备选择的地区（维修网点查询）
 */
@Entity(indexes = {@Index(value = "userId,deviceId", unique = true)})
public class SelectRegionEntity {

    @Id
    private Long id;
    private String userId;
    private String deviceId;
    // These three are stored as NOT NULL integers, so a value that is never set is saved as 0.
    private int province;
    private int city;
    private int area;

    public SelectRegionEntity(Long id, String userId, String deviceId, int province, int city, int area) {
        this.id = id;
        this.userId = userId;
        this.deviceId = deviceId;
        this.province = province;
        this.city = city;
        this.area = area;
    }

    public SelectRegionEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getProvince() {
        return province;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

}
