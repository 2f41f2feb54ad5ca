// Stand-in for the Xiaomi market self-update SDK (com.xiaomi.market.sdk, not served): the answer of
// XiaomiUpdateAgent.update: the store's build (status 0 when it is newer than the installed one).
package com.xiaomi.market.sdk;

public interface XiaomiUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
