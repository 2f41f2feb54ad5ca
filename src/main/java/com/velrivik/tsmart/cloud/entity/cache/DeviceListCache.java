/*
 * greenDAO entity that caches one family's device list for one user. A unique index on (userId,
 * familyId) allows at most one row per pair, while an auto-assigned Long id serves as the primary
 * key. The device list lives in a single text column as JSON through the nested ListConverter,
 * which DeviceListCacheDao calls on every bind and read.
 */
package com.velrivik.tsmart.cloud.entity.cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import java.util.List;
import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 家庭设备列表缓存
 */
@Entity(indexes = {@Index(value = "userId,familyId", unique = true)})
public class DeviceListCache {

    // Null until the first insert, after which DeviceListCacheDao sets it from the SQLite row id.
    @Id
    private Long id;
    private String userId;
    private String familyId;
    // Stored through ListConverter as String text, not as a separate table.
    @Convert(converter = ListConverter.class, columnType = String.class)
    private List<TBDevice> list;

    public DeviceListCache(Long id, String userId, String familyId, List<TBDevice> list) {
        this.id = id;
        this.userId = userId;
        this.familyId = familyId;
        this.list = list;
    }

    public DeviceListCache() {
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

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public List<TBDevice> getList() {
        return list;
    }

    public void setList(List<TBDevice> list) {
        this.list = list;
    }

    /** list 以 JSON 存入数据库 */
    public static class ListConverter implements PropertyConverter<List<TBDevice>, String> {
        @Override
        public List<TBDevice> convertToEntityProperty(String databaseValue) {
            // Gson needs the TypeToken to rebuild List<TBDevice> with its element type. A null
            // column gives a null list, and stored JSON [] gives an empty list.
            return databaseValue == null ? null : new Gson().<List<TBDevice>>fromJson(databaseValue, new TypeToken<List<TBDevice>>() {
            }.getType());
        }

        @Override
        public String convertToDatabaseValue(List<TBDevice> entityProperty) {
            // A null list is stored as SQL NULL, and an empty list becomes the text [].
            return entityProperty == null ? null : new Gson().toJson(entityProperty);
        }
    }

}
