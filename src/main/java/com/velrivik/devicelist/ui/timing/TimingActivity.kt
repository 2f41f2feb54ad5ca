/*
 * Adds or edits a device's timed task or, with a family extra, the time of a linkage condition.
 * initUi reads the extras, fills the hour and minute wheels and the seven weekday cells, and
 * routes action taps to a wheel or progress dialog. initData shows an existing cron and, outside
 * family mode, initialises the view model with the device. Each data point update rebuilds the
 * action list. save turns wheel positions and selected days into a cron and sends it through the
 * matching add or edit call; success observers finish the screen, and in family mode the condition
 * is returned as the result.
 */
package com.velrivik.devicelist.ui.timing

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.WeekEntity
import com.velrivik.base.utils.CronUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.ActionProgressDialog
import com.velrivik.base.view.ActionWheelDialog
import com.velrivik.base.view.wheel.WheelPicker
import com.velrivik.devicelist.adapter.TimingActionAdapter
import com.velrivik.devicelist.adapter.TimingWeekAdapter
import com.velrivik.devicelist.vm.timing.TimingActivityVM
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity
import com.velrivik.tsmart.cloud.entity.TaskEntity
import com.velrivik.tsmart.devicelist.R

import org.json.JSONObject
import java.text.DateFormatSymbols

/**
 * 添加/编辑设备定时：时、分，重复的星期（cron 周字段 1 为星期日），定时执行的数据点
 * extras：deviceId；编辑时 task（TaskEntity），添加时 productId、demo
 * 联动定时条件：extras family，编辑时 condition（LinkageConditionEntity），以 condition 返回
 */
@Route(path = RouterRuler.ROUTER_PATH_TIMING_ACTIVITY)
class TimingActivity : BaseActivity<TimingActivityVM>() {
    /**
     * Present only when editing a task; it makes save call deviceTaskEdit and shows the delete
     * entry.
     */
    private var mTask: TaskEntity? = null
    /**
     * Non-null switches to linkage-condition mode: actions are hidden, no device data is loaded,
     * and save goes to the condition calls.
     */
    private var mFamily: FamilyEntity? = null
    private var mCondition: LinkageConditionEntity? = null
    /**
     * Used only when adding a condition; onConditionSaved later stores the new id on it.
     */
    private val mNewCondition = LinkageConditionEntity()
    /**
     * Seven cells, where index i stands for cron weekday i+1; their isSelect flags are the repeat
     * days.
     */
    private val mWeekList = ArrayList<WeekEntity>()
    private val mActionList = ArrayList<DataPointEntity>()
    private lateinit var mActionAdapter: TimingActionAdapter
    private lateinit var mWheelDialog: ActionWheelDialog
    private lateinit var mProgressDialog: ActionProgressDialog

    override fun getCenterLayoutId(): Int = R.layout.device_list_activity_timing

