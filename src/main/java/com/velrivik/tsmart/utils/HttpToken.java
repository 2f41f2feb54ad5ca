/*
 * Holds login tokens and a login mode; isOverDue is true when either token is null or empty.
 */
package com.velrivik.tsmart.utils;

import android.text.TextUtils;

public class HttpToken {
    public String token;
    public String refresh_token;
    public int loginMode;

    public boolean isOverDue() {
        return TextUtils.isEmpty(token) || TextUtils.isEmpty(refresh_token);
    }
}
