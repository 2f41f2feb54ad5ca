/*
 * Lists a device's data points, lets the user pick a value on each through a wheel or slider
 * dialog, then saves the picks to the cloud as a new or edited scene action, linkage action or
 * linkage condition. Loading starts in initData; the view model's data-point result fills
 * mActionList, which the adapter and both dialogs share. Save runs from the title bar's right
 * button: the view model checks and converts the list and sends an add or edit request, and the
 * matching LiveData observer calls onSaved, which builds the result entity and finishes with
 * RESULT_OK.
 */
package com.velrivik.smartlib.ui.scene

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.view.ActionProgressDialog
import com.velrivik.base.view.ActionWheelDialog
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.DeviceActionAdapter
import com.velrivik.smartlib.vm.SelectDeviceActionActivityVM
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.LinkageActionEntity
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity
import com.velrivik.tsmart.cloud.entity.SceneActionEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import org.json.JSONObject

/**
 * 设置设备动作：设备可写、支持任务的数据点，选值后保存为场景动作（addType 1，编辑时 device_action）
 * 或联动动作（addType 2，编辑时 linkage_action），以 action 返回；
 * 或联动条件（addType 3，编辑时 linkage_condition），以 condition 返回
 * extras：family，uid（设备 uid），addType，device_action（SceneActionEntity）/linkage_action/linkage_condition
 */
class SelectDeviceActionActivity : BaseActivity<SelectDeviceActionActivityVM>() {

    private var mSceneAction: SceneActionEntity? = null
    private var mLinkageAction: LinkageActionEntity? = null
    private var mLinkageCondition: LinkageConditionEntity? = null
    /**
     * 1 scene action, 2 linkage action, 3 linkage condition; read from the addType extra with
     * default 1.
     */
    private var mAddType = 1
    private lateinit var mUid: String
    /**
     * Shared list: the adapter shows it and the dialogs are opened on its elements, so every
     * refresh redraws from it.
     */
    private val mActionList = ArrayList<DataPointEntity>()
    private lateinit var mActionAdapter: DeviceActionAdapter
    private lateinit var mWheelDialog: ActionWheelDialog
    private lateinit var mProgressDialog: ActionProgressDialog

    override fun getCenterLayoutId(): Int = R.layout.smart_activity_select_device_action

