/*
 * Pairs a product id with a panel version string and a url, as plain mutable data with no logic.
 * All three fields stay null until their setters are called.
 */
package com.velrivik.tsmart.cloud.entity;


/**
 * 设备面板信息
 */
public class PanelInfoEntity {

    private String productId;
    private String version;
    private String url;

    public PanelInfoEntity() {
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
