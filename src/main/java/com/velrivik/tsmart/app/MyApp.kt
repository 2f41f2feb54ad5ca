/*
 * Application entry that sets up the BLE manager, default font, TSmart SDK, push, map and MQTT
 * services, and sends users to the login screen when their account is kicked. onCreate stores the
 * singleton, picks the server type and calls initCloud before push and database setup. initCloud
 * can run again later, for example after privacy consent, and passes the stored consent flag to
 * the SDK. releaseCloud undoes the SDK part.
 */
package com.velrivik.tsmart.app

import android.os.Bundle
import com.clj.fastble.BleManager
import com.velrivik.amaplib.AMapManager
import com.velrivik.base.BaseApplication
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.FontsOverride
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.messagecenter.push.PushManager
import com.velrivik.messagecenter.ui.MessageTransferActivity
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.TSmartFullSdk
import com.velrivik.tsmart.TSmartPush
import com.velrivik.tsmart.cloud.db.GreenDaoHelper
import com.velrivik.tsmart.interfaces.AccountKickCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin

open class MyApp : BaseApplication(), AccountKickCallback {

    companion object {
        /**
         * Assigned in onCreate, so other classes can reach the instance only after the application
         * has been created.
         */
        lateinit var myApp: MyApp
            private set
    }


    var isInit = false

    override fun onCreate() {
        super.onCreate()
        myApp = this@MyApp
        //切换请求服务器
        BaseApplication.HOST_TYPE = 3
        //开始初始化
        initCloud()
        //初始化推送
        PushManager.instance.init(this)
        //初始化数据库
        GreenDaoHelper.init(this)
    }


    override fun initCloud() {
        super.initCloud()
        BleManager.getInstance().init(this)
        // Values are in milliseconds: one reconnect attempt after 5000, 10000 to connect and 5000
        // per operation; writes are split into 240-byte packets.
        BleManager.getInstance()
            .enableLog(false)
            .setReConnectCount(1, 5000)
            .setSplitWriteNum(240)
            .setConnectOverTime(10000)
            .setOperateTimeout(5000)
        // 设置字体
        FontsOverride.setDefaultFont(
            this,
            "DEFAULT",
            "LTH_GBK.TTF"
        );
        //SDK初始化
        TSmartFullSdk.init(this, 3, false, SPHelper.isAgreePrivacy())
        //推送通道命名（此为正式服通道名称）
        TSmartPush.instance()
            .setChannelName(getString(com.velrivik.tsmart.app.R.string.app_name_release))
        //推送后台活动
        TSmartPush.instance().setPopWindow(MessageTransferActivity::class.java.name)
        AMapManager.getInstance().init(this, true)
        TSmartApi.TSmartUser()?.setCloudMqtt(AppMqtt.instance());
        TSmartFullSdk.setKickCallback(this)
    }

    override fun releaseCloud() {
        super.releaseCloud()
        TSmartFullSdk.release()
    }
    /**
     * Passes code under the key kikt and the message to the login screen. If the current activity
     * is already ActivityLogin, nothing is started; with no current activity, the application
     * context launches it.
     */
    override fun onAccountKick(code: Int, msg: String?) {
        val bundle = Bundle()
        bundle.putInt("kikt", code)
        bundle.putString("message", msg)
        if (ActivityManager.getManager().getCurrentActivity() != null) {
            if (ActivityManager.getManager()
                    .getCurrentActivity() !is ActivityLogin
            ) {
                RouterRuler.getInstance().startLoginActivity(
                    ActivityManager.getManager()
                        .getCurrentActivity(), bundle
                )
            }
        } else {
            RouterRuler.getInstance().startLoginActivity(getApplicationContext(), bundle)
        }
    }

}
