/*
 * Holds one protocol document as a type code and a url. type defaults to 0, which matches neither
 * code listed on the field.
 */
package com.velrivik.tsmart.cloud.entity;


/**
 * 协议
 */
public class ProtocolDetailEntity {

    /** 1：用户协议 2：隐私政策 */
    private int type;
    private String url;

    public ProtocolDetailEntity() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
