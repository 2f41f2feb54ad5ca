/*
 * Adapts the static XiaomiUpdateAgent calls to ITBAppUpdateAgent behind one lazily created shared
 * instance. setUpdateListener stores the caller's callback, turns off the SDK's automatic popup
 * and registers a single private listener. That listener converts each SDK result to
 * TBUpdateResponse and forwards it to the stored callback.
 */
package com.velrivik.util.update

import android.content.Context
import com.xiaomi.market.sdk.UpdateResponse
import com.xiaomi.market.sdk.XiaomiUpdateAgent
import com.xiaomi.market.sdk.XiaomiUpdateListener
import kotlin.LazyThreadSafetyMode

class TBAppUpdateAgent : ITBAppUpdateAgent {

    companion object {
        /**
         * Renaming the getter avoids a JVM signature clash with the getInstance function below.
         */
        @get:JvmName("instance")
        val instance: TBAppUpdateAgent by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TBAppUpdateAgent()
        }

        fun getInstance() = instance
    }

    var debug: Boolean = false

    private var mAppUpdateCallback: AppUpdateCallback? = null

    private val mXiaomiUpdateListener = object : XiaomiUpdateListener {
        override fun onUpdateReturned(updateStatus: Int, updateInfo: UpdateResponse) {
            // Results are dropped while no callback has been set.
            mAppUpdateCallback?.onAppUpdate(updateStatus, TBUpdateResponse.toTBUpdateResponse(updateInfo))
        }
    }

    override fun checkoutUpdate(context: Context) {
        XiaomiUpdateAgent.update(context, debug)
    }

    override fun setCheckUpdateOnlyWifi(checkUpdateOnlyWifi: Boolean) {
        XiaomiUpdateAgent.setCheckUpdateOnlyWifi(checkUpdateOnlyWifi)
    }

    override fun setUpdateListener(callback: AppUpdateCallback) {
        mAppUpdateCallback = callback
        XiaomiUpdateAgent.setUpdateAutoPopup(false)
        XiaomiUpdateAgent.setUpdateListener(mXiaomiUpdateListener)
    }

    override fun startInstall() {
        XiaomiUpdateAgent.arrange()
    }
}
