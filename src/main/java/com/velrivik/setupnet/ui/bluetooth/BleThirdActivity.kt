/*
 * Binds a device over Bluetooth using the product id and MAC passed in the intent, plus the family
 * and room received as sticky EventBus events. After vm.init() signals through initLiveData, it
 * asks AMapManager for a GPS fix and calls vm.bindDevice, with or without coordinates. The bind
 * result opens either the success screen or the fail route, then finish() also closes the two
 * earlier BLE screens.
 */
package com.velrivik.setupnet.ui.bluetooth

import android.content.Intent

import androidx.lifecycle.Observer

import com.velrivik.amaplib.AMapManager
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.RouterRuler
import com.velrivik.setupnet.ui.ActivityNetBindSuccess
import com.velrivik.setupnet.vm.BleThirdActivityVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.setupnet.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BleThirdActivity : BaseActivity<BleThirdActivityVM>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_ble_third
    }

    override fun initUi() {
        mTitleBar.titleText = getString(R.string.device_list_add_device)
        mTitleBar.leftText = getString(R.string.common_string_cancel)
        mTitleBar.leftDrawable = 0
    }

    private lateinit var mProductId: String
    private lateinit var mMac: String

    override fun initData() {
        // Registering delivers any stored sticky FamilyEvent and FamilyRoomEvent to onFamily and
        // onRoom, which fill the family and room fields.
        EventBus.getDefault().register(this)
        // A missing extra becomes an empty string, so both lateinit ids are always set after this
        // method.
        mProductId = intent.getStringExtra("productId") ?: ""
        mMac = intent.getStringExtra("mac") ?: ""
        vm.init()
    }

    override fun initLiveData() {
        vm.initLiveData.observe(this, Observer {
            // Binding goes ahead either way: a location failure passes null latitude and longitude
            // instead of stopping the bind.
            AMapManager.getInstance().getGPSLocation2(object : AMapManager.AAMapLocationListener {
                override fun onLocation(latitude: Double, longitude: Double) {
                    vm.bindDevice(mFamilyEntity, mFamilyRoomEntity, mProductId, mMac, latitude, longitude)
                }

                override fun onFailure() {
                    vm.bindDevice(mFamilyEntity, mFamilyRoomEntity, mProductId, mMac, null, null)
                }

            })
        })

        vm.familyDeviceBindLiveData.observe(this, Observer {
            // A non-null result counts as success; a null result goes to the fail screen with no
            // error value.
            if (it != null) {
                val intent = Intent(this, ActivityNetBindSuccess::class.java)
                intent.putExtra("content", getString(R.string.net_bind_success))
                startActivity(intent)
            } else {
                RouterRuler.getInstance().startNetBindFailActivity(this, mProductId, null)
            }
            finish()
        })

        vm.familyDeviceBindLiveDataError.observe(this, Observer {
            // The error value is passed to the fail screen along with the product id.
            RouterRuler.getInstance().startNetBindFailActivity(this, mProductId, it)
            finish()
        })
    }

    /**
     * Must be set by a sticky FamilyEvent before initLiveData fires, or reading it in bindDevice
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mFamilyEntity: FamilyEntity

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFamily(event: FamilyEvent) {
        mFamilyEntity = event.familyEntity
    }

    /**
     * The room is optional: it stays null and is passed as null if no FamilyRoomEvent was posted.
     */
    private var mFamilyRoomEntity: FamilyRoomEntity? = null

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRoom(event: FamilyRoomEvent) {
        mFamilyRoomEntity = event.familyRoomEntity
    }

    override fun finish() {
        super.finish()
        // Every exit through finish, success or failure, also closes BleFirstActivity and
        // BleSecondActivity, so the user does not return to them.
        ActivityManager.getManager().CloseActivity(BleFirstActivity::class.java)
        ActivityManager.getManager().CloseActivity(BleSecondActivity::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        vm.cancelCountdown()
        // Unregistering matches the register call in initData, so no further events reach the
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
