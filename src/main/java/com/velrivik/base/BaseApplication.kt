/*
 * Application base that publishes itself through the companion's baseApp in onCreate, initializes
 * RouterRuler and registers an activity lifecycle listener. Because baseApp is lateinit, reading
 * it before onCreate throws. initCloud and releaseCloud are empty hooks for subclasses.
 */
package com.velrivik.base

import androidx.multidex.MultiDexApplication
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.lifecycle.ActivityLifecycleCallback
import com.velrivik.base.utils.lifecycle.ActivityLifecycleListener

open class BaseApplication : MultiDexApplication() {
    companion object {
        lateinit var baseApp: BaseApplication
        var HOST_TYPE: Int = 0

        // 供按Java写法调用getBaseApp()的Kotlin代码
        @JvmName("baseAppOf")
        fun getBaseApp(): BaseApplication = baseApp
    }

    val lifecycleListener = ActivityLifecycleListener(ActivityLifecycleCallback())

    override fun onCreate() {
        super.onCreate()
        baseApp = this
        RouterRuler.getInstance().init(this, true)
        registerActivityLifecycleCallbacks(lifecycleListener)
    }

    /**
     * 初始化云账号
     */
    open fun initCloud() {

    }

    open fun releaseCloud() {

    }
}
