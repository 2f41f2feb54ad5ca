/*
 * Runs a device's settings screen. A sticky family event hands the view model the device id and
 * the family, and the screen reacts to several LiveData streams: device details, rename results,
 * unbind results and firmware checks. Each row click either opens a dialog or screen, or shows a
 * tip when the device is a demo. Registration with EventBus in initData is paired with
 * unregistration in onDestroy, and request code 100 links the firmware screen to a fresh version
 * check when it returns.
 */
package com.velrivik.devicelist.ui.more

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.devicelist.vm.more.MoreViewModel
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.devicelist.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 设备设置界面
 */
@Route(path = RouterRuler.ROUTER_PATH_MORE_ACTIVITY)
class ActivityMore : BaseActivity<MoreViewModel>() {

    /**
     * Rename dialog config, built once in initData; its input field is refilled with the shown
     * name each time the dialog opens.
     */
    private lateinit var mEditDeviceNameEntity: DialogCommonEntity
    /**
     * Bottom-sheet config for confirming deletion; its red second entry dismisses the sheet and
     * then unbinds the device.
     */
    private lateinit var mDeleteDeviceEntity: DialogCommonBottomEntity
    /**
     * Single shared tip dialog config. Each demo branch in onClick overwrites msg before showing
     * it, so the text always matches the row tapped.
     */
    private lateinit var mTipEntity: DialogCommonEntity

    override fun getCenterLayoutId() = R.layout.activity_more

