/*
 * Shows a device's "more" screen, where the user can rename the device, pick its work mode, see
 * firmware status, open maintenance time, user settings and help pages, or unbind it. initData
 * registers with EventBus and builds the mode dialog. initUi configures reusable dialog entities
 * and routes the clickable rows to onClick. initLiveData renders MoreVM's LiveData, and an MQTT
 * online-status callback feeds the same bean that checkSettingEnable reads before gated actions.
 * The VM is initialised only from the sticky FamilyEvent handler using the intent's deviceId, and
 * onDestroy undoes the EventBus registration.
 */
package com.velrivik.noritz

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.NetWorkUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.noritz.ui.MaintainTimeActivity
import com.velrivik.noritz.ui.UserSettingActivity
import com.velrivik.noritz.vm.DeviceSettingDialog
import com.velrivik.noritz.vm.MoreVM
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.entity.DeviceOnlineStatus
import com.velrivik.tsmart.interfaces.DeviceOnlineStatusCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 更多页面
 */
class MoreActivity : BaseActivity<MoreVM>(), View.OnClickListener {

    private lateinit var mTipEntity: DialogCommonEntity
    /**
     * Reused for every rename; onClick copies the currently shown name into its input just before
     * each show.
     */
    private lateinit var mEditDeviceNameEntity: DialogCommonEntity
    /**
     * Bottom-sheet confirmation for unbinding, built once in initUi.
     */
    private lateinit var mDeleteDeviceEntity: DialogCommonBottomEntity
    private lateinit var deviceModeDialog: DeviceSettingDialog
    /**
     * Item order carries meaning: index 0 pairs with work mode 1 and index 1 with runModeFlg 0,
     * both when sending and when displaying.
     */
    private lateinit var deviceModeItem: List<String>

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_more_layout
    }

    override fun initData() {
        // Registering here lets EventBus deliver a previously posted sticky FamilyEvent right
        // away, which is what calls vm.init.
        EventBus.getDefault().register(this)
        deviceModeItem = resources.getStringArray(R.array.device_mode_item).toList()
        deviceModeDialog = DeviceSettingDialog(this, deviceModeItem, "")
        deviceModeDialog.setDialogTitle(getString(R.string.user_device_mode))
        deviceModeDialog.setOnClickListener(object : DeviceSettingDialog.OnClickListener {
            // Sending and display are inverse views of one rule: confirming index 1 sends 0, and a
            // reported runModeFlg of 0 later shows item 1 again.
            override fun onConfirm(checkedIndex: Int) {
                // The first dialog item corresponds to work mode 1, the other to 0
                vm.sendDataPoint(
                    "PARAM_ID_BOILER_WORK_MODE",
                    if (checkedIndex == 0) 1 else 0
                )
            }
        })
    }

    /**
     * Dialog entities are created once here and shown many times by onClick.
     */
    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.more_activity_title))
        mTipEntity = DialogCommonEntity()
        // Both flags off, so the tip dialog closes only through its button.
        mTipEntity.cancelable = false
        mTipEntity.canceledOnTouchOutside = false
        mTipEntity.title = getString(R.string.common_prompt)
        mTipEntity.msgGravity = Gravity.CENTER
        mTipEntity.leftTextColorRes = R.color.color_text_garnet
        mTipEntity.leftBtnText = getString(R.string.device_list_i_know)

        mEditDeviceNameEntity = DialogCommonEntity()
        mEditDeviceNameEntity.cancelable = false
        mEditDeviceNameEntity.canceledOnTouchOutside = false
        mEditDeviceNameEntity.title = getString(R.string.more_device_name)
        mEditDeviceNameEntity.inputHint = getString(R.string.more_device_name_input_hint)
        mEditDeviceNameEntity.inputColor = ContextCompat.getColor(this, R.color.color_text_normal)
        mEditDeviceNameEntity.inputHintColor =
            ContextCompat.getColor(this, R.color.color_text_hint)
        mEditDeviceNameEntity.leftBtnText = getString(R.string.common_string_cancel)
        mEditDeviceNameEntity.rightBtnText = getString(R.string.common_text_confirm)
        mEditDeviceNameEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(obj: Any?) {
                DialogUtil.dismissDialog()
            }

            override fun onRight(obj: Any?) {
                // A blank or whitespace-only name is ignored and the dialog stays open; the
                // accepted name is sent untrimmed, so " Boiler " keeps its spaces.
                if (obj.toString().trim().isNotEmpty()) {
                    vm.modifyDeviceName(obj.toString())
                    DialogUtil.dismissDialog()
                }
            }
        }

        mDeleteDeviceEntity = DialogCommonBottomEntity()
        mDeleteDeviceEntity.setTitle(getString(R.string.more_delete_device_dialog_hint))
        mDeleteDeviceEntity.setContentText2(getString(R.string.more_delete_device_dialog_confirm))
        mDeleteDeviceEntity.setContentColor2(
            ContextCompat.getColor(
                this,
                R.color.color_text_red
            )
        )
        // The dialog is dismissed before the request; the outcome arrives through unbindLiveData.
        mDeleteDeviceEntity.setContentClick2(object : View.OnClickListener {
            override fun onClick(view: View?) {
                DialogUtil.dismissDialog()
                vm.unBindDevice()
            }
        })
        mDeleteDeviceEntity.setCancelClick(DeleteDeviceCancelClick)
        // Initial name from the VM lookup by the intent's deviceId, empty when that returns null;
        // deviceDetailInfo and modifyNameLiveData overwrite it later.
        findViewById<TextView>(R.id.tv_more_device_name).text =
            vm.getDeviceName(intent.getStringExtra("deviceId")) ?: ""
        // Every row below routes to this activity's onClick.
        findViewById<TextView>(R.id.tv_more_device_name_title).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_device_setting_title).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_device_maintain_time_title).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_device_update_title).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_device_user_help).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_device_unbind).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_device_mode_title).setOnClickListener(this)
    }

    override fun initLiveData() {
        // Scans pushed statuses for the VM's current device, stops at the first match, and
        // republishes the bean with postValue so the mode label and checkSettingEnable see the new
        // online state.
        AppMqtt.instance()
            .registerOnlineStatusCallback(object : DeviceOnlineStatusCallback {
                override fun onlineStatusChange(statuses: MutableList<DeviceOnlineStatus>) {
                    for (status in statuses) {
                        if (status.deviceId == vm.mTBDevice?.deviceId) {
                            vm.noritzBean.isOnline = status.isOnline
                            vm.noritzBeanLivaData.postValue(vm.noritzBean)
                            break
                        }
                    }
                }
            })
        // runModeFlg 0 shows item 1; any other value, e.g. 2, shows item 0.
        vm.noritzBeanLivaData.observe(this) {
            Log.d("xxx", "data:${Gson().toJson(it)}")
            if (it != null) {
                findViewById<TextView>(R.id.tv_more_device_mode).text =
                    deviceModeItem[if (it.runModeFlg == 0) 1 else 0]
            }
        }
        // A non-null result means unbind succeeded: the device activity is closed through
        // ActivityManager and the home screen is started.
        vm.unbindLiveData.observe(this) {
            if (it != null) {
                playToast(resources.getString(R.string.common_delete_success))
                ActivityManager.getManager().CloseActivity(NoritzDeviceActivity::class.java)
                RouterRuler.getInstance().startHomeActivity(this)
            }
        }
        vm.modifyNameLiveData.observe(this) {
            if (it != null) {
                playToast(resources.getString(R.string.common_save_success))
                findViewById<TextView>(R.id.tv_more_device_name).text = it
            }
        }
        // Null is ignored. An empty list falls back to loading device details, which shows the
        // current version. Otherwise the first item with a firmwareUpdateTask turns the label
        // garnet: updateStatus 0 or -2 shows "updating", any other status "new version found". If
        // no item has a task, the label is left as it was.
        vm.checkVersionLiveData.observe(this) {
            if (it == null) {
                return@observe
            }
            if (it.isNotEmpty()) {
                for (item in it) {
                    if (item.firmwareUpdateTask != null) {
                        val updateStr = findViewById<TextView>(R.id.tv_more_device_update_value)
                        updateStr.setTextColor(
                            ContextCompat.getColor(
                                this@MoreActivity,
                                R.color.color_text_garnet
                            )
                        )
                        findViewById<TextView>(R.id.tv_more_device_update_value).text =
                            if (item.updateStatus == 0) {
                                getString(
                                    R.string.device_list_more_updating
                                )
                            } else {
                                if (item.updateStatus == -2) {
                                    getString(R.string.device_list_more_updating)
                                } else {
                                    getString(R.string.device_list_more_new_version_found)
                                }
                            }
                        break
                    }
                }
            } else {
                vm.getDeviceDetail()
            }
        }
        // Shows the name and the softwareVersion of the version entry whose type is 0, prefixed
        // "V.", in the hint colour that marks no pending update.
        vm.deviceDetailInfo.observe(this) { device ->
            device?.let {
                findViewById<TextView>(R.id.tv_more_device_name).text = it.deviceName
                val tvUpdate = findViewById<TextView>(R.id.tv_more_device_update_value)
                tvUpdate.setTextColor(
                    ContextCompat.getColor(
                        this@MoreActivity,
                        R.color.color_text_hint
                    )
                )
                findViewById<TextView>(R.id.tv_more_device_update_value).text =
                    "V.${device.deviceVersions.find { it.type == 0 }?.softwareVersion}"
            }
        }
        // Only the first post is used; its title falls back to the built-in help label when null.
        vm.listGuideData.observe(this) { posts ->
            if (posts != null && posts.isNotEmpty() && posts[0].html5Url != null) {
                toH5Page(posts[0].html5Url, posts[0].title ?: "使用帮助")
            }
        }
    }

    /**
     * The super call comes first so BaseActivity's own click handling still runs.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_more_device_name_title -> {
                val deviceName = findViewById<TextView>(R.id.tv_more_device_name)
                mEditDeviceNameEntity.input = deviceName.text.toString()
                DialogUtil.showCommonInputDialog(
                    this,
                    mEditDeviceNameEntity
                )
            }
            R.id.tv_more_device_update_title -> {
                // checkSettingEnable returns true when the action must be blocked, after it has
                // shown a toast.
                if (checkSettingEnable()) return
                RouterRuler.getInstance()
                    .startFirmwareUpdateActivity(this, vm.mTBDevice?.deviceId)
            }
            // Maintenance time is not gated by checkSettingEnable, so it opens even when offline.
            R.id.tv_more_device_maintain_time_title -> {
                val intent = Intent(this, MaintainTimeActivity::class.java)
                intent.putExtra("deviceId", vm.mTBDevice?.deviceId)
                startActivity(intent)
            }
            R.id.tv_more_device_setting_title -> {
                if (checkSettingEnable()) return
                val intentSetting = Intent(this, UserSettingActivity::class.java)
                intentSetting.putExtra("deviceId", vm.mTBDevice?.deviceId)
                startActivity(intentSetting)
            }
            // Help is fetched per product; the result opens through the listGuideData observer.
            R.id.tv_more_device_user_help -> {
                val product = TBProduct()
                product.id = vm.mTBDevice?.productId
                product.name = vm.mTBDevice?.deviceName
                vm.loadUserGuideData(product)
            }
            R.id.tv_more_device_unbind -> {
                DialogUtil.showCommonBottomDialog(this, mDeleteDeviceEntity)
            }
            // The preselected index is 0 with no bean yet; otherwise it is the inverse of
            // runModeFlg, as in the mode label observer.
            R.id.tv_more_device_mode_title -> {
                if (checkSettingEnable()) return
                if (vm.noritzBeanLivaData.value == null) {
                    deviceModeDialog.show(0)
                } else vm.noritzBeanLivaData.value?.let { it1 ->
                    deviceModeDialog.show(if (it1.runModeFlg == 0) 1 else 0)
                }
            }
        }
    }

    /**
     * Checks in order: network, then a bean that exists and is online, then panelStatus not 0 and
     * errorCode 0. The first failing check toasts and returns true. Example: online, panelStatus
     * 1, errorCode 5 gives the error toast and true.
     */
    private fun checkSettingEnable(): Boolean {
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            playToast(R.string.noritz_network_error)
            return true
        }
        // The !! runs only when the value is non-null, because || short-circuits on null.
        if (vm.noritzBeanLivaData.value == null || !vm.noritzBeanLivaData.value!!.isOnline) {
            playToast(getString(R.string.noritz_setting_device_offline_tips))
            return true
        }
        if (vm.noritzBeanLivaData.value?.panelStatus == 0 || vm.noritzBeanLivaData.value?.errorCode != 0) {
            playToast(getString(R.string.noritz_setting_device_error_tips))
            return true
        }
        return false
    }

    /**
     * Opens CommonWebPageActivity with the title and URL under the Constant keys it reads.
     */
    private fun toH5Page(url: String, title: String) {
        val intent = Intent(this@MoreActivity, CommonWebPageActivity::class.java)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, title)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        startActivity(intent)
    }

    /**
     * Sticky, so a family event posted before this activity registered still triggers vm.init on
     * the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFamilyChange(familyEvent: FamilyEvent) {
        vm.init(intent.getStringExtra("deviceId"), familyEvent.familyEntity)
    }

    /**
     * A firmware-update push reloads device details so the version label refreshes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deviceFirmwareUpdate(xgEvent: XgEvent) {
        if (Constant.EVENT_ACTION_FOR_DEVICE_FIRMWARE_UPDATE == xgEvent.action) {
            vm.getDeviceDetail()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request code 100 re-runs the version check, passing true.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            vm.checkNewVersion(true)
        }
    }

    /**
     * Pairs with the registration in initData and closes any dialog DialogUtil is still showing.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        DialogUtil.dismissDialog()
    }
}
