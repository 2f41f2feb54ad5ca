package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.AdEntity;
import com.velrivik.tsmart.cloud.entity.CountryEntity;
import com.velrivik.tsmart.cloud.entity.DomainEntity;
import com.velrivik.tsmart.cloud.entity.MaintainEntity;
import com.velrivik.tsmart.cloud.entity.ModifyUserInfo;
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity;
import com.velrivik.tsmart.cloud.entity.RegionInfo;
import com.velrivik.tsmart.cloud.entity.SetupNetEntity;
import com.velrivik.tsmart.cloud.entity.SlideVerificationCodeEntity;
import com.velrivik.tsmart.cloud.entity.TBUser;
import com.velrivik.tsmart.cloud.entity.ThirdUserInfo;
import com.velrivik.tsmart.cloud.entity.UserGuideData;
import com.velrivik.tsmart.cloud.entity.VerificationCodeType;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户管理
 */
public interface ITSmartUser extends ICloudUserManager {

    /**
     * 登陆
     *
     * @param account  账号
     * @param password 密码
     */
    HttpTask appLogin(String account, String password, HttpFormatCallback<TBUser> callback);

    /**
     * 登录
     */
    HttpTask appLogin2(String account, String password, HttpFormatCallback<TBUser> callback);

    /**
     * APP 初始化配置文件
     *
     * @param appId   接入产商的APP id
     * @param appKey  接入产商的APP key
     * @param channel 渠道名称
     * @param mac     设备号
     */
    HttpTask appInit(String appId, String appKey, String channel, String mac, HttpFormatCallback<JsonObject> callback);

    /**
     * 刷新token
     */
    void refreshToken();

    /**
     * 使用指定的刷新token刷新token
     *
     * @param refreshToken 刷新token
     */
    void refreshToken(String refreshToken);

    /**
     * 发送验证码
     *
     * @param phoneNumber 手机号/邮箱地址
     * @param type        验证码类型
     */
    HttpTask sendVerificationCode(String phoneNumber, VerificationCodeType type, HttpFormatCallback<JsonObject> callback);

    /**
     * 发送验证码v2
     *
     * @param phoneNumber 手机号/邮箱地址
     * @param type        验证码类型
     */
    HttpTask sendVerificationCodeV2(String phoneNumber, VerificationCodeType type, HttpFormatCallback<JsonObject> callback);

    /**
     * 检测验证码是否正确
     *
     * @param phoneNumber 手机号/邮箱
     * @param code        验证码
     */
    HttpTask checkVerificationCode(String phoneNumber, String code, VerificationCodeType type, HttpFormatCallback<JsonObject> callback);

    /**
     * 获取刷新的token
     */
    String getRefreshToken();

    /**
     * 账号注册
     *
     * @param userName 账号
     * @param code     验证码
     * @param password 密码
     */
    HttpTask register(String userName, String code, String password, HttpFormatCallback<JsonObject> callback);

    /**
     * 账号注册220（带语言选择）
     */
    HttpTask register220(String userName, String code, String password, String language, HttpFormatCallback<JsonObject> callback);

    /**
     * 修改账号
     *
     * @param newUserName 新账号
     * @param code        验证码
     */
    HttpTask modifyAccount(String newUserName, String code, HttpFormatCallback<JsonObject> callback);

    /**
     * 判断用户是否已经登陆
     */
    public boolean hasLogin();

    /**
     * 区域查询
     *
     * @param regionId 区域编号
     */
    HttpTask getRegion(int regionId, HttpFormatCallback<ArrayList<RegionInfo>> callback);

    /**
     * 判断是否删除
     */
    HttpTask isDelete(HttpFormatCallback<JsonObject> callback);

    /**
     * 删除判断
     */
    HttpTask delete(HttpFormatCallback<JsonObject> callback);

    /**
     * 上报第三方用户信息
     *
     * @param phoneNumber 手机号/邮箱
     * @param openId      用户第三方id
     * @param type        第三方用户类型
     * @param name        名称
     */
    HttpTask thirdPartyLogin(String phoneNumber, String openId, int type, String name, HttpFormatCallback<TBUser> callback);

    /**
     * 上报第三方用户信息2
     *
     * @param userName 用户名
     * @param openId   用户第三方openId
     * @param type     第三方用户类型
     * @param name     名称
     */
    HttpTask thirdPartyLogin2(String userName, String openId, int type, String name, HttpFormatCallback<TBUser> callback);

    /**
     * 修改用户个人资料 业务层
     *
     * @param modifyUserInfo
     */
    HttpTask modifyUserInfo(ModifyUserInfo modifyUserInfo, HttpFormatCallback<TBUser> callback);

    /**
     * 刷新用户个人资料 业务层
     */
    HttpTask refreshUserInfo(HttpFormatCallback<TBUser> callback);

    /**
     * 快捷登陆 完成发送验证码,按钮倒计时后调用
     *
     * @param phone 手机号/邮箱
     */
    HttpTask appQuickLogin(String phone, String capbthat, HttpFormatCallback<TBUser> callback);

    /**
     * 用户登陆 (TOKENLOGIN)
     */
    HttpTask appTokenLogin(HttpFormatCallback<TBUser> callback);

    HttpTask totalPointShow(HttpFormatCallback<Boolean> callback);

    /**
     * 第三方注册绑定
     */
    HttpTask thirdPartyBindAndLogin(String name, String id, String token, int age, String city, String picture, String phone,
                                    HttpFormatCallback<TBUser> callback);

    /**
     * 绑定手机号或邮箱
     */
    HttpTask bindPhoneOrEmail(String phone, String id, String token, HttpFormatCallback<JsonObject> callback);

