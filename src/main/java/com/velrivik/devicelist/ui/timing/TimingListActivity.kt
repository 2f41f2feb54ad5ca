/*
 * Lists a device's timed tasks and lets the user add, open or enable and disable them. The screen
 * needs a deviceId extra, and it also reads optional productId and demo extras. initData sets up
 * the view model and the limit dialog. initUi builds the empty view and the footer, both of which
 * initListener needs. The listeners write changes back through vm.deviceTaskEdit. LiveData
 * observers show the footer and redraw the rows, and every onResume reloads the list.
 */
package com.velrivik.devicelist.ui.timing

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.utils.RouterRuler
import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.CronUtil
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.devicelist.adapter.TimingListAdapter
import com.velrivik.devicelist.vm.timing.TimingListActivityVM
import com.velrivik.tsmart.cloud.entity.TaskEntity
import com.velrivik.tsmart.devicelist.R

/**
 * 定时列表的主界面
 */
@Route(path = RouterRuler.ROUTER_PATH_TIMING_LIST_ACTIVITY)
class TimingListActivity : BaseListActivity<TimingListActivityVM, TaskEntity>() {

    private lateinit var mEmptyView: View
    private lateinit var mFooterView: View
    private val mDialogCommonEntity = DialogCommonEntity()

    override fun initData() {
        val deviceId = intent.getStringExtra("deviceId")
        // TextUtils.isEmpty is true for both null and "". Returning here means vm.init never runs
        // without an id, which also makes the !! below safe.
        if(TextUtils.isEmpty(deviceId)){
            finish()
            return
        }
        vm.init(deviceId!!, intent.getBooleanExtra("demo", false))
        // These settings are for the dialog that onClick shows once the list already holds 10
        // tasks.
        mDialogCommonEntity.title = getString(R.string.common_prompt)
        mDialogCommonEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        mDialogCommonEntity.msg = getString(R.string.device_list_tip_content)
        mDialogCommonEntity.msgGravity = Gravity.CENTER
        mDialogCommonEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        mDialogCommonEntity.leftBtnText = getString(R.string.device_list_i_know)
        mDialogCommonEntity.leftTextColorRes = R.color.color_text_garnet
    }

    override fun initUi() {
        super.initUi()
        setTitle(getString(R.string.device_list_timing))
        mEmptyView = layoutInflater.inflate(R.layout.device_list_timing_list_empty_view, null)
        addEmptyView(mEmptyView)

        mFooterView = layoutInflater.inflate(R.layout.device_list_timing_list_footer_view,null)
        addContentFooter(mFooterView)
        // The footer starts hidden. The listData observer shows it only when there is at least one
        // task, and the empty view covers the empty case.
        flContentFooter.visibility = View.GONE

    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return TimingListAdapter(this, listData)
    }

    override fun initListener() {
        super.initListener()
        // mEmptyView and mFooterView are lateinit, so initUi must have run before this point.
        mEmptyView.findViewById<TextView>(R.id.tv_add_timing).setOnClickListener(this)
        mFooterView.findViewById<TextView>(R.id.tv_add_timing2).setOnClickListener(this)
        (listAdapter as TimingListAdapter).onCheckedChangeListener = (object : TimingListAdapter.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean, position: Int) {
                // isPressed is true only during a user touch. This skips check changes that happen
                // when the adapter binds a row, so no edit request goes out then.
                if(buttonView.isPressed) {
                    (listData[position] as TaskEntity).enable = if (isChecked) {
                        // When a task is enabled, its cron is split into hour, minute and week and
                        // then rebuilt with CronUtil.getCronTime before the edit is sent.
                        var cronTime = ((listData[position] as TaskEntity).cron)
                        val hour = CronUtil.cronToHour(cronTime)
                        cronTime = ((listData[position] as TaskEntity).cron)
                        val min = CronUtil.cronToMinute(cronTime)
                        cronTime = ((listData[position] as TaskEntity).cron)
                        val week = CronUtil.cronToWeek(this@TimingListActivity, cronTime, false)
                        (listData[position] as TaskEntity ).cron = (CronUtil.getCronTime(hour, min, week))
                        0
                    } else {
                        1
                    }
                    // The task is changed in listData first and then sent. The
                    // deviceTaskEditLiveData observer redraws the rows once the view model posts a
                    // result.
                    vm.deviceTaskEdit((listData[position] as TaskEntity))
                }
            }
        })
        listAdapter.setOnRvItemClickListener(object :BaseRvAdapter.OnRvItemClickListener{
            override fun onItemClick(view: View?, position: Int) {
                // Opening an existing task passes only deviceId and the task itself. It does not
                // pass productId or demo, unlike the add path below.
                val intent = Intent(this@TimingListActivity, TimingActivity::class.java)
                intent.putExtra("deviceId", getIntent().getStringExtra("deviceId"))
                intent.putExtra("task", listData[position] as Parcelable)
                startActivity(intent)
            }

        })
        vm.listData.observe(this, Observer {
            flContentFooter.visibility = if(it != null && it.isNotEmpty())View.VISIBLE else View.GONE
        } )
        vm.deviceTaskEditLiveData.observe(this, Observer {
            // A null value is ignored. Any non-null value redraws every row.
            if(it != null){
                listAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_add_timing,R.id.tv_add_timing2 -> {
                // Up to 10 tasks are allowed. With 9 tasks the add screen opens, and with 10 tasks
                // the prompt dialog appears instead.
                if(listData.size < 10) {
                    val intent = Intent(this, TimingActivity::class.java)
                    intent.putExtra("deviceId", getIntent().getStringExtra("deviceId"))
                    // A missing productId is passed on as an empty string rather than null.
                    intent.putExtra("productId", getIntent().getStringExtra("productId") ?: "")
                    intent.putExtra("demo", getIntent().getBooleanExtra("demo", false))
                    startActivity(intent)
                }else{
                    DialogUtil.showCommonTipDialog(this, mDialogCommonEntity )
                }
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on each resume, including when returning from TimingActivity after adding or
        // editing a task.
        refreshList()
    }

    override fun onDestroy() {
        super.onDestroy()
        DialogUtil.dismissDialog()
    }
}
