// Stand-in for the Xiaomi market self-update SDK (com.xiaomi.market.sdk, not served): a newer build
// that the store holds for an app.
package com.xiaomi.market.sdk;

public class UpdateResponse {
    public String updateLog;
    public String versionName;
    public int versionCode;
    public String path;
    public long apkSize;
    public String apkHash;
    public long diffSize;
}
