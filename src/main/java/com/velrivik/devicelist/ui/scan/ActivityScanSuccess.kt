/*
 * Shows a scanned share code and acts on it: initData reads a QRShareBean from the "qr" extra and,
 * for type 3, fills the invitation text and button label. The button sends the invite id to the
 * view model as a TV login for type 2 or a family join for type 3. Four LiveData observers end the
 * flow: a success shows a toast, closes ActivityScanQr and finishes, while a failure code opens
 * the failure screen with a matching title and finishes this one.
 */
package com.velrivik.devicelist.ui.scan

import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.QRShareBean
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.RouterRuler
import com.velrivik.devicelist.vm.scan.ScanSuccessViewModel
import com.velrivik.tsmart.devicelist.R

import org.greenrobot.eventbus.EventBus

class ActivityScanSuccess : BaseActivity<ScanSuccessViewModel>() {
    internal lateinit var qrBean: QRShareBean

    override fun getCenterLayoutId(): Int = R.layout.activity_scan_success

    override fun initData() {
        qrBean = intent.getSerializableExtra("qr") as QRShareBean
        if (!this::qrBean.isInitialized) {
            startScanFailActivity(0, "")
        }
        // Only type 3 rewrites the texts; other types keep what the layout sets.
        when (qrBean.common.type) {
            3 -> {
                // The inviter name fills the first placeholder and the family name the second,
                // with null names shown as empty strings.
                this.findViewById<TextView>(R.id.tv_login_on_tv).text = String.format(this.getString(R.string.net_scan_result_invite), qrBean.payload.inviteName ?: "", qrBean.payload.familyName ?: "")
                this.findViewById<Button>(R.id.btn_login_on_tv).text = this.resources.getString(R.string.net_scan_join_family)
            }
        }
    }

    override fun initUi() {
        getTitleBar()?.setLeftDrawable(R.drawable.selector_left_cancel_btn)
        getTitleBar()?.setTitleText(R.string.net_scan_result_title)
    }

    override fun initLiveData() {
        this.findViewById<Button>(R.id.btn_login_on_tv).setOnClickListener {
            if (qrBean.common.type == 2) {
                getVm().scanLoginTV(qrBean.payload.inviteId)
            } else if (qrBean.common.type == 3) {
                getVm().scanJoinFamily(qrBean.payload.inviteId)
            }
        }
        getVm().loginTvResultLiveData.observe(this, Observer {
            playToast(R.string.net_scan_login_tv_success)
            ActivityManager.getManager().CloseActivity(ActivityScanQr::class.java)
            finish()
        })
        getVm().joinFamilyResultLiveData.observe(this, Observer {
            // Null emissions are ignored; a join also posts the family-list-change action on the
            // default EventBus for any subscriber to that action.
            if (it != null) {
                val event = XgEvent()
                event.action = "com.velrivik.tsmart.base.TAG_FOR_FAMILY_LIST_CHANGE"
                EventBus.getDefault().post(event)
                playToast(R.string.net_scan_join_family_success)
                ActivityManager.getManager().CloseActivity(ActivityScanQr::class.java)
                finish()
            }
        })
        getVm().joinFamilyFailLiveData.observe(this, Observer {
            if (it != null)
                // The code reaches ActivityScanFail, where three specific codes pick their own tip
                // and hint text.
                startScanFailActivity(it, this.getString(R.string.net_join_family_result_title))
        })
        getVm().loginTvFailLiveData.observe(this, Observer {
            if (it != null)
                startScanFailActivity(it, this.getString(R.string.net_login_tv_result_title))
        })
    }

    private fun startScanFailActivity(errorCode: Int, title: String) {
        RouterRuler.getInstance().startScanFailActivity(this, "", errorCode, title)
        this.finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        ActivityManager.getManager().CloseActivity(ActivityScanQr::class.java)
    }
}
