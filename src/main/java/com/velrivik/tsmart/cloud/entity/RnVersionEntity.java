/*
 * greenDAO entity that stores a version string and a URL for each product id; RnVersionEntityDao
 * maps it to the RN_VERSION_ENTITY table.
 */
package com.velrivik.tsmart.cloud.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 设备面板（RN）版本
 */
@Entity
public class RnVersionEntity {

    /**
     * The product id is the primary key, so the table holds at most one row per product.
     */
    @Id
    private String productId;
    private String version;
    private String url;

    /**
     * All-fields constructor that RnVersionEntityDao.readEntity uses to build an instance from a
     * cursor row.
     */
    public RnVersionEntity(String productId, String version, String url) {
        this.productId = productId;
        this.version = version;
        this.url = url;
    }

    public RnVersionEntity() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