    override fun initUi() {
        mTitleBar.setTitleText(R.string.smart_select_device_action)
        mTitleBar.setRight2Text(R.string.common_save)
        mTitleBar.tv_right2?.setOnClickListener(this)
        mActionAdapter = DeviceActionAdapter(this, mActionList)
        findViewById<RecyclerView>(R.id.rv_action).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mActionAdapter
        }
        // Both dialogs use this one callback, which ignores the entity passed back and redraws the
        // whole list.
        val refresh = { _: DataPointEntity -> mActionAdapter.notifyDataSetChanged() }
        mWheelDialog = ActionWheelDialog(this, object : ActionWheelDialog.OnItemSelectedListener {
            override fun onCallback(entity: DataPointEntity) = refresh(entity)
        })
        mProgressDialog = ActionProgressDialog(this, object : ActionProgressDialog.OnItemProgressListener {
            override fun onCallback(entity: DataPointEntity) = refresh(entity)
        })
    }

    override fun initData() {
        mSceneAction = intent.getParcelableExtra("device_action")
        mLinkageAction = intent.getParcelableExtra("linkage_action")
        mLinkageCondition = intent.getParcelableExtra("linkage_condition")
        mAddType = intent.getIntExtra("addType", 1)
        // A missing uid becomes an empty string, while a missing family extra throws at the !!
        // below.
        mUid = intent.getStringExtra("uid") ?: ""
        vm.init(intent.getParcelableExtra<FamilyEntity>("family")!!, mUid)
        vm.deviceDataPointDetail()
    }

    override fun initLiveData() {
        mActionAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val entity = mActionList[position]
                // Points with enum values open the wheel, numeric points with a non-empty range
                // open the slider, and any other point ignores the tap.
                if (entity.dataPointEnums.isNotEmpty()) mWheelDialog.show(entity)
                else if (entity.maxValue > entity.minValue) mProgressDialog.show(entity)
            }
        })
        vm.deviceDataPointDetailLiveData.observe(this, Observer {
            if (it?.pointMap == null) return@Observer
            // Editing an existing scene or linkage action runs vm.filling on the loaded points
            // before they are copied into the list.
            mSceneAction?.let { action -> vm.filling(action, it.pointMap) }
            mLinkageAction?.let { action -> vm.filling(action, it.pointMap) }
            mActionList.clear()
            // Points are shown in pointIndex order, not map order.
            mActionList.addAll(it.pointMap.values.sortedBy { point -> point.pointIndex })
            mActionAdapter.notifyDataSetChanged()
        })
        vm.addSceneActionLiveData.observe(this, Observer {
            // Add responses are JSON carrying the new id; optString gives an empty string if the
            // key is absent.
            if (it != null) onSaved(JSONObject(it).optString("id"))
        })
        vm.editSceneActionLiveData.observe(this, Observer {
            // The scene edit request is sent only when mSceneAction is set, so the edited entity
            // supplies the id.
            if (it != null) onSaved(mSceneAction!!.id)
        })
        vm.addLinkageActionLiveData.observe(this, Observer {
            if (it != null) onSaved(JSONObject(it).optString("id"))
        })
        vm.editLinkageActionLiveData.observe(this, Observer {
            if (it != null) onSaved(mLinkageAction!!.id)
        })
        vm.addLinkageConditionLiveData.observe(this, Observer {
            if (it != null) onSaved(JSONObject(it).optString("id"))
        })
        vm.editLinkageConditionLiveData.observe(this, Observer {
            if (it != null) onSaved(mLinkageCondition!!.id)
        })
        // A true value closes the page without setting a result.
        vm.deletedLiveData.observe(this, Observer { if (it == true) finish() })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == mTitleBar.tv_right2?.id) {
            // Nothing is sent until the view model accepts the current selections.
            if (!vm.checkActionData(mActionList)) {
                playToast(getString(R.string.smart_please_setting_device_action))
                return
            }
            val command = vm.getActionData(mActionList)
            val action = mSceneAction
            // Branch order matters: addType 3 always saves a condition; otherwise an existing
            // scene action is edited before an existing linkage action, and only with neither does
            // addType pick which kind to add.
            when {
                // 联动条件：所选数据点等于所选值
                mAddType == 3 -> vm.getConditionData(mActionList)!!.let { c ->
                    val info = Gson().toJson(listOf(c))
                    // The condition compares the chosen point index with its value as text (input
                    // type 0), and the same attribute is stored as a one-element JSON array; it
                    // edits when a condition came in and adds otherwise.
                    mLinkageCondition?.let { vm.editLinkageCondition(it.id, 0, c.i, "${c.v}", info) } ?: vm.addLinkageCondition(0, c.i, "${c.v}", info)
                }
                action != null -> vm.editSceneAction(action.id, command)
                mLinkageAction != null -> vm.editLinkageAction(mLinkageAction!!.id, command)
                mAddType == 2 -> vm.addLinkageAction(command)
                else -> vm.addSceneAction(command)
            }
        }
    }

    /** 保存成功：把动作返回给选择设备/场景页面 */
    private fun onSaved(id: String) {
        // device may be null; the scene branch then keeps the entity's previous name and image,
        // while the linkage branch stores null.
        val device = TSmartApi.TSmartDevice()?.getDeviceByDeviceUid(mUid)
        val command = vm.getActionData(mActionList)
        val data = Intent()
        if (mAddType == 3) {
            val condition = mLinkageCondition ?: LinkageConditionEntity()
            val attribute = vm.getConditionData(mActionList)!!
            condition.id = id
            condition.uid = mUid
            condition.inputType = 0
            condition.inputValue = "${attribute.v}"
            condition.indexInfo = Gson().toJson(listOf(attribute))
            data.putExtra("condition", condition)
        } else if (mAddType == 2 && mSceneAction == null) {
            val action = mLinkageAction ?: LinkageActionEntity()
            action.id = id
            action.uid = mUid
            action.actionType = 0
            // delay -1 is written on every saved action; actionType 0 is set for linkage actions
            // only.
            action.delay = -1
            action.command = command
            action.deviceName = device?.deviceName
            action.image = device?.imagePath
            data.putExtra("action", action)
        } else {
            val action = mSceneAction ?: SceneActionEntity()
            action.id = id
            action.uid = mUid
            action.delay = -1
            action.command = command
            action.deviceName = device?.deviceName ?: action.deviceName
            action.image = device?.imagePath ?: action.image
            data.putExtra("action", action)
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
