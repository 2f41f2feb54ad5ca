/*
 * Shows the live state of one device identified by the "deviceId" extra and sends data points when
 * the user taps or drags its controls. State comes in through the LiveData objects on vm, which
 * all end in setDataUI or in one of the tip dialogs. Two other inputs feed the same path: the
 * AppMqtt online-status callback rewrites isOnline and reposts the entity, and the network
 * receiver calls onNetConnectChange. The EventBus registration, the MQTT callback and the
 * broadcast receiver are set up in initUi, initLiveData and initData, and onDestroy removes all
 * three. The four DialogCommonEntity objects are built once, and only their msg is changed before
 * each show.
 */
package com.velrivik.noritz

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.utils.RouterRuler
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.NetWorkUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.noritz.callback.NetWorkChangeCallback
import com.velrivik.noritz.constants.NoritzEntity
import com.velrivik.noritz.receiver.NetworkConnectChangedReceiver
import com.velrivik.noritz.ui.OutModeActivity
import com.velrivik.noritz.ui.TimingModeSettingActivity
import com.velrivik.noritz.view.RArcSeekBar
import com.velrivik.noritz.vm.NoritzDeviceVM
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.interfaces.DeviceOnlineStatusCallback

import java.text.DecimalFormat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The two RArcSeekBar widgets share one layout slot, and tapping the unchecked one swaps which is
 * large. Temperature values travel in tenths: the seek bars show target/10, and a dragged progress
 * is sent as progress*10.
 */
@Route(path = RouterRuler.ROUTER_PATH_NORITZ_ACTIVITY)
class NoritzDeviceActivity : BaseActivity<NoritzDeviceVM>(), View.OnClickListener, NetWorkChangeCallback {


    /**
     * Read from the launch intent in initData, with an empty string when the extra is missing;
     * onNewIntent may replace it later. It filters online-status updates and is passed to every
     * screen this one opens.
     */
    lateinit var deviceId: String
    /**
     * Holds the delayed click that initData schedules on mHandler.
     */
    private lateinit var clickRunnable: Runnable

    /**
     * Last known network state, starting as true. onNetConnectChange compares against it, so a
     * reload runs only on a lost-then-regained transition and never on the first "connected"
     * report.
     */
    private var mNetStatus = true

    /**
     * Offline dialog. It cannot be cancelled by back or by an outside touch, and its button
     * finishes the activity.
     */
    private lateinit var mOfflineTipEntity: DialogCommonEntity
    /**
     * Fault dialog. Its msg is rewritten with the code and the text from vm.getErrorMsg each time
     * a non-zero error arrives.
     */
    private lateinit var mErrorTipEntity: DialogCommonEntity
    /**
     * Low water pressure dialog. showWaterPressureDialog fills its msg with the current pressure
     * before showing it.
     */
    private lateinit var mMoisturizingTipEntity: DialogCommonEntity
    /**
     * Maintenance dialog. Its msg is rebuilt from the maintenance count, and its button opens the
     * phone dialer.
     */
    private lateinit var mMaintainTipEntity: DialogCommonEntity

    //网络监听广播
    lateinit var networkConnectChangedReceiver: NetworkConnectChangedReceiver

