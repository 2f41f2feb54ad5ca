/*
 * Checks account and password input against regular expressions, and masks a phone number or email
 * for display.
 */
package com.velrivik.base.utils;

import android.text.TextUtils;

/**
 * 账号、密码格式校验
 */
public class UserVerifyUtil {

    /**
     * 手机号：1开头11位
     */
    public static boolean isMobileNumber(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    public static boolean isEmail(String s) {
        return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * 密码：6-20位，同时含字母和数字
     */
    public static boolean isPassword(String s) {
        // The lookaheads need one letter and one digit, and the characters must be printable ASCII
        // from 0x21 to 0x7e, so spaces and Chinese characters fail.
        return s != null && s.matches("(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7e]{6,20}");
    }

    /**
     * 账号打码：手机号隐藏中间4位，邮箱隐藏@前除首尾外的字符
     */
    public static String accountMask(String account) {
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        if (isMobileNumber(account)) {
            // Example: "13812345678" becomes "138****5678".
            return account.substring(0, 3) + "****" + account.substring(7);
        }
        int at = account.indexOf('@');
        if (at > 2) {
            return account.charAt(0) + "***" + account.substring(at - 1);
        }
        return account;
    }
}