    override fun initUi() {
        mTask = intent.getParcelableExtra("task")
        mFamily = intent.getParcelableExtra("family")
        mCondition = intent.getParcelableExtra("condition")
        mTitleBar.setTitleText(if (mTask == null && mCondition == null) R.string.device_list_add_timing else R.string.device_list_timing_edit)
        mTitleBar.setRight2Text(R.string.device_list_timing_save)
        findViewById<WheelPicker>(R.id.wp_hour).data = vm.getMinutes()
        findViewById<WheelPicker>(R.id.wp_minute).data = vm.getSeconds()
        // shortWeekdays is indexed by Calendar day constants, with 1 being Sunday, so names[day]
        // labels cell day-1 with the day that cron numbers the same way.
        val names = DateFormatSymbols().shortWeekdays
        for (day in 1..7) mWeekList.add(WeekEntity().apply { week = names[day] })
        findViewById<RecyclerView>(R.id.rv_week).apply {
            layoutManager = GridLayoutManager(context, 7)
            adapter = TimingWeekAdapter(context, mWeekList)
        }
        mActionAdapter = TimingActionAdapter(this, mActionList)
        findViewById<RecyclerView>(R.id.rv_action).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mActionAdapter
        }
        findViewById<TextView>(R.id.tv_delete_timing).visibility = if (mTask == null) View.GONE else View.VISIBLE
        if (mFamily != null) {
            // 联动条件只有时间，没有设备动作
            findViewById<TextView>(R.id.tv_action_title).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_action).visibility = View.GONE
        }
        // Dialog callbacks only redraw the action list; the entity they pass is not used.
        val refresh = { _: DataPointEntity -> mActionAdapter.notifyDataSetChanged() }
        mWheelDialog = ActionWheelDialog(this, object : ActionWheelDialog.OnItemSelectedListener {
            override fun onCallback(entity: DataPointEntity) = refresh(entity)
        })
        mProgressDialog = ActionProgressDialog(this, object : ActionProgressDialog.OnItemProgressListener {
            override fun onCallback(entity: DataPointEntity) = refresh(entity)
        })
    }

    override fun initData() {
        val task = mTask
        // Family mode never calls vm.init, so no data points load; an edited condition's
        // inputValue holds its cron.
        if (mFamily != null) {
            mCondition?.let { showCron(it.inputValue) }
            return
        }
        if (task == null) {
            vm.init(intent.getStringExtra("deviceId") ?: "", intent.getStringExtra("productId"), intent.getBooleanExtra("demo", false))
            return
        }
        // Editing: the deviceId extra wins over the task's own id, no productId is passed, and
        // demo is off.
        vm.init(intent.getStringExtra("deviceId") ?: task.deviceId, null, false)
        showCron(task.cron)
    }

    /**
     * Puts a cron onto the screen: the hour and minute from CronUtil become wheel positions, and
     * each weekday token in 1..7 selects cell token-1, so "2,7" selects cells 1 and 6. Other
     * tokens are skipped, and no cell is ever cleared.
     */
    private fun showCron(cron: String) {
        findViewById<WheelPicker>(R.id.wp_hour).selectedItemPosition = CronUtil.cronToHour(cron)
        findViewById<WheelPicker>(R.id.wp_minute).selectedItemPosition = CronUtil.cronToMinute(cron)
        CronUtil.cronToWeek(this, cron, false).split(",").forEach { day ->
            day.trim().toIntOrNull()?.let { if (it in 1..7) mWeekList[it - 1].isSelect = true }
        }
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.tv_right2).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_delete_timing).setOnClickListener(this)
        mActionAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val entity = mActionList[position]
                // Enumerated points open the wheel dialog and ranged points the progress dialog; a
                // point with neither does nothing.
                if (entity.dataPointEnums.isNotEmpty()) mWheelDialog.show(entity)
                else if (entity.maxValue > entity.minValue) mProgressDialog.show(entity)
            }
        })
        vm.deviceDataPointDetailLiveData.observe(this, Observer {
            if (it?.pointMap == null) return@Observer
            // When editing, vm.filling gets the task and the new points before the list is
            // rebuilt, sorted by pointIndex.
            mTask?.let { task -> vm.filling(task, it.pointMap) }
            mActionList.clear()
            mActionList.addAll(it.pointMap.values.sortedBy { point -> point.pointIndex })
            mActionAdapter.notifyDataSetChanged()
        })
        vm.deviceTaskSaveLiveData.observe(this, Observer {
            if (it != null) {
                playToast(R.string.common_save_success)
                finish()
            }
        })
        vm.deviceTaskDeleteLiveData.observe(this, Observer {
            if (it != null) {
                playToast(R.string.common_delete_success)
                finish()
            }
        })
        // Adding: the new id is read from the id field of the JSON reply.
        vm.addLinkageConditionLiveData.observe(this, Observer { if (it != null) onConditionSaved(JSONObject(it).optString("id")) })
        // Editing keeps the existing id; this path is reached only after editLinkageCondition,
        // where mCondition is non-null.
        vm.editLinkageConditionLiveData.observe(this, Observer { if (it != null) onConditionSaved(mCondition!!.id) })
        vm.deletedLiveData.observe(this, Observer { if (it == true) finish() })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_right2 -> save()
            R.id.tv_delete_timing -> mTask?.let { vm.deviceTaskDelete(it) }
        }
    }

    private fun save() {
        // Only task mode needs valid actions; conditions carry only a time.
        if (mFamily == null && !vm.checkActionData(mActionList)) {
            playToast(R.string.device_list_timing_action_empty)
            return
        }
        // Maps selected cells back to cron weekdays: cells 0 and 2 give "1,3".
        val week = (1..7).filter { mWeekList[it - 1].isSelect }.joinToString(",")
        val cron = CronUtil.getCronTime(findViewById<WheelPicker>(R.id.wp_hour).currentItemPosition,
            findViewById<WheelPicker>(R.id.wp_minute).currentItemPosition, week)
        mFamily?.let { family ->
            val condition = mCondition ?: mNewCondition
            // inputType 1 and the cron are written onto the edited condition or onto the fresh
            // one.
            condition.inputType = 1
            condition.inputValue = cron
            if (mCondition == null) vm.addLinkageCondition(family.id, condition) else vm.editLinkageCondition(family.id, condition)
            return
        }
        // When editing, the passed-in task is changed in place; only cron and command are
        // rewritten.
        val task = mTask ?: TaskEntity()
        task.cron = cron
        task.command = vm.getActionData(mActionList)
        if (mTask == null) vm.deviceTaskSave(task) else vm.deviceTaskEdit(task)
    }

    /** 联动定时条件保存成功：以 condition 返回联动页面 */
    private fun onConditionSaved(id: String) {
        // Uses the same choice as save, so the object returned is the one that was saved, now with
        // its id.
        val condition = mCondition ?: mNewCondition
        condition.id = id
        setResult(RESULT_OK, Intent().putExtra("condition", condition))
        finish()
    }
}
