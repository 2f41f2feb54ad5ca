/*
 * Entry screen that waits for the view model's ad result and then routes the user. Any delivered
 * result sets toNext. A non-empty list goes to AdActivity with its first item, a first launch goes
 * to AdActivity without extras, and otherwise the refresh token picks login or home. If the screen
 * is destroyed before any result arrives, the cloud services are released.
 */
package com.velrivik.tsmart.app.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseApplication
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.tsmart.app.R
import com.velrivik.tsmart.app.vm.WelcomeVM
import com.velrivik.tsmart.interfaces.TSmartApi

@Route(path = RouterRuler.ROUTER_PATH_WELCOME_ACTIVITY)
class WelcomeActivity : BaseActivity<WelcomeVM>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(0, 0)
    }

    override fun initData() {
        vm.init()
    }

    override fun initUi() {
        hintViewTop()
        fullScreenMode()
    }

    /**
     * Decides in onDestroy whether releaseCloud runs; only the adResult observer sets it.
     */
    private var toNext = false

    override fun initLiveData() {
        vm.adResult.observe(this) {
            toNext = true
            when {
                // Only the first element of the list is passed on, under the key ad.
                it != null && it.isNotEmpty() -> {
                    startActivity(Intent(this@WelcomeActivity, AdActivity::class.java).apply {
                        putExtra("ad", it[0])
                    })
                    finish()
                }
                SPHelper.isFirstLaunch() -> {
                    startActivity(Intent(this@WelcomeActivity, AdActivity::class.java))
                    finish()
                }
                else -> {
                    val user = TSmartApi.TSmartUser()
                    if (TextUtils.isEmpty(user?.refreshToken)) {
                        RouterRuler.getInstance().startLoginActivity(this@WelcomeActivity, null)
                    } else {
                        RouterRuler.getInstance().startHomeActivity(this@WelcomeActivity)
                    }
                }
            }

        }

    }

    override fun finish() {
        super.finish()
        // Also cancels the exit animation, matching the zero transition in onCreate.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!toNext) {
            BaseApplication.baseApp.releaseCloud()
        }
    }
}
