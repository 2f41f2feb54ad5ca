/*
 * Pairs a verification-code purpose number with a flag saying whether the request must be made
 * while logged in. The constructor is private, so instances come only from the static factories,
 * and each purpose always gets the same fixed flag: password change and phone/email change need
 * login, the other four do not. Callers read getType() for the request parameter and needLogin()
 * to choose how to send it.
 */
package com.velrivik.tsmart.cloud.entity;

/**
 * 验证码类型，发送/校验验证码时作为 type 参数传给云端
 */
public class VerificationCodeType {

    /** 注册 */
    public static final int TYPE_REGISTER = 1;
    /** 忘记密码 */
    public static final int TYPE_FORGET_PASSWORD = 2;
    /** 修改密码 */
    public static final int TYPE_MODIFY_PASSWORD = 3;
    /** 修改手机号/邮箱 */
    public static final int TYPE_MODIFY_PHONE_OR_EMAIL = 4;
    /** 验证码登录 */
    public static final int TYPE_QUICK_LOGIN = 5;
    /** 账号密码登录（域名查询） */
    public static final int TYPE_LOGIN = 6;

    /**
     * Holds one of the TYPE_ constants above and cannot change after construction.
     */
    private final int type;
    /** 是否需要登录后才能请求（带 token） */
    private final boolean needLogin;

    /**
     * Private so that no caller can pair a purpose with the wrong login flag.
     */
    private VerificationCodeType(int type, boolean needLogin) {
        this.type = type;
        this.needLogin = needLogin;
    }

    public static VerificationCodeType createRegisterType() {
        return new VerificationCodeType(TYPE_REGISTER, false);
    }

    public static VerificationCodeType createForgetPasswordType() {
        return new VerificationCodeType(TYPE_FORGET_PASSWORD, false);
    }

    public static VerificationCodeType createModifyPasswordType() {
        // Changing a password presupposes an existing session, hence true.
        return new VerificationCodeType(TYPE_MODIFY_PASSWORD, true);
    }

    public static VerificationCodeType createModifyPhoneOrEmailType() {
        return new VerificationCodeType(TYPE_MODIFY_PHONE_OR_EMAIL, true);
    }

    public static VerificationCodeType createQuickLoginType() {
        return new VerificationCodeType(TYPE_QUICK_LOGIN, false);
    }

    public static VerificationCodeType createLoginType() {
        return new VerificationCodeType(TYPE_LOGIN, false);
    }

    public int getType() {
        return type;
    }

    public boolean needLogin() {
        return needLogin;
    }
}
