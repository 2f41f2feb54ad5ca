/*
 * Holds one slide captcha: the background and slider images as Base64 strings and the slider's
 * vertical coordinate as an int, with plain accessors.
 */
package com.velrivik.tsmart.cloud.entity;


/**
 * 滑动验证码
 */
public class SlideVerificationCodeEntity {

    /** 背景图（Base64） */
    private String srcImage;
    /** 滑块图（Base64） */
    private String markImage;
    /** 滑块纵坐标 */
    private int milliY;

    public SlideVerificationCodeEntity() {
    }

    public String getSrcImage() {
        return srcImage;
    }

    public void setSrcImage(String srcImage) {
        this.srcImage = srcImage;
    }

    public String getMarkImage() {
        return markImage;
    }

    public void setMarkImage(String markImage) {
        this.markImage = markImage;
    }

    public int getMilliY() {
        return milliY;
    }

    public void setMilliY(int milliY) {
        this.milliY = milliY;
    }

}
