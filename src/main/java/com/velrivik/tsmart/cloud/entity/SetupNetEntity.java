/*
 * Text for one step of the network setup guide: an intro image address, a tip and a button label,
 * all strings with plain accessors.
 */
package com.velrivik.tsmart.cloud.entity;


/**
 * 配网步骤说明
 */
public class SetupNetEntity {

    /** 引导图片地址 */
    private String intro;
    private String tips;
    private String btnText;

    public SetupNetEntity() {
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

}
