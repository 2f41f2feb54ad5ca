/*
 * Plain profile holder whose public fields are set directly and read back through IAppUserInfo
 * getters, each returning its field unchanged. Nothing is validated or converted: strings may be
 * null, and numeric fields stay 0 until set, so an unset value cannot be told apart from 0.
 */
package com.velrivik.tsmart.cloud.entity;

import com.velrivik.tsmart.interfaces.IAppUserInfo;

/**
 * 用户个人资料
 */
public class AppUserInfo implements IAppUserInfo {

    /**
     * Fields are public, so callers can write them without going through the interface.
     */
    public String headImgUrl;
    public String personalizedSignature;
    public String address;
    public String birthday;
    /**
     * Weight is the only fractional field; sex, height and marital status are whole numbers.
     */
    public float weight;
    public int sex;
    public int height;
    public String occupation;
    public String company;
    public String place;
    public String telephone;
    public String wechat;
    public String qq;
    public String weibo;
    public int maritalStatus;
    public String education;

    @Override
    public String getHeadImgUrl() {
        return headImgUrl;
    }

    @Override
    public String getPersonalizedSignature() {
        return personalizedSignature;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String getBirthday() {
        return birthday;
    }

    @Override
    public float getWeight() {
        return weight;
    }

    @Override
    public int getSex() {
        return sex;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getOccupation() {
        return occupation;
    }

    @Override
    public String getCompany() {
        return company;
    }

    @Override
    public String getPlace() {
        return place;
    }

    @Override
    public String getTelephone() {
        return telephone;
    }

    @Override
    public String getWechat() {
        return wechat;
    }

    @Override
    public String getQQ() {
        return qq;
    }

    @Override
    public String getWeibo() {
        return weibo;
    }

    @Override
    public int getMaritalStatus() {
        return maritalStatus;
    }

    @Override
    public String getEducation() {
        return education;
    }
}
