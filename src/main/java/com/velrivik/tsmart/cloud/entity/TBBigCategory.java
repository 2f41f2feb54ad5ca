/*
 * greenDAO entity for a product category group: a string id, a name and a list of
 * TBProductCategory, stored in TBBIG_CATEGORY by TBBigCategoryDao. The list has no table of its
 * own. ProductCategoriesConverter turns it into a JSON string held in one TEXT column and parses
 * it back when rows are read.
 */
package com.velrivik.tsmart.cloud.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.List;
import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 单品目录（产品大类）
 */
@Entity
public class TBBigCategory {

    @Id
    private String id;
    /** 单品目录名称 */
    private String categorName;
    /**
     * columnType String makes greenDAO store the list through the converter as text; changing the
     * element type changes what the JSON already stored must parse into.
     */
    @Convert(converter = ProductCategoriesConverter.class, columnType = String.class)
    private List<TBProductCategory> productCategories;

    public TBBigCategory(String id, String categorName, List<TBProductCategory> productCategories) {
        this.id = id;
        this.categorName = categorName;
        this.productCategories = productCategories;
    }

    public TBBigCategory() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategorName() {
        return categorName;
    }

    public void setCategorName(String categorName) {
        this.categorName = categorName;
    }

    public List<TBProductCategory> getProductCategories() {
        return productCategories;
    }

    public void setProductCategories(List<TBProductCategory> productCategories) {
        this.productCategories = productCategories;
    }

    /** productCategories 以 JSON 存入数据库 */
    public static class ProductCategoriesConverter implements PropertyConverter<List<TBProductCategory>, String> {
        @Override
        public List<TBProductCategory> convertToEntityProperty(String databaseValue) {
            // The TypeToken keeps the generic element type, so Gson builds TBProductCategory
            // objects rather than untyped maps; a null column gives a null list, not an empty one.
            return databaseValue == null ? null : new Gson().<List<TBProductCategory>>fromJson(databaseValue, new TypeToken<List<TBProductCategory>>() {
            }.getType());
        }

        @Override
        public String convertToDatabaseValue(List<TBProductCategory> entityProperty) {
            // An empty list is stored as "[]" and reads back as an empty list, while null stays
            // null.
            return entityProperty == null ? null : new Gson().toJson(entityProperty);
        }
    }

}
