/*
 * Plain data holder for one linked external account: a numeric kind plus a display name and an
 * avatar image reference, all empty until set after the no-argument constructor.
 */
package com.velrivik.tsmart.cloud.entity;


/**
 * 绑定的第三方账号
 */
public class ThirdUserInfo {

    /** 1：QQ 2：微信 */
    private int type;
    private String thirdName;
    /**
     * Image reference kept as raw text; no format is checked.
     */
    private String thirdHeadImg;

    public ThirdUserInfo() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getThirdName() {
        return thirdName;
    }

    public void setThirdName(String thirdName) {
        this.thirdName = thirdName;
    }

    public String getThirdHeadImg() {
        return thirdHeadImg;
    }

    public void setThirdHeadImg(String thirdHeadImg) {
        this.thirdHeadImg = thirdHeadImg;
    }

}
