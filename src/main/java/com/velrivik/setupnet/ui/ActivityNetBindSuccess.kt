/*
 * Success screen for device binding: opening it posts an XgEvent announcing a device list change,
 * shows a message and sends the user home.
 */
package com.velrivik.setupnet.ui

import android.widget.Button
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.RouterRuler
import com.velrivik.setupnet.vm.NetBindSuccessVM
import com.velrivik.tsmart.setupnet.R
import org.greenrobot.eventbus.EventBus

class ActivityNetBindSuccess : BaseActivity<NetBindSuccessVM>() {
    override fun getCenterLayoutId(): Int = R.layout.net_activity_bind_success

    override fun initData() {
        val xgEvent = XgEvent()
        // Subscribers match on this action string to refresh their device list after the new
        // binding.
        xgEvent.action = "com.velrivik.tsmart.base.TAG_FOR_DEVICE_LIST_CHANGE"
        EventBus.getDefault().post(xgEvent)
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.net_add_device))
        mTitleBar.setLeftText("")
        mTitleBar.setLeftDrawable(0)
        // The caller's "content" extra wins; without it the default bind success text is shown.
        findViewById<TextView>(R.id.tv_net_bind_success).text = intent.getStringExtra("content") ?: getString(R.string.net_bind_success)
        findViewById<Button>(R.id.btn_start_use).setOnClickListener {
            // Home is opened after a 500 ms delay on mHandler, not straight from the click.
            mHandler.postDelayed({
                RouterRuler.getInstance().startHomeActivity(this@ActivityNetBindSuccess);
            }, 500)
        }
    }

    override fun initLiveData() {

    }
}
