/*
 * greenDAO entity for a product category, keyed by a string id, holding a type name and its list
 * of TBProduct. The product list is stored in one TEXT column as JSON through
 * ProductListConverter. The category also travels between Android components as a Parcelable that
 * nests each product through TBProduct.CREATOR.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.List;
import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 产品分类
 */
@Entity
public class TBProductCategory implements Parcelable {

    @Id
    private String id;
    private String typeName;
    /**
     * Stored as a single String column; greenDAO calls ProductListConverter on every read and
     * write of this field.
     */
    @Convert(converter = ProductListConverter.class, columnType = String.class)
    private List<TBProduct> productList;

    public TBProductCategory(String id, String typeName, List<TBProduct> productList) {
        this.id = id;
        this.typeName = typeName;
        this.productList = productList;
    }

    public TBProductCategory() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<TBProduct> getProductList() {
        return productList;
    }

    public void setProductList(List<TBProduct> productList) {
        this.productList = productList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.typeName);
        // Writes the list size followed by each product's own parcel form; the constructor reads
        // it back with TBProduct.CREATOR, and a null list comes back as null.
        dest.writeTypedList(this.productList);
    }

    protected TBProductCategory(Parcel in) {
        this.id = in.readString();
        this.typeName = in.readString();
        this.productList = in.createTypedArrayList(TBProduct.CREATOR);
    }

    public static final Creator<TBProductCategory> CREATOR = new Creator<TBProductCategory>() {
        @Override
        public TBProductCategory createFromParcel(Parcel source) {
            return new TBProductCategory(source);
        }

        @Override
        public TBProductCategory[] newArray(int size) {
            return new TBProductCategory[size];
        }
    };

    /** productList 以 JSON 存入数据库 */
    public static class ProductListConverter implements PropertyConverter<List<TBProduct>, String> {
        @Override
        public List<TBProduct> convertToEntityProperty(String databaseValue) {
            // The anonymous TypeToken subclass keeps the generic type so Gson builds TBProduct
            // items rather than maps; a null column gives a null list, not an empty one.
            return databaseValue == null ? null : new Gson().<List<TBProduct>>fromJson(databaseValue, new TypeToken<List<TBProduct>>() {
            }.getType());
        }

        @Override
        public String convertToDatabaseValue(List<TBProduct> entityProperty) {
            // A null list is stored as SQL NULL, while an empty list becomes the JSON text [].
            return entityProperty == null ? null : new Gson().toJson(entityProperty);
        }
    }

}
