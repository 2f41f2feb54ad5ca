/*
 * Runs the home screen: it hosts a device-list fragment and a "mine" fragment behind two bottom
 * tabs, and it overlays a rename/move/delete bar when devices are selected. EventBus joins it to
 * the fragments. Selection events fill mMapDevice, and that map decides which action buttons are
 * enabled and which devices the rename, move and delete actions work on. Results come back from
 * the view model through LiveData, and each one triggers a list-refresh event and a hide event.
 * The camera-permission dialogs, the simulated-location dialog opened by shaking, and the
 * double-back exit are separate flows kept in the same activity.
 */
package com.velrivik.tsmart.app.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velrivik.base.BaseActivity
import com.velrivik.base.RequestPermission
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.ShakeHelper
import com.velrivik.base.utils.ShakeHelper.OnShakeHelperListener
import com.velrivik.base.utils.StatusNavigationBarUtils
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.DialogCommonEntity.OnInputClickListener
import com.velrivik.devicelist.ui.FragmentHomeDevice
import com.velrivik.tsmart.app.R
import com.velrivik.tsmart.app.vm.HomePageViewModel
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartEnvironment
import com.velrivik.tsmart.user.ui.fragment.FragmentMine
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = RouterRuler.ROUTER_PATH_HOME_ACTIVITY)
class HomePageActivity : BaseActivity<HomePageViewModel>(), RequestPermission {
    /**
     * Index 0 holds the device fragment and index 1 the "mine" fragment; mTabIcons, mTabText and
     * mCurrentTabIndex all use the same indexing.
     */
    private val mFragmentList = ArrayList<Fragment>()
    private val mTabIcons = arrayOfNulls<View>(2)
    private val mTabText = arrayOfNulls<View>(2)
    /**
     * Devices currently selected in operation mode, keyed by deviceId, so selecting the same
     * device twice keeps a single entry; the select and unselect events fill it, and the hide
     * event clears it.
     */
    private val mMapDevice = HashMap<String, TBDevice>()

    private var mFragmentManager: FragmentManager? = null
    /**
     * Set only by the sticky FamilyEvent subscriber; while it is null, the rename, move and delete
     * actions do nothing.
     */
    private var mFamilyEntity: FamilyEntity? = null
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private var mExitTime: Long = 0
    private lateinit var mTipEntity: DialogCommonEntity
    private lateinit var deleteDeviceEntity: DialogCommonBottomEntity
    private lateinit var cameraPermissionEntity: DialogCommonEntity
    private lateinit var mEditDeviceNameEntity: DialogCommonEntity
    private lateinit var permissionEntity: DialogCommonEntity

