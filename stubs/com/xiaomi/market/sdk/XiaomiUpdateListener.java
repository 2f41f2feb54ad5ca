// Stand-in for the Xiaomi market self-update SDK (com.xiaomi.market.sdk, not served): the answer of
// XiaomiUpdateAgent.update; updateInfo is null unless the status is 0 (a newer build).
package com.xiaomi.market.sdk;

public interface XiaomiUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
