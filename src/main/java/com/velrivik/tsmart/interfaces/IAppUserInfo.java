/*
 * Read-only view of a user's profile; sex, height and marital status are ints, and weight is a
 * float.
 */
package com.velrivik.tsmart.interfaces;

public interface IAppUserInfo {

    String getHeadImgUrl();

    String getPersonalizedSignature();

    String getAddress();

    String getBirthday();

    float getWeight();

    int getSex();

    int getHeight();

    String getOccupation();

    String getCompany();

    String getPlace();

    String getTelephone();

    String getWechat();

    String getQQ();

    String getWeibo();

    int getMaritalStatus();

    String getEducation();
}