    /**
     * 第三方注册绑定后覆盖旧账号信息
     */
    HttpTask thirdPartyBindAndLoginCover(String name, String id, String token, int age, String city, String picture, String phone,
                                         HttpFormatCallback<TBUser> callback);

    /**
     * 第三方注册绑定后覆盖旧账号信息（带语言）
     */
    HttpTask thirdPartyBindAndLoginCover220(String name, String id, String token, int age, String city, String picture, String phone, String language,
                                            HttpFormatCallback<TBUser> callback);


    /**
     * 第三方账号绑定验证邮箱或手机号
     *
     * @param account 账号
     * @param id      认证id
     * @param code    验证码
     */
    HttpTask thirdPartyBindLoginUser(String account, int type, String id, String token,
                                     String code, HttpFormatCallback<JsonObject> callback);

    /**
     * 第三方获取用户绑定列表信息
     */
    HttpTask thirdPartyAccountInfo(HttpFormatCallback<List<ThirdUserInfo>> callback);

    /**
     * 第三方解绑
     *
     * @param type 第三方类型
     */
    HttpTask unbindThirdPartyAccount(int type, HttpFormatCallback<JsonObject> callback);

    /**
     * 修改密码
     *
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     */
    HttpTask modifyPassword(String oldPassword, String newPassword, HttpFormatCallback<JsonObject> callback);

    /**
     * 忘记密码
     *
     * @param phoneNumber 手机号/邮箱
     * @param verify      验证码
     * @param password    新密码
     */
    HttpTask forgotPassword(String phoneNumber, String verify, String password, HttpFormatCallback<JsonObject> callback);

    /**
     * 二维码登录TV
     *
     * @param codeId 二维码id
     */
    HttpTask scanLoginTV(String codeId, HttpFormatCallback<JsonObject> callback);

    /**
     * 退出登录
     */
    HttpTask userLogout(HttpFormatCallback<JsonObject> callback);

    /**
     * 释放资源
     */
    void release();

    /**
     * 账号被踢出监听
     *
     * @param callback
     */
    void setKickCallback(AccountKickCallback callback);

    HttpTask getAdList(HttpFormatCallback<ArrayList<AdEntity>> callback);

    HttpTask getAddress(String provinceId, String cityId, String districtId, HttpFormatCallback<String> callback);

    HttpTask getRepairPointList(String provinceId, String cityId, String districtId, String address, int pageNo, int pageSize, HttpPageDataCallback<MaintainEntity> callback);

    /**
     * 获取条款详情展示列表
     */
    HttpTask getProtocolList(HttpFormatCallback<List<ProtocolDetailEntity>> callback);

    void updateLoginCallback(HttpFormatCallback<TBUser> loginCallback);

    /**
     * 查询3方绑定账号
     *
     * @param token
     * @param thirdId  第三方id
     * @param type     第三方类型
     * @param name     第三方昵称
     * @param iconName 第三方头像
     * @param password 密码
     */
    HttpTask thirdBindAccountCheck(String token, String thirdId, int type, String name, String iconName, String password, HttpFormatCallback<JsonObject> callback);

    HttpTask modifyPwdByCode(String phone, String code, String pwd, HttpFormatCallback<JsonObject> callback);

    HttpTask modifyNickname(String nickname, HttpFormatCallback<JsonObject> callback);

    HttpTask modifyHeight(int height, HttpFormatCallback<JsonObject> callback);

    HttpTask modifyWeight(float weight, HttpFormatCallback<JsonObject> callback);

    HttpTask modifySex(int sex, HttpFormatCallback<JsonObject> callback);

    HttpTask modifyBirthDay(String birthday, HttpFormatCallback<JsonObject> callback);

    HttpTask modifyAvatar(String localPath, HttpFormatCallback<String> callback);

    /**
     * 修改用户地址
     */
    HttpTask modifyAddress(String detailAddress, String provinceCode, String cityCode, String areaCode, HttpFormatCallback<JsonObject> callback);

    /**
     * 清除登录数据
     */
    void clearLoginData();

    HttpTask getCountry(int pid, HttpFormatCallback<String> callback);

    /**
     * 账号注册域名分发
     *
     * @param account 账号
     * @param type    账号注册类型
     */
    HttpTask domainRegisterGet(String account, Integer type, VerificationCodeType verificationCodeType, HttpFormatCallback<List<DomainEntity>> callback);

    HttpTask domainGet(String appKey,Integer appChannel,HttpFormatCallback<List<DomainEntity>> callback);

    /**
     * 获取设备入网信息
     */
    HttpTask setupNetInfo(String model, int appChannel, HttpFormatCallback<SetupNetEntity> callback);

    /**
     * 获取设备入网信息2.24版本更新
     */
    HttpTask setupNetInfo_224(String model, HttpFormatCallback<SetupNetEntity> callback);

    /**
     * 获取入网帮助url
     *
     * @param key 备注名
     */
    HttpTask setupNetHelp(String key, HttpFormatCallback<String> callback);

    HttpTask unbindThirdPartyAccount2(String thirdId, int type, HttpFormatCallback<JsonObject> callback);

    HttpTask domainThirdBindCheck(String account, Integer type, HttpFormatCallback<List<DomainEntity>> callback);

    HttpTask quickLoginCheck(String houdeName, HttpFormatCallback<JsonObject> callback);

    /**
     * 获取滑动验证码
     */
    HttpTask slideGetImg(HttpFormatCallback<SlideVerificationCodeEntity> callback);

    HttpTask slideCodeCheck(int value, HttpFormatCallback<JsonObject> callback);

    HttpTask getCountryList(HttpFormatCallback<List<CountryEntity>> callback);

    HttpTask getUserGuideList(String lang, String appId, HttpFormatCallback<List<UserGuideData>> callback);
}
