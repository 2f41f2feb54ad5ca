/*
 * greenDAO entity caching one user's server domain list, keyed by the user id string so that there
 * is one row per user, together with an int host type. The list is kept in one text column as JSON
 * by the nested ListConverter.
 */
package com.velrivik.tsmart.cloud.entity.cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrivik.tsmart.cloud.entity.DomainEntity;
import java.util.List;
import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 用户的服务器域名缓存
 */
@Entity
public class DomainListCache {

    /** 用户id */
    @Id
    private String id;
    private int hostType;
    /**
     * The column type is String because the list is persisted as JSON text.
     */
    @Convert(converter = ListConverter.class, columnType = String.class)
    private List<DomainEntity> list;

    public DomainListCache(String id, int hostType, List<DomainEntity> list) {
        this.id = id;
        this.hostType = hostType;
        this.list = list;
    }

    public DomainListCache() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getHostType() {
        return hostType;
    }

    public void setHostType(int hostType) {
        this.hostType = hostType;
    }

    public List<DomainEntity> getList() {
        return list;
    }

    public void setList(List<DomainEntity> list) {
        this.list = list;
    }

    /** list 以 JSON 存入数据库 */
    public static class ListConverter implements PropertyConverter<List<DomainEntity>, String> {
        @Override
        public List<DomainEntity> convertToEntityProperty(String databaseValue) {
            // Null text maps back to a null list, and the TypeToken keeps DomainEntity as the
            // element type while Gson parses.
            return databaseValue == null ? null : new Gson().<List<DomainEntity>>fromJson(databaseValue, new TypeToken<List<DomainEntity>>() {
            }.getType());
        }

        @Override
        public String convertToDatabaseValue(List<DomainEntity> entityProperty) {
            // A null list is stored as SQL NULL, and an empty list becomes the text [].
            return entityProperty == null ? null : new Gson().toJson(entityProperty);
        }
    }

}