    override fun initUi() {
        mTitleBar.setTitleText(resources.getString(R.string.more_activity_title))
        findViewById<TextView>(R.id.tv_more_device_name_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_device_update_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_device_repair_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_user_guide).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_device_feedback_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_delete_device).setOnClickListener(this)
    }

    override fun initData() {
        // Absent extra means a real device; every click branch in onClick checks this flag.
        vm.isDemo = intent.getBooleanExtra("demo", false)
        // The subscriber is sticky, so a FamilyEvent posted earlier can be delivered here, which
        // starts vm.init without waiting for a new post.
        EventBus.getDefault().register(this)
        mTipEntity = DialogCommonEntity().also {
            it.cancelable = false
            it.canceledOnTouchOutside = false
            it.title = getString(R.string.common_prompt)
            it.msgGravity = Gravity.CENTER
            it.leftTextColorRes = R.color.color_text_garnet
            it.leftBtnText = getString(R.string.device_list_i_know)
        }
        mEditDeviceNameEntity = DialogCommonEntity().also {
            it.cancelable = false
            it.canceledOnTouchOutside = false
            it.title = getString(R.string.more_device_name)
            it.inputHint = getString(R.string.more_device_name_input_hint)
            it.inputColor = ContextCompat.getColor(this, R.color.color_text_normal)
            it.inputHintColor = ContextCompat.getColor(this, R.color.color_text_hint)
            it.leftBtnText = getString(R.string.common_string_cancel)
            it.rightBtnText = getString(R.string.common_text_confirm)
            it.inputClick = object : DialogCommonEntity.OnInputClickListener {
                override fun onLeft(`object`: Any?) {
                    DialogUtil.dismissDialog()
                }

                override fun onRight(`object`: Any?) {
                    // Blank input such as "   " is ignored and the dialog stays open. " Lamp "
                    // passes the check but is sent untrimmed.
                    if (`object`.toString().trim().isNotEmpty()) {
                        vm.modifyDeviceName(`object`.toString())
                        DialogUtil.dismissDialog()
                    }
                }
            }
        }
        mDeleteDeviceEntity = DialogCommonBottomEntity().also {
            it.setTitle(getString(R.string.more_delete_device_dialog_hint))
            it.setContentText2(getString(R.string.more_delete_device_dialog_confirm))
            it.setContentColor2(ContextCompat.getColor(this, R.color.color_text_red))
            // The sheet is closed before the unbind request starts, so its result arrives with no
            // dialog on screen.
            it.setContentClick2 {
                DialogUtil.dismissDialog()
                vm.unBindDevice()
            }
            it.setCancelClick { DialogUtil.dismissDialog() }
        }

        // Shows a name from the view model at once, before details load; a null result becomes an
        // empty label. deviceDetailInfo later replaces it.
        findViewById<TextView>(R.id.tv_more_device_name).text = vm.getDeviceName(
            intent.getStringExtra(
                "deviceId"
            )
        ) ?: ""
    }

    override fun initLiveData() {
        (vm as MoreViewModel).unbindLiveData.observe(this, { data ->
            if (null != data) {
                // Any non-null unbind result counts as success: a toast is shown and the app
                // navigates to the home screen.
                playToast(resources.getString(R.string.common_delete_success))
                RouterRuler.getInstance().startHomeActivity(this)
            }
        })

        vm.modifyNameLiveData.observe(this, { data ->
            if (null != data) {
                playToast(resources.getString(R.string.common_save_success))
                findViewById<TextView>(R.id.tv_more_device_name).text = data
            }
        })

        vm.checkVersionLiveData.observe(this, { data ->
            findViewById<TextView>(R.id.tv_more_device_update).text = ""
            data?.forEach {
                // Only the first entry with a non-null firmwareUpdateTask decides the text. An
                // updateStatus of 0 or -2 shows "updating", and any other value, including null,
                // shows "new version found". For example, [task=null], [task set, status=-2] gives
                // "updating".
                if (it.firmwareUpdateTask != null) {
                    findViewById<TextView>(R.id.tv_more_device_update).text =
                        if (null != it.updateStatus && it.updateStatus == 0) getString(R.string.device_list_more_updating) else if (null != it.updateStatus && it.updateStatus == -2) getString(
                            R.string.device_list_more_updating
                        ) else getString(R.string.device_list_more_new_version_found)
                    // Returns from the observer lambda, which stops the forEach after the first
                    // match.
                    return@observe
                }
            }
        })

        vm.deviceDetailInfo.observe(this, { data ->
            if (null != data) {
                findViewById<TextView>(R.id.tv_more_device_name).text = data.deviceName
                // The version check runs only after details arrive; false here versus true after a
                // firmware update is passed through to the view model.
                vm.checkNewVersion(false)
            }
        })

    }

    override fun onClick(v: View) {
        // The base class handles clicks first, for example from the title bar, and then the ids
        // below are matched.
        super.onClick(v)
        when (v.id) {
            R.id.tv_more_device_name_bg -> {
                if (!vm.isDemo) {
                    // Prefills the dialog with the name now shown, which may be the result of an
                    // earlier rename.
                    mEditDeviceNameEntity.input = findViewById<TextView>(R.id.tv_more_device_name).text.toString()
                    DialogUtil.showCommonInputDialog(this, mEditDeviceNameEntity)
                } else {
                    mTipEntity.msg = getString(R.string.device_list_virtual_1)
                    DialogUtil.showCommonTipDialog(this, mTipEntity)
                }
            }
            R.id.tv_more_device_update_bg -> {
                if (!vm.isDemo) {
                    // Request code 100 must match the check in onActivityResult, or the version
                    // status will not refresh after the firmware screen closes.
                    startActivityForResult(Intent(this, ActivityFirmwareUpdate::class.java).apply {
                        putExtra(
                            "deviceId",
                            vm.mTBDevice?.deviceId
                        )
                    }, 100)
                } else {
                    mTipEntity.msg = getString(R.string.device_list_virtual_2)
                    DialogUtil.showCommonTipDialog(this, mTipEntity)
                }

            }
            R.id.tv_more_device_repair_bg -> {
                if (!vm.isDemo) {
                    toH5Page("www.vendor.example/ct", R.string.more_device_repair)
                } else {
                    mTipEntity.msg = getString(R.string.device_list_virtual_3)
                    DialogUtil.showCommonTipDialog(this, mTipEntity)
                }
            }
            R.id.tv_more_user_guide -> {
                if (!vm.isDemo) {
                    RouterRuler.getInstance().startUserGuideActivity(
                        this,
                        TBProduct().apply {
                            // The user guide gets a product built from the device's product id and
                            // device name; both are null if mTBDevice is not set yet.
                            id = vm.mTBDevice?.productId
                            name = vm.mTBDevice?.deviceName
                        })
                } else {
                    mTipEntity.msg = getString(R.string.device_list_virtual_4)
                    DialogUtil.showCommonTipDialog(this, mTipEntity)
                }
            }
            R.id.tv_more_device_feedback_bg -> {
                if (!vm.isDemo) {
                    RouterRuler.getInstance().startFeedbackActivity(
                        this,
                        true, vm.mTBDevice?.deviceId
                    )
                } else {
                    mTipEntity.msg = getString(R.string.device_list_virtual_5)
                    DialogUtil.showCommonTipDialog(this, mTipEntity)
                }
            }
            R.id.tv_more_delete_device -> {
                if (!vm.isDemo) {
                    DialogUtil.showCommonBottomDialog(this, mDeleteDeviceEntity)
                } else {
                    mTipEntity.msg = getString(R.string.device_list_virtual_6)
                    DialogUtil.showCommonTipDialog(this, mTipEntity)
                }
            }
        }
    }


    /**
     * Opens the shared web page screen, passing the URL and a resolved title string through
     * Constant keys.
     */
    private fun toH5Page(string: String, title: Int) {
        val intent = Intent(this, CommonWebPageActivity::class.java)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, resources.getString(title))
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, string)
        startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onFamilyChange(event: FamilyEvent) {
        // The delete row is visible only for userType 0 or 3 and hidden for any other value. Safe
        // calls guard against a missing view.
        if (event.familyEntity.userType == 0) findViewById<TextView>(R.id.tv_more_delete_device)?.visibility =
            View.VISIBLE
        else if (event.familyEntity.userType == 3) findViewById<TextView>(R.id.tv_more_delete_device)?.visibility =
            View.VISIBLE
        else findViewById<TextView>(R.id.tv_more_delete_device)?.visibility = View.GONE
        // Starts loading this device in the context of the event's family; this is what later
        // feeds deviceDetailInfo.
        vm.init(intent.getStringExtra("deviceId"), event.familyEntity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Re-checks only when the firmware screen reports RESULT_OK; a cancelled return leaves the
        // status text as it was.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            vm.checkNewVersion(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in initData so that sticky events no longer reach a destroyed
        // activity; any dialog DialogUtil still holds is also closed.
        EventBus.getDefault().unregister(this)
        DialogUtil.dismissDialog()
    }

}