    //用于模拟经纬度
    private var mDialogCommonEntity: DialogCommonEntity? = null
    /**
     * Tab whose fragment is shown now; replaceFragment hides this one before showing the new one.
     */
    private var mCurrentTabIndex = 0
    private var mShakeHelper: ShakeHelper? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // Both keys are removed from the bundle before the base class sees it; they are the same
        // names used as fragment tags in initData.
        savedInstanceState?.remove("device")
        savedInstanceState?.remove("mine")
        super.onCreate(savedInstanceState)
    }


    override fun getCenterLayoutId(): Int = R.layout.activity_home_page

    override fun initData() {
        vm.init(this)
        EventBus.getDefault().register(this)
        //创建Fragment对象
        mFragmentList.add(0, supportFragmentManager.findFragmentByTag("device") ?: FragmentHomeDevice())
        mFragmentList.add(1, supportFragmentManager.findFragmentByTag("mine") ?: FragmentMine())
        mFragmentManager = supportFragmentManager
        val transaction = mFragmentManager?.beginTransaction()
        // The isAdded checks stop a restored fragment from being added a second time under the
        // same tag.
        if (!mFragmentList[0].isAdded) transaction?.add(R.id.fl_fragment_container_for_home_page, mFragmentList[0], "device")
        if (!mFragmentList[1].isAdded) transaction?.add(R.id.fl_fragment_container_for_home_page, mFragmentList[1], "mine")
        // Tab 0 starts visible, which matches setHomeTab(0) in initUi and the initial
        // mCurrentTabIndex of 0.
        transaction?.show(mFragmentList[0])?.hide(mFragmentList[1])?.commit()
        // Dialog shown for the no-family-permission event; it can only be closed with its button.
        mTipEntity = DialogCommonEntity()
        mTipEntity.cancelable = false
        mTipEntity.canceledOnTouchOutside = false
        mTipEntity.title = getString(R.string.device_list_not_permissions)
        mTipEntity.msg = getString(R.string.device_list_not_permissions_tip)
        mTipEntity.msgGravity = Gravity.START
        mTipEntity.leftTextColorRes = R.color.color_text_garnet
        mTipEntity.leftBtnText = getString(R.string.device_list_i_know)
        //删除设备对话框
        deleteDeviceEntity = DialogCommonBottomEntity()
        deleteDeviceEntity.setTitle(getString(R.string.more_delete_device_dialog_hint))
        deleteDeviceEntity.setContentText2(getString(R.string.more_delete_device_dialog_confirm))
        deleteDeviceEntity.setContentColor2(ContextCompat.getColor(this, R.color.color_text_red))
        // Unbinds the first device in the selection map; delete is enabled only when exactly one
        // device is selected (see updateOperationUI).
        deleteDeviceEntity.setContentClick2(View.OnClickListener {
            DialogUtil.dismissDialog()
            mFamilyEntity?.let { entity ->
                vm.unBindDevice(entity, mMapDevice.values.toList()[0])
            }
        })
        deleteDeviceEntity.setCancelClick(View.OnClickListener { DialogUtil.dismissDialog() })
        cameraPermissionEntity = DialogCommonEntity()
        cameraPermissionEntity.title = getString(R.string.user_camera_permission)
        cameraPermissionEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        cameraPermissionEntity.msg = getString(R.string.user_camera_permission_tip)
        cameraPermissionEntity.msgGravity = Gravity.CENTER
        cameraPermissionEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        cameraPermissionEntity.leftBtnText = getString(R.string.user_agree)
        cameraPermissionEntity.leftTextColorRes = R.color.color_text_garnet
        cameraPermissionEntity.leftClick = View.OnClickListener {
            permissionsManager?.requestPermissions(PERMISSION_REQUEST_CODE_CAMERA, this, Manifest.permission.CAMERA)
            DialogUtil.dismissDialog()
        }
        //修改设备名称
        mEditDeviceNameEntity = DialogCommonEntity()
        mEditDeviceNameEntity.cancelable = false
        mEditDeviceNameEntity.canceledOnTouchOutside = false
        mEditDeviceNameEntity.title = getString(R.string.more_device_name)
        mEditDeviceNameEntity.inputHint = getString(R.string.more_device_name_input_hint)
        mEditDeviceNameEntity.inputColor = ContextCompat.getColor(this, R.color.color_text_normal)
        mEditDeviceNameEntity.inputHintColor = ContextCompat.getColor(this, R.color.color_text_hint)
        mEditDeviceNameEntity.leftBtnText = getString(R.string.common_string_cancel)
        mEditDeviceNameEntity.rightBtnText = getString(R.string.common_text_confirm)
        // Prefilled by the rename click with the selected device's current name.
        mEditDeviceNameEntity.inputClick = object : OnInputClickListener {
            override fun onLeft(obj: Any?) {
                DialogUtil.dismissDialog()
            }

            override fun onRight(obj: Any?) {
                // Blank or whitespace-only input keeps the dialog open. Otherwise the untrimmed
                // text is sent, so "  Fridge " is sent with its spaces.
                if (obj.toString().trim().isNotEmpty()) {
                    mFamilyEntity?.let { entity ->
                        vm.modifyDeviceName(entity, mMapDevice.values.toList()[0], obj.toString())
                    }
                    DialogUtil.dismissDialog()
                }
            }
        }
        // Dialog used when the camera permission can no longer be requested directly; its confirm
        // button sends the user to the system app settings.
        permissionEntity = DialogCommonEntity()
        permissionEntity.title = getString(R.string.user_camera_permission2)
        permissionEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        permissionEntity.msg = getString(R.string.user_camera_permission_tip2)
        permissionEntity.msgGravity = Gravity.CENTER
        permissionEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        permissionEntity.leftBtnText = getString(R.string.common_string_cancel)
        permissionEntity.leftTextColorRes = R.color.color_text_hint
        permissionEntity.rightBtnText = getString(R.string.net_open_location_dialog_confirm)
        permissionEntity.rightTextColorRes = R.color.color_text_garnet
        permissionEntity.leftClick = View.OnClickListener { DialogUtil.dismissDialog() }
        permissionEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            //打开系统设置界面
            vm.starAppSetting(this)
        }

        //模拟摇一摇
        if (TSmartEnvironment.getHostType() != 3) {
            // Built only when TSmartEnvironment.getHostType() returns something other than 3;
            // otherwise mShakeHelper stays null and shaking does nothing.
            mDialogCommonEntity = DialogCommonEntity()
            mDialogCommonEntity?.cancelable = false
            mDialogCommonEntity?.canceledOnTouchOutside = false
            mDialogCommonEntity?.title = "请输入模拟经纬度"
            mDialogCommonEntity?.allowEmpty = true
            mDialogCommonEntity?.inputMaxLength = 150
            mDialogCommonEntity?.inputHint = "例如：经度/维度"
            mDialogCommonEntity?.inputColor =
                ContextCompat.getColor(this, R.color.color_text_normal)
            mDialogCommonEntity?.inputHintColor =
                ContextCompat.getColor(this, R.color.color_text_hint)
            mDialogCommonEntity?.leftBtnText = getString(R.string.common_string_cancel)
            mDialogCommonEntity?.rightBtnText = getString(R.string.common_text_confirm)
            // Calls mShakeHelper.onStart() each time this dialog is dismissed, whichever button
            // closed it.
            mDialogCommonEntity?.dismissListener =
                DialogInterface.OnDismissListener { mShakeHelper?.onStart() }
            mDialogCommonEntity?.inputClick = object : OnInputClickListener {
                override fun onLeft(obj: Any?) {
                    DialogUtil.dismissDialog()
                }

                override fun onRight(obj: Any) {
                    // Input is "longitude/latitude". For example, "120.1/30.2" splits into
                    // ["120.1","30.2"]; both parse as doubles, so both are stored. "1/2/3" also
                    // passes and stores only the first two parts.
                    val list = obj.toString().trim().split("/")
                    if (list.isNotEmpty() && list.size > 1 && list[0].toDoubleOrNull() != null && list[1].toDoubleOrNull() != null) {
                        SPHelper.put("SIMULATION_LONGITUDE", list[0])
                        SPHelper.put("SIMULATION_LATITUDE", list[1])
                        DialogUtil.dismissDialog()
                    } else {
                        // Empty input splits into [""], which has size 1 and fails the check
                        // above; this branch then resets both stored values to "0.0" instead of
                        // showing the error toast.
                        if (obj.toString().trim().isEmpty()) {
                            SPHelper.put("SIMULATION_LONGITUDE", "0.0")
                            SPHelper.put("SIMULATION_LATITUDE", "0.0")
                            DialogUtil.dismissDialog()
                        } else {
                            playToast("请输入正确(经度,维度)")
                        }
                    }
                }
            }
            mShakeHelper = ShakeHelper(this)
            mShakeHelper?.setOnShakeHelperListener(object : OnShakeHelperListener {
                override fun onShake() {
                    // Prefills the dialog with the stored pair, or "0.0/0.0" if nothing has been
                    // saved yet.
                    val longitude = SPHelper.getString("SIMULATION_LONGITUDE", "0.0")
                    val latitude = SPHelper.getString("SIMULATION_LATITUDE", "0.0")
                    mDialogCommonEntity?.input = "${longitude}/${latitude}"
                    DialogUtil.showCommonInputDialog(this@HomePageActivity, mDialogCommonEntity)
                }
            })
            mShakeHelper?.onStart()
        }
    }

    override fun initUi() {
        hintViewTop()
        //修改状态栏颜色
        StatusNavigationBarUtils.setLightStatusBar(this, true)
        // Sets the top operation bar's height to the status bar height plus 44dp so that its
        // content sits below the status bar.
        findViewById<RelativeLayout>(R.id.ll_device_top).layoutParams.height = statusBarHeight + resources.getDimensionPixelOffset(R.dimen.dp44)
        mTabIcons[0] = findViewById<View>(R.id.tab_device).findViewById(R.id.iv_icon_for_device_tab)
        mTabIcons[1] = findViewById<View>(R.id.tab_mine).findViewById(R.id.iv_icon_for_mine_tab)

        mTabText[0] = findViewById<View>(R.id.tab_device).findViewById(R.id.tv_text_for_device_tab)
        mTabText[1] = findViewById<View>(R.id.tab_mine).findViewById(R.id.tv_text_for_mine_tab)

        // Marks tab 0 as selected; initData has already shown fragment 0.
        setHomeTab(0)
        findViewById<View>(R.id.tab_device).setOnClickListener(this)
        findViewById<View>(R.id.tab_mine).setOnClickListener(this)
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.text_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.text_rename).setOnClickListener(this)
        findViewById<TextView>(R.id.text_move).setOnClickListener(this)
        findViewById<TextView>(R.id.text_delete).setOnClickListener(this)
        // The rename and unbind observers react the same way. They post a list-refresh event and
        // then a hide event, and this activity's own onEvent also receives the hide event and
        // clears mMapDevice.
        vm.modifyNameLiveData.observe(this) {
            if (it != null) {
                hideOperationUI()
                //发送到设备列表界面
                var eventByFragment = XgEvent()
                eventByFragment.action = "com.velrivik.tsmart.base.TAG_FOR_DEVICE_LIST_CHANGE"
                EventBus.getDefault().post(eventByFragment)
                //发送到底部导航界面
                eventByFragment = XgEvent()
                eventByFragment.action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE
                EventBus.getDefault().post(eventByFragment)
            }
        }
        vm.unbindLiveData.observe(this) {
            if (it != null) {
                hideOperationUI()
                //发送到设备列表界面
                var eventByFragment = XgEvent()
                eventByFragment.action = "com.velrivik.tsmart.base.TAG_FOR_DEVICE_LIST_CHANGE"
                EventBus.getDefault().post(eventByFragment)
                //发送到底部导航界面
                eventByFragment = XgEvent()
                eventByFragment.action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE
                EventBus.getDefault().post(eventByFragment)
            }
        }
    }

    /**
     * Tab切换
     */
    private fun setHomeTab(index: Int) {
        // Only the view at position index is marked selected, and every other tab view is cleared;
        // null slots are skipped through the safe calls.
        for (i in mTabIcons.indices) {
            if (index == i) {
                mTabIcons[i]?.isSelected = true
                mTabText[i]?.isSelected = true
            } else {
                mTabIcons[i]?.isSelected = false
                mTabText[i]?.isSelected = false
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Stays 0 for every non-tab click, so pressing cancel, rename, move or delete also selects
        // and shows the device tab at the end of this method.
        var index = 0
        when (v.id) {
            R.id.tab_device -> {
                index = 0
                val event = XgEvent()
                // Going back to the device tab posts a refresh for the device list.
                event.action = "com.velrivik.tsmart.base.TAG_FOR_DEVICE_LIST_CHANGE"
                EventBus.getDefault().post(event)
            }
            R.id.tab_mine -> index = 1
            //取消
            R.id.text_cancel -> {
                val event = XgEvent()
                event.action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE
                EventBus.getDefault().post(event)
            }
            //重命名
            R.id.text_rename -> {
                // Rename is enabled only when exactly one device is selected, so the first map
                // value is that device.
                mEditDeviceNameEntity.input = mMapDevice.values.toList()[0].deviceName
                DialogUtil.showCommonInputDialog(this, mEditDeviceNameEntity)
            }
            //移到
            R.id.text_move -> {
                mFamilyEntity?.let {
                    // Joins the selected ids with commas and cuts off the last one: keys "a","b"
                    // build "a,b," and then "a,b". Move is disabled when the map is empty, so
                    // there is always at least one character to cut.
                    val builder = StringBuilder()
                    for (key in mMapDevice.keys) {
                        builder.append(key).append(",")
                    }
                    RouterRuler.getInstance().startMoveToRoomActivity(this, it, builder.substring(0, builder.length - 1))
                }
            }
            //删除
            R.id.text_delete -> DialogUtil.showCommonBottomDialog(this, deleteDeviceEntity)
        }
        setHomeTab(index)
        // When index equals mCurrentTabIndex, the same fragment is hidden and then shown again in
        // one transaction, so it stays visible.
        replaceFragment(mCurrentTabIndex, index)
        mCurrentTabIndex = index
    }

    /**
     * Disables both tabs while the bars are visible, so the user can't switch tabs during a
     * selection.
     */
    private fun showOperationUI() {
        findViewById<View>(R.id.tab_device).isEnabled = false
        findViewById<View>(R.id.tab_mine).isEnabled = false
        findViewById<RelativeLayout>(R.id.ll_device_top).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_device_bottom).visibility = View.VISIBLE
        AnimationUtils.loadAnimation(this, R.anim.base_slide_in_top).apply {
            setAnimationListener(object : AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {}

                override fun onAnimationRepeat(animation: Animation) {}
            })
            // clearAnimation stops any slide-out still running on the bar before the slide-in
            // starts.
            findViewById<RelativeLayout>(R.id.ll_device_top).clearAnimation()
            findViewById<RelativeLayout>(R.id.ll_device_top).startAnimation(this)
        }
        AnimationUtils.loadAnimation(this, R.anim.base_slide_in_bottom).apply {
            setAnimationListener(object : AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {}

                override fun onAnimationRepeat(animation: Animation) {}
            })
            findViewById<LinearLayout>(R.id.ll_device_bottom).clearAnimation()
            findViewById<LinearLayout>(R.id.ll_device_bottom).startAnimation(this)
        }
    }

    /**
     * Turns the tabs back on. Each bar is set to GONE only in onAnimationEnd, so it stays visible
     * while it slides out.
     */
    private fun hideOperationUI() {
        findViewById<View>(R.id.tab_device).isEnabled = true
        findViewById<View>(R.id.tab_mine).isEnabled = true
        AnimationUtils.loadAnimation(this, R.anim.base_slide_out_top).apply {
            setAnimationListener(object : AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    findViewById<RelativeLayout>(R.id.ll_device_top).visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            findViewById<RelativeLayout>(R.id.ll_device_top).clearAnimation()
            findViewById<RelativeLayout>(R.id.ll_device_top).startAnimation(this)
        }
        AnimationUtils.loadAnimation(this, R.anim.base_slide_out_bottom).apply {
            setAnimationListener(object : AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    findViewById<LinearLayout>(R.id.ll_device_bottom).visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            findViewById<LinearLayout>(R.id.ll_device_bottom).clearAnimation()
            findViewById<LinearLayout>(R.id.ll_device_bottom).startAnimation(this)
        }
    }

    private fun replaceFragment(from: Int, to: Int) {
        // Uses hide and show instead of replace, so both fragments stay added and keep their state
        // between tab switches.
        mFragmentManager?.beginTransaction()?.hide(mFragmentList[from])?.show(mFragmentList[to])?.commit()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Double-press exit. A press at t=10000 ms shows the toast and stores 10000; a second
            // press at 11500 is within 2000 ms and exits, while a press at 12500 shows the toast
            // again.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                playToast(resources.getString(R.string.home_text_exit_app_with_double_click))
                mExitTime = System.currentTimeMillis()
            } else {
                doExitApp()
            }
            // The back key is always consumed here, so the default back handling never runs for
            // it.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun doExitApp() {
        object : Thread() {
            override fun run() {
            }
        }.start()
        // Closes every activity tracked by ActivityManager, not only this one.
        ActivityManager.getManager().closeAllActivity()
    }

    /**
     * Runs on the main thread, so the view updates inside can be made directly; it receives events
     * only between register in initData and unregister in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
        // Unread-message event: intArg 1 shows the notice dot, and any other value hides it. The
        // no-family-permission event shows the tip dialog.
        when (event.action) {
            "com.velrivik.tsmart.base.TAG_FOR_UNREAD_MESSAGE" -> findViewById<ImageView>(R.id.image_icon_notice).visibility = if (event.intArg == 1) View.VISIBLE else View.GONE

            "com.velrivik.tsmart.base.TAG_FOR_NOT_FAMILY_PERMISSIONS" -> DialogUtil.showCommonTipDialog(this, mTipEntity)
            // The show event opens the bars, and if objArg is a TBDevice, that device is also
            // added to the selection before the buttons are updated.
            Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SHOW -> {
                showOperationUI()
                (event.objArg as? TBDevice)?.also { mMapDevice[it.deviceId] = it }
                updateOperationUI()
            }

            Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE -> {
                // Clearing before hiding means the next show event starts from an empty selection.
                mMapDevice.clear()
                hideOperationUI()
            }

            // A payload that is not a TBDevice is ignored, but the button states are still
            // recomputed.
            Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SELECT -> {
                (event.objArg as? TBDevice)?.also { mMapDevice[it.deviceId] = it }
                updateOperationUI()
            }

            Constant.EVENT_ACTION_FOR_DELETE_OPERATION_UNSELECT -> {
                (event.objArg as? TBDevice)?.also { mMapDevice.remove(it.deviceId) }
                updateOperationUI()
            }

            // objArg holds the device type and strArg the device id; a missing value becomes "".
            // Only the listed type ids open a device screen, and any other type shows the
            // "developing" toast.
            Constant.EVENT_ACTION_FOR_DEVICE_LOADING -> {
                val deviceTypes = (event.objArg as? String) ?: ""
                val deviceId = event.strArg ?: ""
                when (deviceTypes) {
                    "d141a1d94b784fcd845af391aef0a016", "53e34e37a4e04ab9bbcbf3b582fcf234" -> RouterRuler.getInstance().startRefrigeratorActivity(this, deviceId)
                    "59ee27258eb64d6c9ece2284d3e4d37a" -> RouterRuler.getInstance().startNoritzActivity(this, deviceId)
                    else -> playToast(getString(R.string.device_list_developing))
                }
            }
        }
    }

    /**
     * Button states by selection size: 0 disables all three buttons, exactly 1 enables all of
     * them, and 2 or more enable only move, since rename and delete act on a single device.
     */
    private fun updateOperationUI() {
        if (mMapDevice.isEmpty()) {
            findViewById<TextView>(R.id.text_rename).isEnabled = false
            findViewById<TextView>(R.id.text_move).isEnabled = false
            findViewById<TextView>(R.id.text_delete).isEnabled = false
        } else if (mMapDevice.size < 2) {
            findViewById<TextView>(R.id.text_rename).isEnabled = true
            findViewById<TextView>(R.id.text_move).isEnabled = true
            findViewById<TextView>(R.id.text_delete).isEnabled = true
        } else {
            findViewById<TextView>(R.id.text_rename).isEnabled = false
            findViewById<TextView>(R.id.text_move).isEnabled = true
            findViewById<TextView>(R.id.text_delete).isEnabled = false
        }
    }

    /**
     * Sticky, so after registering, the activity gets the last FamilyEvent posted before it
     * existed, and mFamilyEntity is set without waiting for a new change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true) //家庭切换
    fun onFamilyChange(event: FamilyEvent) {
        mFamilyEntity = event.familyEntity
    }

    override fun onDestroy() {
        super.onDestroy()
        vm.release()
        mShakeHelper?.onStop()
        DialogUtil.dismissDialog()
        // Unregistering here matches the register call in initData; the shake helper is also
        // stopped so it no longer reacts after the screen is gone.
        EventBus.getDefault().unregister(this)
    }

    override fun onRequestCameraPermission() {
        // No rationale and permission denied: on the first attempt the SP flag (default true)
        // shows the agree dialog, which then requests the permission. Once the flag has been set
        // false by a result, this state shows the settings dialog instead.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
            && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
        ) {
            if (SPHelper.getBoolean("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION", true)) {
                DialogUtil.showCommonTipBottomDialog(this, cameraPermissionEntity)
                return
            }
            DialogUtil.showCommonTipDialog(this, permissionEntity)
            return
        }
        // When Android reports that a rationale should be shown, the settings dialog is used here
        // instead of a direct request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            DialogUtil.showCommonTipDialog(this, permissionEntity)
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                DialogUtil.showCommonTipBottomDialog(this, cameraPermissionEntity)
            } else {
                // Passes this activity, as the RequestPermission implementer, together with code
                // 102, which the two result callbacks below check.
                permissionsManager?.requestPermissions(PERMISSION_REQUEST_CODE_CAMERA, this, Manifest.permission.CAMERA)
            }
        }
    }

    /**
     * Any result, granted or refused, sets the flag to false, so later denied requests go to the
     * settings dialog instead of the first-time agree dialog.
     */
    override fun onPermissionsSuccess(requestCode: Int) {
        if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION", false)
            RouterRuler.getInstance().startScanQRActivity(this)
        }
    }

    override fun onPermissionsFailure(requestCode: Int) {
        if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION", false)
            playToast(getString(R.string.net_not_permission_camera))
        }
    }

    override fun onResume() {
        super.onResume()
        // Posts a list refresh every time the screen comes back to the foreground, including the
        // first resume after creation.
        val event = XgEvent()
        event.action = "com.velrivik.tsmart.base.TAG_FOR_DEVICE_LIST_CHANGE"
        EventBus.getDefault().post(event)
    }

    companion object {
        /**
         * Request code shared by the permission request calls and both result callbacks; other
         * codes are ignored there.
         */
        private const val PERMISSION_REQUEST_CODE_CAMERA = 102
    }
}
