/*
 * Shows one repair bill, first from the copy passed in the intent and then from a fresh copy
 * fetched by the view model. Both copies go through updateUI, which chooses the status styling and
 * fills the fixed text fields. Each fetched result also posts an XgEvent on the default EventBus.
 * The copy button puts the displayed service number on the clipboard.
 */
package com.velrivik.tsmart.user.ui.repair

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.tsmart.cloud.entity.RepairBillEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.repair.RepairDetailActivityVM
import org.greenrobot.eventbus.EventBus

class RepairDetailActivity : BaseActivity<RepairDetailActivityVM>() {
    override fun getCenterLayoutId(): Int {
        return R.layout.user_acivity_repair_detail
    }

    override fun initData() {
        val repair:RepairBillEntity? = intent.getParcelableExtra("repair")
        // finish() only schedules the close, so the return is needed to stop rendering and
        // fetching when there is no bill.
        if (repair == null) {
            finish()
            return
        }
        updateUI(repair)
        // The intent copy is drawn at once so the screen isn't blank while the request runs, and
        // the observer in initLiveData redraws the screen when the response arrives.
        vm.repairBillDetail(repair)
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_detail))
    }

    override fun initLiveData() {
        // The activity itself is the click listener, and onClick handles the tap.
        findViewById<TextView>(R.id.text_copy).setOnClickListener(this)
        vm.repairBillDetailLiveData.observe(this){
            it?.let { repair->
                updateUI(repair)

                val event = XgEvent()
                // This is posted on every delivered detail, not only the first, so listeners for
                // this action may be notified more than once.
                event.action = "com.velrivik.tsmart.base.TAG_FOR_NEW_REPAIR"
                EventBus.getDefault().post(event)
            }

        }
    }

    private fun updateUI(repair: RepairBillEntity){
        // A status of -1 shows the untreated text in red and hides the handling section. A status
        // of 0 shows the processed text and fills in the handling time and result. Any other value
        // leaves the status view and the section as they were.
        when (repair.status) {
            -1->{
                findViewById<TextView>(R.id.text_status).setTextColor(ContextCompat.getColor(this,R.color.color_red))
                findViewById<TextView>(R.id.text_status).text = getString(R.string.user_untreated)
                TextViewUtils.setTextViewDrawable(this, findViewById(R.id.text_status), 0, R.drawable.report_unhandled_icon, 0, 0)

                findViewById<ConstraintLayout>(R.id.cl_handle).visibility = View.GONE
            }

            0 ->{
                findViewById<TextView>(R.id.text_status).setTextColor(ContextCompat.getColor(this,R.color.color_text_action))
                findViewById<TextView>(R.id.text_status).text = getString(R.string.user_processed)
                TextViewUtils.setTextViewDrawable(this, findViewById(R.id.text_status), 0, R.drawable.report_disposed_icon, 0, 0)

                findViewById<ConstraintLayout>(R.id.cl_handle).visibility = View.VISIBLE
                // A missing process flow or a missing field shows an empty string instead of null.
                findViewById<TextView>(R.id.text_handle_time_value).text = (repair.repairProcessFlow?.updateTime) ?: ""
                findViewById<TextView>(R.id.text_handle_result_value).text = (repair.repairProcessFlow?.processInfo) ?: ""
            }
            else-> {}
        }

        findViewById<TextView>(R.id.text_service_number_value).text = repair.id
        findViewById<TextView>(R.id.text_service_content_value).text = repair.productName
        findViewById<TextView>(R.id.text_device_name_value).text = repair.deviceName
        findViewById<TextView>(R.id.text_order_time_value).text = repair.createTime
        // Null parts drop out, so addr "Road 5" with a null addrDetail shows "Road 5".
        findViewById<TextView>(R.id.text_service_address_value).text = "${repair.addr?:""}${repair.addrDetail?:""}"
        findViewById<TextView>(R.id.text_service_user_info).text = "${repair.linkman} ${repair.phone}"
    }

    override fun onClick(v: View) {
        super.onClick(v)

        if (v.id == R.id.text_copy) {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            if (clipboard != null) {
                // Copies the text the service number view shows now, which updateUI set from
                // repair.id.
                val clip: ClipData = ClipData.newPlainText("Label", findViewById<TextView>(R.id.text_service_number_value).text)
                clipboard.setPrimaryClip(clip)
            }

            playToast(getString(R.string.user_copy_success))
        }
    }
}
