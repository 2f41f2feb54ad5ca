/*
 * greenDAO entity caching one family's linkage list for one user. The unique (userId, familyId)
 * index permits at most one row per pair, and the Long id is the primary key. The list is
 * serialized to one JSON text column by the nested ListConverter whenever the row is written, and
 * parsed back whenever it is read.
 */
package com.velrivik.tsmart.cloud.entity.cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrivik.tsmart.cloud.entity.LinkageEntity;
import java.util.List;
import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 家庭联动列表缓存
 */
@Entity(indexes = {@Index(value = "userId,familyId", unique = true)})
public class LinkageListCache {

    // Null before the first insert; the key is then taken from the SQLite row id.
    @Id
    private Long id;
    private String userId;
    private String familyId;
    // Persisted as a String column via ListConverter rather than as related rows.
    @Convert(converter = ListConverter.class, columnType = String.class)
    private List<LinkageEntity> list;

    public LinkageListCache(Long id, String userId, String familyId, List<LinkageEntity> list) {
        this.id = id;
        this.userId = userId;
        this.familyId = familyId;
        this.list = list;
    }

    public LinkageListCache() {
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

    public List<LinkageEntity> getList() {
        return list;
    }

    public void setList(List<LinkageEntity> list) {
        this.list = list;
    }

    /** list 以 JSON 存入数据库 */
    public static class ListConverter implements PropertyConverter<List<LinkageEntity>, String> {
        @Override
        public List<LinkageEntity> convertToEntityProperty(String databaseValue) {
            // The TypeToken gives Gson the element type, so entries come back as LinkageEntity
            // objects. Null text yields a null list.
            return databaseValue == null ? null : new Gson().<List<LinkageEntity>>fromJson(databaseValue, new TypeToken<List<LinkageEntity>>() {
            }.getType());
        }

        @Override
        public String convertToDatabaseValue(List<LinkageEntity> entityProperty) {
            // A null list stays SQL NULL, and an empty list becomes [].
            return entityProperty == null ? null : new Gson().toJson(entityProperty);
        }
    }

}