    /**
     * Supplies the content layout to BaseActivity; every findViewById in this class looks up views
     * from it.
     */
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_noritz_device;
    }

    /**
     * Builds the four dialog entities, schedules the delayed click, blanks the screen when there
     * is no network, and registers the network receiver.
     */
    override fun initData() {
        deviceId = intent.getStringExtra("deviceId") ?: ""
        mOfflineTipEntity = DialogCommonEntity()
        // Both flags are false, so the offline dialog can only be left through its button or its
        // close icon.
        mOfflineTipEntity.cancelable = false
        mOfflineTipEntity.canceledOnTouchOutside = false

        mOfflineTipEntity.title = "设备已离线"
        mOfflineTipEntity.msg = "1、设备是否上电；\n" +
                "2、设备连接的路由器是否正常工作；\n" +
                "3、设备是否与路由器距离过远；\n" +
                "4、是否修改了路由器名称或密码。"
        mOfflineTipEntity.msgGravity = Gravity.START
        mOfflineTipEntity.isCloseShow = true
        mOfflineTipEntity.leftTextColorRes = R.color.color_text_garnet
        // Leaving the offline dialog closes the whole device screen, not only the dialog.
        mOfflineTipEntity.leftClick = View.OnClickListener {
            finish()
        }
        mOfflineTipEntity.leftBtnText = "返回首页"


        mErrorTipEntity = DialogCommonEntity()
        mErrorTipEntity.cancelable = false
        mErrorTipEntity.canceledOnTouchOutside = false
        mErrorTipEntity.title = "故障提示"
        mErrorTipEntity.msg = "故障代码36，取暖水温度传感器故障或过热"
        mErrorTipEntity.msgGravity = Gravity.CENTER
        mErrorTipEntity.isCloseShow = false
        mErrorTipEntity.leftTextColorRes = R.color.color_text_garnet
        // The dismiss behaviour comes from ErrorTipDismissClick, which is not defined in this
        // class.
        mErrorTipEntity.leftClick = ErrorTipDismissClick

        mErrorTipEntity.leftBtnText = getString(R.string.device_list_i_know)


        mMoisturizingTipEntity = DialogCommonEntity()
        mMoisturizingTipEntity.cancelable = false
        mMoisturizingTipEntity.canceledOnTouchOutside = false
        mMoisturizingTipEntity.title = "补水提示"
        mMoisturizingTipEntity.msgGravity = Gravity.START
        mMoisturizingTipEntity.isCloseShow = false
        mMoisturizingTipEntity.leftTextColorRes = R.color.color_text_garnet
        mMoisturizingTipEntity.leftClick = MoisturizingTipDismissClick

        mMoisturizingTipEntity.leftBtnText = getString(R.string.device_list_i_know)


        mMaintainTipEntity = DialogCommonEntity()
        mMaintainTipEntity.cancelable = false
        mMaintainTipEntity.canceledOnTouchOutside = false
        mMaintainTipEntity.title = "保养提示"
        mMaintainTipEntity.msgGravity = Gravity.CENTER
        mMaintainTipEntity.isCloseShow = true
        mMaintainTipEntity.leftTextColorRes = R.color.color_text_garnet
        mMaintainTipEntity.leftClick = View.OnClickListener {
            // The button dials the same service number that the maintenance text names; callPhone
            // only opens the dialer.
            callPhone("400-000-0000")
        }

        mMaintainTipEntity.leftBtnText = "前往呼叫"


        // After 20 * 1000L = 20 000 ms the view tv_click is clicked programmatically. onClick has
        // no branch for tv_click, so any effect comes from super.onClick or from the view itself.
        clickRunnable = Runnable {
            findViewById<TextView>(R.id.tv_click).performClick()
        }
        mHandler.postDelayed(clickRunnable, 20 * 1000L)





        // Without a network no data can arrive, so the seek bars are set to -1 and the text fields
        // show placeholders. Every control is disabled until setDataUI enables them again.
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            findViewById<RArcSeekBar>(R.id.seek_1_enable).setProgress(-1)
            findViewById<RArcSeekBar>(R.id.seek_2_enable).setProgress(-1)
            findViewById<TextView>(R.id.tv_hydraulic_pressure).setText("--Bar")
            findViewById<TextView>(R.id.tv_device_status).setText("--")
            findViewById<TextView>(R.id.tv_device_mode).setText("--")
            setAllViewEnable(false)
        }

        // The receiver calls back into onNetConnectChange. It is registered for the Wi-Fi network
        // state, Wi-Fi on/off and connectivity actions, and onDestroy unregisters it.
        networkConnectChangedReceiver = NetworkConnectChangedReceiver(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkConnectChangedReceiver, intentFilter)

    }

    /**
     * Refreshes the title from vm.getDeviceName on every resume, so a name changed on another
     * screen shows when the user returns. A null name leaves the old title in place.
     */
    override fun onResume() {
        super.onResume()
        vm.getDeviceName(this.deviceId)?.let {
            mTitleBar.setTitleText(it)
        }
    }

    /**
     * Registers with EventBus first. Because onFamilyChange is sticky, a FamilyEvent that was
     * posted earlier is delivered as soon as this call runs.
     */
    override fun initUi() {
        EventBus.getDefault().register(this)
        setTitleBarBg(R.color.color_text_normal)
        mTitleBar.setTitleTextColor(resources.getColor(R.color.white))
        mTitleBar.setLeftDrawable(R.drawable.selector_white_back_btn)

        mTitleBar.setRight2Drawable(R.drawable.selector_home_more_icon)
        //修改状态栏颜色
        ImmersionBar.with(this)
            .statusBarColor(R.color.color_text_normal)
            .init()

        // tv_right2 is nullable on the title bar, so the More button gets a listener only if that
        // view exists.
        mTitleBar.tv_right2?.setOnClickListener(this)
        findViewById<RArcSeekBar>(R.id.seek_1_enable).setOnClickListener(this)
        findViewById<RArcSeekBar>(R.id.seek_2_enable).setOnClickListener(this)
        findViewById<View>(R.id.tab_timing).setOnClickListener(this)
        findViewById<View>(R.id.tab_out).setOnClickListener(this)
        findViewById<View>(R.id.tab_auto).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_device_power_switch_status).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_device_preheat).setOnClickListener(this)


        findViewById<RArcSeekBar>(R.id.seek_1_enable).setOnProgressChangeListener(object :
            RArcSeekBar.OnProgressChangeListener {
            override fun onProgressChanged(seekBar: RArcSeekBar?, progress: Int, isUser: Boolean) {
                Log.d("xxx", "onProgressChanged  progress:[${progress}]  isUser:[${isUser}] ")
                // Only drags by the user are sent; setProgress calls made from setDataUI report
                // isUser false and do not echo back. For example, progress 45 is sent as 450.
                if (isUser) {
                    vm.sendDataPoint("PARAM_ID_BOILER_CH_TRG_TEMP", progress * 10)
                }

            }

            override fun onStartTrackingTouch(seekBar: RArcSeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: RArcSeekBar?) {

            }

        })

        findViewById<RArcSeekBar>(R.id.seek_2_enable).setOnProgressChangeListener(object :
            RArcSeekBar.OnProgressChangeListener {
            override fun onProgressChanged(seekBar: RArcSeekBar?, progress: Int, isUser: Boolean) {
                // The same rule as the first bar, but for the second target temperature key.
                if (isUser) {
                    vm.sendDataPoint("PARAM_ID_BOILER_DHW_TRG_TEMP", progress * 10)
                }

            }

            override fun onStartTrackingTouch(seekBar: RArcSeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: RArcSeekBar?) {
            }
        })



        findViewById<RArcSeekBar>(R.id.seek_1_enable).setOnLongClickListener(object :
            View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                // The mode is sent only when this bar is the large checked one, was not dragged
                // during the press, and is enabled. This bar sends mode 1 and the other bar sends
                // 0.
                if (findViewById<RArcSeekBar>(R.id.seek_1_enable).isRChecked() && !findViewById<RArcSeekBar>(
                        R.id.seek_1_enable
                    ).isMoved() && findViewById<RArcSeekBar>(R.id.seek_1_enable).isREnable()
                ) {
                    vm.sendDataPoint("PARAM_ID_BOILER_WORK_MODE", 1)
                }
                // Returning false leaves the long press unconsumed, so other handlers still see
                // the gesture.
                return false
            }

        })

        findViewById<RArcSeekBar>(R.id.seek_2_enable).setOnLongClickListener(object :
            View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                if (findViewById<RArcSeekBar>(R.id.seek_2_enable).isRChecked() && !findViewById<RArcSeekBar>(
                        R.id.seek_2_enable
                    ).isMoved() && findViewById<RArcSeekBar>(R.id.seek_2_enable).isREnable()
                ) {
                    vm.sendDataPoint("PARAM_ID_BOILER_WORK_MODE", 0)
                }
                return false
            }


        })
    }

    /**
     * Kept as a field so that onDestroy can pass the same instance to
     * unregisterOnlineStatusCallback.
     */
    private var mOnlineStatusCallback: DeviceOnlineStatusCallback? = null

    override fun initLiveData() {
        // The list may describe many devices. Entries for other ids are skipped; on the first
        // match isOnline is copied into vm.noritzBean and the entity is reposted.
        mOnlineStatusCallback = DeviceOnlineStatusCallback { statusList ->
            statusList.forEach {
                if (it.deviceId != deviceId) return@forEach
                Log.d("xxx", "status.isOnline${it.isOnline}")
                vm.noritzBean.isOnline = it.isOnline
                // postValue is used because the callback may run off the main thread. The observer
                // below then redraws the screen through setDataUI.
                vm.noritzBeanLivaData.postValue(vm.noritzBean)
                if (!it.isOnline && !isFinishing) {

                }
                // Returns from the whole callback, so entries after the first matching one are
                // ignored.
                return@DeviceOnlineStatusCallback
            }

        }
        AppMqtt.instance().registerOnlineStatusCallback(mOnlineStatusCallback)
        // Every new entity redraws the entire screen; null values are ignored.
        vm.noritzBeanLivaData.observe(this, object : Observer<NoritzEntity> {
            override fun onChanged(noritzBean: NoritzEntity?) {
                Log.d("xxx", "data:${Gson().toJson(noritzBean)}")

                noritzBean?.let {
                    setDataUI(it)
                }


            }

        })

        // The count is it/(30*60) - 2. For example, 5400 gives 3 - 2 = 1, and 3599 gives 1 - 2 =
        // -1, which clears the stored "maintainMultiple".
        vm.maintainTimeLivaData.observe(this, object : Observer<Int> {
            override fun onChanged(maintainTime: Int?) {
                maintainTime?.let {
                    val maintainCount = it / (30 * 60) - 2
                    if (maintainCount >= 0) {
                        // Dialogs are shown only while ActivityManager reports this activity as
                        // current.
                        if (ActivityManager.getManager().currentActivity != this@NoritzDeviceActivity) return
                        // The default of -1 means count 0 shows the dialog the first time. After
                        // that, a dialog appears only when the count rises above the stored value,
                        // so each step is shown once. Dropping below zero removes the key and
                        // restarts the sequence.
                        if (maintainCount > SPHelper.getInt("maintainMultiple", -1)) {
                            mMaintainTipEntity.msg =
                                "设备保养时长已超${(maintainCount + 2) * (30 * 60)}小时，请及时联系售后人员保养设备！\n联系电话：400-000-0000"
                            DialogUtil.showCommonTipDialog(this@NoritzDeviceActivity, mMaintainTipEntity)
                            SPHelper.put("maintainMultiple", maintainCount)
                        }
                    } else {
                        SPHelper.remove("maintainMultiple")
                    }


                }

            }

        })




        // Every value, including null and 0, is passed on; showWaterPressureDialog decides whether
        // a dialog appears.
        vm.waterPressureLivaData.observe(this, object : Observer<Int> {
            override fun onChanged(waterPressure: Int?) {
                Log.d("xxx", "水压：$waterPressure")
                showWaterPressureDialog(waterPressure)
            }

        })

        vm.waterPressureReportLivaData.observe(this, object : Observer<Int> {
            override fun onChanged(waterPressure: Int?) {
                Log.d("xxx", "水压：$waterPressure")
                // Zero is filtered out here. A null value passes this test but then does nothing
                // in showWaterPressureDialog, so only non-zero readings below 9 show a dialog.
                if (waterPressure == null ||waterPressure!=0) {
                    showWaterPressureDialog(waterPressure)
                }

            }

        })



        vm.errorLivaData.observe(this, object :Observer<Int> {
            override fun onChanged(error: Int?) {
                // Zero is treated as "no fault", and null is ignored.
                if (error!=null && error!=0) {
                    if (ActivityManager.getManager().currentActivity != this@NoritzDeviceActivity) return
                    val errorMsg =vm.getErrorMsg(error!!)

                    if (error!=null && error < 10) {
                        mErrorTipEntity.msg = "故障代码0$error，$errorMsg"

                    } else {
                        mErrorTipEntity.msg = "故障代码$error，$errorMsg"
                    }
                    mErrorTipEntity.msg = "故障代码$error，$errorMsg"
                    // The dialog is shown again for every non-zero error value the LiveData emits.
                    DialogUtil.showCommonTipDialog(this@NoritzDeviceActivity, mErrorTipEntity)
                }

            }

        })




    }


    /**
     * 展示水压弹框
     */
    private fun  showWaterPressureDialog(waterPressure: Int?){
        // Shows the low-pressure dialog only for a non-null reading below 9 while this activity is
        // current. The reading is in tenths, so 8 is shown as 0.8.
        if (ActivityManager.getManager().currentActivity != this@NoritzDeviceActivity) return
        if (waterPressure!=null && waterPressure < 9) {
            mMoisturizingTipEntity.msg = "当前水压过低（${waterPressure/10.0f}），请及时补水！（补水阀位置：采暖炉底部右侧自来水进水口旁黑色十字阀）\n\n" +
                    "补水操作步骤如下：\n" +
                    "1、逆时针旋转打开补水阀门；\n" +
                    "2、加水至采暖炉屏幕显示水压在1.5-2bar之间时，顺时针旋转关闭补水阀门。"
            DialogUtil.showCommonTipDialog(this@NoritzDeviceActivity, mMoisturizingTipEntity)

        }
    }



    /**
     * Enables everything first, then writes all values, then disables parts for a fault, power off
     * and offline, in that order. Later steps override earlier ones, so an offline device ends
     * fully disabled even if it also has a fault.
     */
    private fun setDataUI(data:NoritzEntity) {
        setAllViewEnable(true)

        // runModeFlg 0 selects the bath text; any other value selects the heating text.
        findViewById<TextView>(R.id.tv_device_mode).setText(getString(if (data.runModeFlg == 0) R.string.noritz_mode_bath else R.string.noritz_mode_heating));

        // The pressure is stored in tenths, so 15 is shown as "1.5Bar".
        findViewById<TextView>(R.id.tv_hydraulic_pressure).setText("${data.waterPressure / 10.0f}Bar");

        // panelStatus 1 means on. In that case the switch icon is unselected and its label offers
        // the off action. Any other value selects the icon and offers the on action.
        if (data.panelStatus == 1) {
            if (data.fireStatus == 1) {
                findViewById<TextView>(R.id.tv_device_status).text = getString(R.string.noritz_status_fire)
            }

            findViewById<TextView>(R.id.tv_device_status).setText(getString(if (data.fireStatus == 1) R.string.noritz_status_fire else R.string.noritz_power_on));

            findViewById<ImageView>(R.id.iv_device_power_switch_status).isSelected = false
            findViewById<TextView>(R.id.tv_device_power_switch_status).text = getString(R.string.noritz_power_off)

        } else {
            findViewById<ImageView>(R.id.iv_device_power_switch_status).isSelected = true
            findViewById<TextView>(R.id.tv_device_power_switch_status).text = getString(R.string.noritz_power_on)
            findViewById<TextView>(R.id.tv_device_status).text = getString(R.string.noritz_power_off)
        }

        findViewById<TextView>(R.id.tv_heating_min_temp).setText("${data.minHeatingTemp} ℃")

        findViewById<TextView>(R.id.tv_heating_max_temp).setText("${data.maxHeatingTemp} ℃")

        // The bar's range follows the device limits on every update, and it is set before the
        // progress below.
        findViewById<RArcSeekBar>(R.id.seek_1_enable).setMaxValue(data.maxHeatingTemp)
        findViewById<RArcSeekBar>(R.id.seek_1_enable).setMinValue(data.minHeatingTemp)

        findViewById<TextView>(R.id.tv_life_min_temp).setText("${data.minLifeTemp} ℃")
        findViewById<TextView>(R.id.tv_life_max_temp).setText("${data.maxLifeTemp} ℃")
        findViewById<RArcSeekBar>(R.id.seek_2_enable).setMaxValue(data.maxLifeTemp)
        findViewById<RArcSeekBar>(R.id.seek_2_enable).setMinValue(data.minLifeTemp)

        // The target temperature is stored in tenths and shown in whole units, so 450 is shown as
        // 45. Integer division drops the remainder, so 455 is also shown as 45.
        findViewById<RArcSeekBar>(R.id.seek_1_enable).setProgress(data.heatWaterTargetTemp / 10);

        findViewById<RArcSeekBar>(R.id.seek_2_enable).setProgress(data.bathWaterTargetTemp / 10);

        // heatSystemMode 1, 2 and 3 select the auto, out and timing tabs. Any other value leaves
        // all three unselected.
        findViewById<ImageView>(R.id.iv_icon_for_device_mode_auto).isSelected = data.heatSystemMode == 1

        findViewById<TextView>(R.id.tv_text_for_mode_auto).isSelected = data.heatSystemMode == 1

        findViewById<ImageView>(R.id.iv_icon_for_device_mode_out).isSelected = data.heatSystemMode == 2

        findViewById<TextView>(R.id.tv_text_for_mode_out).isSelected = data.heatSystemMode == 2

        findViewById<ImageView>(R.id.iv_icon_for_device_mode_timing).isSelected = data.heatSystemMode == 3

        findViewById<TextView>(R.id.tv_text_for_mode_timing).isSelected = data.heatSystemMode == 3

        findViewById<ImageView>(R.id.iv_device_preheat).isSelected = data.preHeating == 1

        findViewById<TextView>(R.id.tv_device_preheat).isSelected = data.preHeating == 1

        // -100 tells showErrorTips to show the low-pressure text instead of a fault text. A
        // reading below 9 shows the banner, and anything else hides it.
        showErrorTips(data.waterPressure < 9, -100, data.waterPressure)


        // A fault replaces the low-pressure banner text and leaves only the power controls usable.
        if (data.errorCode != 0) {
            showErrorTips(true, data.errorCode, data.waterPressure)
            setDeviceTopStatusViewEnable(false)
            setTempViewEnable(false)
            setHeatingModeViewEnable(false)
            setBottomPreheatEnable(false)
            setPowerViewEnable(true);
        }

        // Runs after the fault banner. When the panel is off, the power-off banner hides any fault
        // or pressure banner.
        showPowerOffTopTis(data.panelStatus == 0)

        if (data.panelStatus == 0) {
            setDeviceTopStatusViewEnable(false)
            setTempViewEnable(false)
            setHeatingModeViewEnable(false)
            setBottomPreheatEnable(false);
            setPowerViewEnable(true);
        }


        // Offline overrides everything above: both banners are hidden, all controls are disabled,
        // and the offline dialog is shown unless the activity is finishing.
        if (!data.isOnline) {
            showErrorTips(false, 0, 0)
            showPowerOffTopTis(false);
            setAllViewEnable(false);
            if (!isFinishing) {
                DialogUtil.showCommonTipDialog(this, mOfflineTipEntity);
            }
        }

    }

    /**
     * Shows or hides the top banner and hides the power-off text whenever it shows. The errorCode
     * -100 selects the pressure message; other codes get the text from vm.getErrorMsg.
     */
    private fun showErrorTips(isShow: Boolean, errorCode: Int, waterPressure: Int) {
        if (isShow) {
            findViewById<TextView>(R.id.tv_device_error_tips_bg).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_device_error_tips).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_device_off_tips).visibility = View.GONE

            if (errorCode != -100) {

                val errorMsg =vm.getErrorMsg(errorCode)

                // Codes below 10 get a leading zero, so 5 is shown as 05 and 36 as 36.
                if (errorCode < 10) {
                    findViewById<TextView>(R.id.tv_device_error_tips).text = "故障代码0$errorCode，$errorMsg"
                } else {
                    findViewById<TextView>(R.id.tv_device_error_tips).text = "故障代码$errorCode，$errorMsg"
                }
            } else {
                val format = DecimalFormat("0.#")
                findViewById<TextView>(R.id.tv_device_error_tips).text = "当前水压过低（${waterPressure / 10.0f}），请及时补水！"
            }

        } else {
            findViewById<TextView>(R.id.tv_device_error_tips_bg).visibility = View.GONE
            findViewById<TextView>(R.id.tv_device_error_tips).visibility = View.GONE
        }
    }


    /**
     * Showing the power-off text hides the fault banner, but hiding it leaves the fault banner
     * unchanged.
     */
    private fun showPowerOffTopTis(isShow: Boolean) {
        if (isShow) {
            findViewById<TextView>(R.id.tv_device_error_tips_bg).visibility = View.GONE
            findViewById<TextView>(R.id.tv_device_error_tips).visibility = View.GONE
            findViewById<TextView>(R.id.tv_device_off_tips).visibility = View.VISIBLE

        } else {

            findViewById<TextView>(R.id.tv_device_off_tips).visibility = View.GONE
        }
    }


    /**
     * Applies one enabled state to all five control groups. setDataUI and onNetConnectChange rely
     * on it to reset the screen before they narrow it.
     */
    private fun setAllViewEnable(isEnable: Boolean) {
        setDeviceTopStatusViewEnable(isEnable)
        setTempViewEnable(isEnable)
        setHeatingModeViewEnable(isEnable)
        setBottomPreheatEnable(isEnable)
        setPowerViewEnable(isEnable)

    }

    /**
     * Disabled text views keep their values, so only their enabled styling changes.
     */
    private fun setDeviceTopStatusViewEnable(isEnable: Boolean) {

        findViewById<TextView>(R.id.tv_hydraulic_pressure).isEnabled = isEnable
        findViewById<TextView>(R.id.tv_device_status).isEnabled = isEnable
        findViewById<TextView>(R.id.tv_device_mode).isEnabled = isEnable
        findViewById<TextView>(R.id.tv_hydraulic_pressure_title).isEnabled = isEnable
        findViewById<TextView>(R.id.tv_device_status_title).isEnabled = isEnable
        findViewById<TextView>(R.id.tv_device_mode_title).isEnabled = isEnable


    }

    private fun setTempViewEnable(isEnable: Boolean) {
        findViewById<TextView>(R.id.tv_heating_min_temp).isEnabled = isEnable
        findViewById<TextView>(R.id.tv_heating_max_temp).isEnabled = isEnable
        findViewById<TextView>(R.id.tv_life_min_temp).isEnabled = isEnable
        findViewById<TextView>(R.id.tv_life_max_temp).isEnabled = isEnable

        // The seek bars use their own setREnable flag, which is also checked by the long-press
        // handlers.
        findViewById<RArcSeekBar>(R.id.seek_1_enable).setREnable(isEnable)
        findViewById<RArcSeekBar>(R.id.seek_2_enable).setREnable(isEnable)

    }


    /**
     * Disabling the tab containers also blocks their clicks, so tabs cannot be changed while
     * disabled.
     */
    private fun setHeatingModeViewEnable(isEnable: Boolean) {
        findViewById<TextView>(R.id.tv_device_mode_set_title).isEnabled = isEnable
        findViewById<ImageView>(R.id.iv_icon_for_device_mode_auto).isEnabled = isEnable
        findViewById<ImageView>(R.id.iv_icon_for_device_mode_timing).isEnabled = isEnable
        findViewById<ImageView>(R.id.iv_icon_for_device_mode_out).isEnabled = isEnable

        findViewById<TextView>(R.id.tv_text_for_mode_auto).isEnabled = isEnable
        findViewById<TextView>(R.id.tv_text_for_mode_timing).isEnabled = isEnable
        findViewById<TextView>(R.id.tv_text_for_mode_out).isEnabled = isEnable

        findViewById<View>(R.id.tab_auto).isEnabled = isEnable
        findViewById<View>(R.id.tab_out).isEnabled = isEnable
        findViewById<View>(R.id.tab_timing).isEnabled = isEnable


    }

    private fun setBottomPreheatEnable(isEnable: Boolean) {

        findViewById<ImageView>(R.id.iv_device_preheat).isEnabled = isEnable
        findViewById<TextView>(R.id.tv_device_preheat).isEnabled = isEnable
    }


    private fun setPowerViewEnable(isEnable: Boolean) {
        findViewById<TextView>(R.id.tv_device_power_switch_status).isEnabled = isEnable
        findViewById<ImageView>(R.id.iv_device_power_switch_status).isEnabled = isEnable
    }


    /**
     * The heat-mode tab group and the preheat layout are never visible together: heating shows the
     * tabs, and otherwise preheat is shown.
     */
    private fun setModeUI(isHeating: Boolean) {
        val group: Group = findViewById(R.id.view_group_heat_mode);
        group.visibility = if (isHeating) View.VISIBLE else View.GONE;

        val view: View = findViewById(R.id.layout_preheat);
        view.visibility = if (isHeating) View.GONE else View.VISIBLE;

    }

    /**
     * Routes each tap to navigation, a data point, or the seek bar layout swap.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_right2 -> {
                val intent = Intent(this@NoritzDeviceActivity, MoreActivity::class.java)
                intent.putExtra("deviceId", deviceId)
                startActivity(intent)
            }

            R.id.tab_auto -> {
                // Tapping auto when it is already the current mode sends nothing.
                if (vm.noritzBean.heatSystemMode == 1) return
                vm.sendDataPoint("SYS_WORK_MODE", 1)
            }

            R.id.iv_device_power_switch_status -> {

                // Sends the opposite of the last reported panelStatus: 0 sends 1, and anything
                // else sends 0. The icon is flipped at once for feedback, and the next setDataUI
                // sets it again from the reported state.
                vm.sendDataPoint("PANEL_STATUS", if (vm.noritzBean.panelStatus == 0) 1 else 0)
                findViewById<ImageView>(R.id.iv_device_power_switch_status).isSelected =
                    !findViewById<ImageView>(R.id.iv_device_power_switch_status).isSelected

            }

            R.id.iv_device_preheat -> {
                Log.d("xxx", "预热点击")
                // Any non-zero preHeating turns preheat off; zero turns it on.
                vm.sendDataPoint("PREHEAT_ONOFF", if (vm.noritzBean.preHeating != 0) 0 else 1)
            }

            R.id.tab_out -> {
                val intent = Intent(this@NoritzDeviceActivity, OutModeActivity::class.java)
                intent.putExtra("deviceId", deviceId)
                startActivity(intent)
            }

            R.id.tab_timing -> {
                val intent = Intent(this@NoritzDeviceActivity, TimingModeSettingActivity::class.java)
                intent.putExtra("deviceId", deviceId)
                startActivity(intent)
            }


            // Tapping the bar that is already large does nothing. Otherwise the first bar becomes
            // the large one at 60% width under the pressure text, the second shrinks to 30%
            // aligned to its bottom, the min/max labels move with them, and both checked flags are
            // flipped.
            R.id.seek_1_enable -> {
                if (findViewById<RArcSeekBar>(R.id.seek_1_enable).isRChecked) return
                setModeUI(true)

                val seekBar1LayoutParams = findViewById<RArcSeekBar>(R.id.seek_1_enable)!!.layoutParams
                // New LayoutParams are built from the current ones and then given fresh
                // constraints; assigning them back to layoutParams makes the ConstraintLayout lay
                // the view out again.
                val constraintLayout1 = ConstraintLayout.LayoutParams(seekBar1LayoutParams)
                constraintLayout1.topToBottom = R.id.tv_hydraulic_pressure;
                constraintLayout1.startToStart = R.id.cl_root;
                constraintLayout1.topMargin = DensityUtil.dip2px(this, 60f)
                constraintLayout1.matchConstraintPercentWidth = 0.6f;
                constraintLayout1.endToStart = R.id.seek_2_enable;
                constraintLayout1.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD;
                constraintLayout1.dimensionRatio = "1:1";

                findViewById<RArcSeekBar>(R.id.seek_1_enable).layoutParams = constraintLayout1

                val seekBar2LayoutParams = findViewById<RArcSeekBar>(R.id.seek_2_enable).layoutParams
                val constraintLayout2 = ConstraintLayout.LayoutParams(seekBar2LayoutParams)
                constraintLayout2.bottomToBottom = R.id.seek_1_enable
                constraintLayout2.endToEnd = R.id.cl_root;
                constraintLayout2.bottomMargin = DensityUtil.dip2px(this, 24f)
                constraintLayout2.matchConstraintPercentWidth = 0.3f;
                constraintLayout2.startToEnd = R.id.seek_1_enable;
                constraintLayout2.dimensionRatio = "1:1";
                findViewById<RArcSeekBar>(R.id.seek_2_enable).layoutParams = constraintLayout2

                val seekBarMinRandMaxTempLayoutParams = findViewById<TextView>(R.id.tv_life_min_temp)!!.layoutParams
                var seekBarMinTempConstraintLayout = ConstraintLayout.LayoutParams(seekBarMinRandMaxTempLayoutParams)
                seekBarMinTempConstraintLayout.startToStart = R.id.seek_2_enable;
                seekBarMinTempConstraintLayout.bottomToBottom = R.id.seek_2_enable;
                seekBarMinTempConstraintLayout.bottomMargin = DensityUtil.dip2px(this, 8f);
                findViewById<TextView>(R.id.tv_life_min_temp).layoutParams = seekBarMinTempConstraintLayout


                var seekBarMaxTempConstraintLayout = ConstraintLayout.LayoutParams(findViewById<TextView>(R.id.tv_life_max_temp).layoutParams)
                seekBarMaxTempConstraintLayout.endToEnd = R.id.seek_2_enable;
                seekBarMaxTempConstraintLayout.bottomToBottom = R.id.seek_2_enable;
                seekBarMaxTempConstraintLayout.bottomMargin = DensityUtil.dip2px(this, 8f);
                findViewById<TextView>(R.id.tv_life_max_temp).layoutParams = seekBarMaxTempConstraintLayout


                var mode1MinTempConstraintLayout = ConstraintLayout.LayoutParams(findViewById<TextView>(R.id.tv_heating_min_temp).layoutParams)
                mode1MinTempConstraintLayout.startToStart = R.id.seek_1_enable;
                mode1MinTempConstraintLayout.marginStart = DensityUtil.dip2px(this, 15f)
                mode1MinTempConstraintLayout.bottomToBottom = R.id.seek_1_enable;
                mode1MinTempConstraintLayout.bottomMargin = DensityUtil.dip2px(this, 32f);
                findViewById<TextView>(R.id.tv_heating_min_temp).layoutParams = mode1MinTempConstraintLayout


                var mode1MaxTempConstraintLayout = ConstraintLayout.LayoutParams(findViewById<TextView>(R.id.tv_heating_max_temp).layoutParams)
                mode1MaxTempConstraintLayout.endToEnd = R.id.seek_1_enable;
                mode1MaxTempConstraintLayout.marginEnd = DensityUtil.dip2px(this, 15f)
                mode1MaxTempConstraintLayout.bottomToBottom = R.id.seek_1_enable;
                mode1MaxTempConstraintLayout.bottomMargin = DensityUtil.dip2px(this, 32f);
                findViewById<TextView>(R.id.tv_heating_max_temp).layoutParams = mode1MaxTempConstraintLayout

                // Flipping both flags keeps exactly one bar checked, as long as exactly one was
                // checked before the tap.
                findViewById<RArcSeekBar>(R.id.seek_2_enable).setRChecked(!findViewById<RArcSeekBar>(R.id.seek_2_enable).isRChecked)
                findViewById<RArcSeekBar>(R.id.seek_1_enable).setRChecked(!findViewById<RArcSeekBar>(R.id.seek_1_enable).isRChecked)


            }

            // The mirror image of the branch above: the second bar becomes large and the first
            // shrinks, and setModeUI(false) shows the preheat layout.
            R.id.seek_2_enable -> {
                if (findViewById<RArcSeekBar>(R.id.seek_2_enable).isRChecked) return
                setModeUI(false)
                val seekBar1LayoutParams = findViewById<RArcSeekBar>(R.id.seek_1_enable)!!.layoutParams
                val constraintLayout1 = ConstraintLayout.LayoutParams(seekBar1LayoutParams)
                constraintLayout1.bottomToBottom = R.id.seek_2_enable;
                constraintLayout1.startToStart = R.id.cl_root;
                constraintLayout1.endToStart = R.id.seek_2_enable;

                constraintLayout1.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD;
                constraintLayout1.bottomMargin = DensityUtil.dip2px(this, 24f)
                constraintLayout1.matchConstraintPercentWidth = 0.3f;

                constraintLayout1.dimensionRatio = "1:1";

                findViewById<RArcSeekBar>(R.id.seek_1_enable).layoutParams = constraintLayout1

                val seekBar2LayoutParams = findViewById<RArcSeekBar>(R.id.seek_2_enable).layoutParams
                val constraintLayout2 = ConstraintLayout.LayoutParams(seekBar2LayoutParams)
                constraintLayout2.topToBottom = R.id.tv_hydraulic_pressure;
                constraintLayout2.endToEnd = R.id.cl_root;
                constraintLayout2.startToEnd = R.id.seek_1_enable;

                constraintLayout2.topMargin = DensityUtil.dip2px(this, 60f)
                constraintLayout2.matchConstraintPercentWidth = 0.6f;
                constraintLayout2.dimensionRatio = "1:1";
                findViewById<RArcSeekBar>(R.id.seek_2_enable).layoutParams = constraintLayout2

                val seekBarMinRandMaxTempLayoutParams = findViewById<TextView>(R.id.tv_heating_min_temp)!!.layoutParams
                var seekBarMinTempConstraintLayout = ConstraintLayout.LayoutParams(seekBarMinRandMaxTempLayoutParams)
                seekBarMinTempConstraintLayout.startToStart = R.id.seek_1_enable;
                seekBarMinTempConstraintLayout.bottomToBottom = R.id.seek_1_enable;
                seekBarMinTempConstraintLayout.bottomMargin = DensityUtil.dip2px(this, 8f);
                findViewById<TextView>(R.id.tv_heating_min_temp).layoutParams = seekBarMinTempConstraintLayout


                var seekBarMaxTempConstraintLayout = ConstraintLayout.LayoutParams(findViewById<TextView>(R.id.tv_heating_max_temp).layoutParams)
                seekBarMaxTempConstraintLayout.endToEnd = R.id.seek_1_enable;
                seekBarMaxTempConstraintLayout.bottomToBottom = R.id.seek_1_enable;
                seekBarMaxTempConstraintLayout.bottomMargin = DensityUtil.dip2px(this, 8f);
                findViewById<TextView>(R.id.tv_heating_max_temp).layoutParams = seekBarMaxTempConstraintLayout


                var mode1MinTempConstraintLayout = ConstraintLayout.LayoutParams(findViewById<TextView>(R.id.tv_life_min_temp).layoutParams)
                mode1MinTempConstraintLayout.startToStart = R.id.seek_2_enable;
                mode1MinTempConstraintLayout.marginStart = DensityUtil.dip2px(this, 15f)
                mode1MinTempConstraintLayout.bottomToBottom = R.id.seek_2_enable;
                mode1MinTempConstraintLayout.bottomMargin = DensityUtil.dip2px(this, 32f);
                findViewById<TextView>(R.id.tv_life_min_temp).layoutParams = mode1MinTempConstraintLayout


                var mode1MaxTempConstraintLayout = ConstraintLayout.LayoutParams(findViewById<TextView>(R.id.tv_life_max_temp).layoutParams)
                mode1MaxTempConstraintLayout.endToEnd = R.id.seek_2_enable;
                mode1MaxTempConstraintLayout.marginEnd = DensityUtil.dip2px(this, 15f)
                mode1MaxTempConstraintLayout.bottomToBottom = R.id.seek_2_enable;
                mode1MaxTempConstraintLayout.bottomMargin = DensityUtil.dip2px(this, 32f);
                findViewById<TextView>(R.id.tv_life_max_temp).layoutParams = mode1MaxTempConstraintLayout

                findViewById<RArcSeekBar>(R.id.seek_2_enable).setRChecked(!findViewById<RArcSeekBar>(R.id.seek_2_enable).isRChecked)
                findViewById<RArcSeekBar>(R.id.seek_1_enable).setRChecked(!findViewById<RArcSeekBar>(R.id.seek_1_enable).isRChecked)
            }


        }
    }


    /**
     * Sticky delivery on the main thread means the latest FamilyEvent starts vm.init even if it
     * was posted before this activity registered. The device id is taken from the launch intent,
     * not from the deviceId field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onFamilyChange(event: FamilyEvent) {
        vm.init(this, intent.getStringExtra("deviceId"), event.familyEntity)
    }

    /**
     * Undoes the MQTT callback, receiver and EventBus registrations made during setup, and
     * dismisses any open dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppMqtt.instance().unregisterOnlineStatusCallback(mOnlineStatusCallback)
        unregisterReceiver(networkConnectChangedReceiver)
        EventBus.getDefault().unregister(this)
        DialogUtil.dismissDialog()

    }


    /**
     * 调起拨号页面
     *
     * @param phoneNum 电话号码
     */
    private fun callPhone(phoneNum: String?) {
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call
        // and needs no call permission.
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        startActivity(intent)
    }

    override fun onNetConnectChange(isNetWorkConnect: Boolean) {
        // Losing the network blanks the banners and disables every control, without waiting for
        // new data.
        if (!isNetWorkConnect) {
            showErrorTips(false, 0, 0)
            showPowerOffTopTis(false);
            setAllViewEnable(false);
        }
        if (isNetWorkConnect && !mNetStatus) {
            // Runs ReloadDeviceOnReconnect on the IO dispatcher only on a lost-to-connected
            // transition. For example, reports of true, false, true start one reload, on the third
            // report.
            GlobalScope.launch(Dispatchers.IO, block = ReloadDeviceOnReconnect(this))

        }

        // Stored after the checks, so the comparison above always sees the state from the previous
        // call.
        mNetStatus = isNetWorkConnect
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // intent!! throws if the system passes a null intent. A missing extra becomes an empty
        // string.
        val newDeviceId = intent!!.getStringExtra("deviceId") ?: ""
        // Details are fetched again only when the id actually changes, so reopening the same
        // device keeps the current data.
        if (newDeviceId != deviceId) {
            this.deviceId = newDeviceId
            vm.getDeviceDetail(deviceId)
        }

    }


}
