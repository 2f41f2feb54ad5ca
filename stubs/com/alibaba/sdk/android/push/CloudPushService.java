// Stand-in for Aliyun EMAS Push (com.aliyun.ams:alicloud-android-push, not on Maven Central):
// the push service as the SDK uses it (register the device, read its device id).
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    void register(Context context, CommonCallback callback);

    String getDeviceId();
}
