// Stand-in for Aliyun EMAS Push (com.aliyun.ams:alicloud-android-push, not on Maven Central):
// the result callback of CloudPushService.register.
package com.alibaba.sdk.android.push;

public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
