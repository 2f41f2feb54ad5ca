/*
 * Binds a scanned device to a family and sends the user to a success or failure screen. initData
 * registers with EventBus, reads the family and QR extras, and passes them with the room to the
 * ViewModel's init. The room comes from a sticky FamilyRoomEvent. Because EventBus delivers sticky
 * MAIN events during register on the main thread, the room is set before init runs. The bind
 * result and bind error LiveData each start the next screen and finish this one.
 */
package com.velrivik.setupnet.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent

import androidx.lifecycle.Observer

import com.google.gson.JsonObject
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.bean.QRShareBean
import com.velrivik.base.utils.RouterRuler
import com.velrivik.setupnet.vm.HoneycombBindVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.setupnet.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = RouterRuler.ROUTER_PATH_HONEYCOMB_BIND_ACTIVITY)
class HoneycombBindActivity : BaseActivity<HoneycombBindVM>() {

    private var mFamilyEntity: FamilyEntity? = null
    /**
     * Set only by onRoom, and stays null if no FamilyRoomEvent was ever posted.
     */
    private var mFamilyRoomEntity: FamilyRoomEntity? = null
    private var mQRShareBean: QRShareBean? = null

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_honeycomb_bind
    }

    override fun initUi() {
        getMTitleBar().setTitleText(getString(R.string.device_list_add_device))
        getMTitleBar().setLeftText(getString(R.string.common_string_cancel))
        getMTitleBar().setLeftDrawable(0)
    }

    override fun initData() {
        // Must come before init, because the sticky room event is delivered during registration
        // and fills mFamilyRoomEntity.
        EventBus.getDefault().register(this)
        mFamilyEntity = intent.getParcelableExtra("family")
        mQRShareBean = intent.getParcelableExtra("qr")
        // The payload is null when the intent has no "qr" extra, and that null is passed to init
        // as it is.
        getVm().init(mFamilyEntity, mFamilyRoomEntity, mQRShareBean?.payload)
    }

    override fun initLiveData() {
        (getVm() as HoneycombBindVM).familyDeviceBindLiveData.observe(this, object : Observer<JsonObject> {
            override fun onChanged(jsonObject: JsonObject?) {
                // A null value counts as a failed bind, and the failure screen gets a null error
                // text.
                if (null != jsonObject) {
                    val intent = Intent(this@HoneycombBindActivity, ActivityNetBindSuccess::class.java)
                    intent.putExtra("content", getString(R.string.net_bind_success))
                    startActivity(intent)
                } else {
                    RouterRuler.getInstance().startNetBindFailActivity(this@HoneycombBindActivity, mQRShareBean?.payload?.productId, null)
                }
                // Finishing in both branches means back from the result screen does not return to
                // this binding screen.
                finish()
            }
        })
        (getVm() as HoneycombBindVM).familyDeviceBindLiveDataError.observe(this, object : Observer<String> {
            override fun onChanged(errorStr: String?) {
                // Sends the error text to the failure screen with the product ID from the QR
                // payload, which may be null.
                RouterRuler.getInstance().startNetBindFailActivity(this@HoneycombBindActivity, mQRShareBean?.payload?.productId, errorStr)
                finish()
            }
        })
    }

    /**
     * Being sticky means a room event posted before this activity existed still reaches it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public fun onRoom(familyRoomEvent: FamilyRoomEvent) {
        mFamilyRoomEntity = familyRoomEvent.familyRoomEntity
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ViewModel's countdown when the screen goes away. The unregister matches the
        // register in initData.
        getVm().cancelCountdown()
        EventBus.getDefault().unregister(this)
    }
}
