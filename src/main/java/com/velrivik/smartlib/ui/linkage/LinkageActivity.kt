package com.velrivik.smartlib.ui.linkage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.LinkageActionAdapter
import com.velrivik.smartlib.adapter.LinkageConditionAdapter
import com.velrivik.smartlib.dialog.SmartActionSelectorDialog
import com.velrivik.smartlib.dialog.SmartPicSelectorDialog
import com.velrivik.smartlib.ui.scene.AddSceneDelayActivity
import com.velrivik.smartlib.ui.scene.SelectDeviceActionActivity
import com.velrivik.smartlib.ui.scene.SelectDeviceActivity
import com.velrivik.smartlib.vm.AddLinkageVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.LinkageActionEntity
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity
import com.velrivik.tsmart.cloud.entity.LinkageEntity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 添加/编辑联动：名称、图标、条件（设备、定时）及满足方式、动作（设备、延时），删除联动
 * extras：linkageId（编辑时）；家庭来自粘性 FamilyEvent
 * 条件以 condition（LinkageConditionEntity）、动作以 action（LinkageActionEntity）返回（请求码100）
 */
class LinkageActivity : BaseActivity<AddLinkageVM>() {

    /**
     * Working copy that the screen edits and saves. mLinkageEntity keeps the loaded copy so
     * onBackPressed can compare the two.
     */
    private val mTempLinkageEntity: LinkageEntity = LinkageEntity()
    lateinit var mFamilyEntity: FamilyEntity

    private var mLinkageEntity: LinkageEntity? = null

    private lateinit var mConditionAdapter: LinkageConditionAdapter

    private lateinit var mActionAdapter: LinkageActionAdapter

    private lateinit var mSmartPicSelectorDialog: SmartPicSelectorDialog

    private lateinit var mConditionSelectorDialog: SmartActionSelectorDialog

    private lateinit var mActionSelectorDialog: SmartActionSelectorDialog

    private lateinit var mEditNameEntity: DialogCommonEntity

    private lateinit var mDialogCommonBottomEntity: DialogCommonBottomEntity

    private lateinit var mBackPromptEntity: DialogCommonEntity

    /**
     * Rows added or removed during this session. "Not save" discards the added ones, and save
     * sends the removed ones before the linkage itself.
     */
    private val mAddActions = ArrayList<LinkageActionEntity>()
    private val mDeleteActions = ArrayList<LinkageActionEntity>()
    private val mAddConditions = ArrayList<LinkageConditionEntity>()
    private val mDeleteConditions = ArrayList<LinkageConditionEntity>()

    /**
     * The lists are created here, before initUi hands these same instances to the adapters. Later
     * code fills them in place and never replaces them.
     */
    init {
        mTempLinkageEntity.linkageActions = ArrayList<LinkageActionEntity>()
        mTempLinkageEntity.linkageInputs = ArrayList<LinkageConditionEntity>()
    }

    override fun initData() {
        mEditNameEntity = DialogCommonEntity()
        // The name dialog closes only through its buttons, so onRight can keep it open on blank
        // input.
        mEditNameEntity.cancelable = false
        mEditNameEntity.canceledOnTouchOutside = false
        mEditNameEntity.title = getString(R.string.smart_edit_linkage_name)
        mEditNameEntity.inputHint = getString(R.string.smart_edit_linkage_name_hint)
        mEditNameEntity.inputMaxLength = 30
        mEditNameEntity.inputColor = ContextCompat.getColor(this, R.color.color_text_normal)
        mEditNameEntity.inputHintColor = ContextCompat.getColor(this, R.color.color_text_hint)
        mEditNameEntity.leftBtnText = getString(R.string.common_string_cancel)
        mEditNameEntity.rightBtnText = getString(R.string.common_text_confirm)

        mDialogCommonBottomEntity = DialogCommonBottomEntity()
        mDialogCommonBottomEntity.setTitle(getString(R.string.smart_delete_linkage_hint))
        mDialogCommonBottomEntity.setContentText2(getString(R.string.user_confirm_delete))
        mDialogCommonBottomEntity.setContentColor2(ContextCompat.getColor(this, R.color.color_text_red))
        // Confirm delete. A new linkage has no loaded entity, so nothing is sent for it.
        mDialogCommonBottomEntity.setContentClick2(object : View.OnClickListener {
            override fun onClick(view: View?) {
                DialogUtil.dismissDialog()
                mLinkageEntity?.let {
                    vm.deleteLinkage(it)
                }
            }
        })
        mDialogCommonBottomEntity.setCancelClick(DeleteLinkageCancelClick)

        mBackPromptEntity = DialogCommonEntity()
        mBackPromptEntity.title = getString(R.string.common_prompt)
        mBackPromptEntity.msg = getString(R.string.user_whether_save_edit)
        mBackPromptEntity.msgGravity = Gravity.CENTER
        mBackPromptEntity.leftBtnText = getString(R.string.common_not_save)
        mBackPromptEntity.rightBtnText = getString(R.string.common_save)

        mSmartPicSelectorDialog = SmartPicSelectorDialog(this)

        // 条件：设备、定时
        mConditionSelectorDialog = SmartActionSelectorDialog(this, arrayListOf(getString(R.string.smart_device), getString(R.string.smart_timing)))
        mConditionSelectorDialog.setTitle(R.string.smart_add_condition)
        // 动作：设备、延时
        mActionSelectorDialog = SmartActionSelectorDialog(this, arrayListOf(getString(R.string.smart_device), getString(R.string.smart_delay)))

        // The FamilyEvent is sticky, so registering here delivers the current family right away to
        // onFamilyChange. onDestroy unregisters.
        EventBus.getDefault().register(this)
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.smart_activity_linkage
    }

    override fun initUi() {
        mTitleBar.setRight2Text(getString(R.string.common_save))
        mTitleBar.tv_right2?.let {
            it.setTextColor(ContextCompat.getColor(this, R.color.white))
            TextViewUtils.setTextViewDrawable(this, it, 0, 0, 0, 0)
            it.gravity = Gravity.CENTER
            it.setBackgroundResource(R.drawable.selector_common_small_btn)
            // The save button reports through this activity's onClick, which checks it before the
            // family guard.
            it.setOnClickListener(this)
        }

        mConditionAdapter = LinkageConditionAdapter(this, mTempLinkageEntity.linkageInputs)
        findViewById<RecyclerView>(R.id.rv_condition).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mConditionAdapter
        }
        mActionAdapter = LinkageActionAdapter(this, mTempLinkageEntity.linkageActions)
        findViewById<RecyclerView>(R.id.rv_action).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mActionAdapter
        }
    }

    private fun updateUI(entity: LinkageEntity) {
        // An empty id means the linkage has not been created yet.
        mTitleBar.setTitleText(if (TextUtils.isEmpty(entity.id)) getString(R.string.smart_add_linkage) else getString(R.string.smart_edit_linkage))
        findViewById<TextView>(R.id.tv_linkage_name_value).text = entity.linkName
        findViewById<TextView>(R.id.tv_condition_type).text =
            getString(if (entity.conditionType == 1) R.string.smart_condition_all else R.string.smart_condition_any)
        // pic is the icon number, zero-padded to two digits: "3" gives scene_images_b03 and "12"
        // gives scene_images_b12. A name that does not resolve gives 0 and falls back to b01.
        var resId = resources.getIdentifier("scene_images_b" + String.format("%02d", entity.pic?.toInt()), "drawable", packageName)
        if (resId <= 0) {
            resId = R.drawable.scene_images_b01
        }
        Glide.with(this)
            .load(resId)
            .apply(RequestOptions.circleCropTransform())
            .into(findViewById<ImageView>(R.id.image_linkage_icon_value))

        // Until the family arrives, the manager-dependent controls below keep their current state.
        if (!::mFamilyEntity.isInitialized) {
            return
        }

        // 管理员可编辑
        val manager = vm.isManager(mFamilyEntity)
        // Non-managers get a read-only screen: no add footers, no row delete, no save and no
        // editing.
        mConditionAdapter.isFooter = manager
        mConditionAdapter.isDelete = manager
        mActionAdapter.isFooter = manager
        mActionAdapter.isDelete = manager
        // Delete is offered only to managers, and only for a linkage that already has an id.
        findViewById<TextView>(R.id.tv_delete_linkage).visibility = if (manager && !TextUtils.isEmpty(entity.id)) View.VISIBLE else View.GONE
        mTitleBar.tv_right2?.visibility = if (manager) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_linkage_name).isEnabled = manager
        findViewById<TextView>(R.id.tv_linkage_icon).isEnabled = manager
        findViewById<TextView>(R.id.tv_condition_type).isEnabled = manager
        mConditionAdapter.notifyDataSetChanged()
        mActionAdapter.notifyDataSetChanged()
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.tv_linkage_name).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_linkage_icon).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_condition_type).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_delete_linkage).setOnClickListener(this)

        mBackPromptEntity.leftClick = object : View.OnClickListener {
            override fun onClick(view: View?) {
                // "Not save" discards the actions and conditions created in this session, then
                // closes without saving.
                vm.removeAction(vm.getLinkageActionIds(mAddActions))
                vm.removeCondition(vm.getLinkageConditionIds(mAddConditions))
                DialogUtil.dismissDialog()
                finish()
            }
        }

        mBackPromptEntity.rightClick = object : View.OnClickListener {
            override fun onClick(view: View?) {
                DialogUtil.dismissDialog()
                onSave()
            }
        }

        mEditNameEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(obj: Any?) {
                DialogUtil.dismissDialog()
            }

            override fun onRight(obj: Any?) {
                // Blank or whitespace-only input keeps the dialog open. The text is stored
                // untrimmed.
                if ("$obj".trim().isNotEmpty()) {
                    mTempLinkageEntity.linkName = "$obj"
                    updateUI(mTempLinkageEntity)
                    DialogUtil.dismissDialog()
                }
            }
        }

        mConditionAdapter.onClickConditionOperationListener = object : LinkageConditionAdapter.OnClickConditionOperationListener {
            override fun onItem(view: View, position: Int) {
                if (!::mFamilyEntity.isInitialized) {
                    return
                }
                // inputType 1 is a timing condition. Every other type opens device action
                // selection with addType 3. Both flows return on request code 100.
                val condition = mTempLinkageEntity.linkageInputs[position]
                if (condition.inputType == 1) {
                    // 定时
                    val bundle = Bundle()
                    bundle.putParcelable("family", mFamilyEntity)
                    bundle.putParcelable("condition", condition)
                    RouterRuler.getInstance().startTimingActivity(this@LinkageActivity, 100, bundle)
                } else {
                    // 设备条件
                    val intent = Intent(this@LinkageActivity, SelectDeviceActionActivity::class.java)
                    intent.putExtra("family", mFamilyEntity)
                    intent.putExtra("uid", condition.uid)
                    intent.putExtra("addType", 3)
                    intent.putExtra("linkage_condition", condition)
                    startActivityForResult(intent, 100)
                }
            }

            override fun onRemoveCondition(view: View, position: Int) {
                // A removed row leaves the added list if it was added this session, and it is
                // queued for deletion either way.
                val condition = mTempLinkageEntity.linkageInputs.removeAt(position)
                mAddConditions.remove(condition)
                mDeleteConditions.add(condition)
                mConditionAdapter.notifyDataSetChanged()
            }

            override fun onAddCondition() {
                mConditionSelectorDialog.show()
            }
        }

        mActionAdapter.onClickActionOperationListener = object : LinkageActionAdapter.OnClickActionOperationListener {
            override fun onItem(view: View, position: Int) {
                if (!::mFamilyEntity.isInitialized) {
                    return
                }
                val action = mTempLinkageEntity.linkageActions[position]
                // actionType 2 is a delay and 0 is a device property. Taps on any other type do
                // nothing.
                if (action.actionType == 2) {
                    // 延时
                    val intent = Intent(this@LinkageActivity, AddSceneDelayActivity::class.java)
                    intent.putExtra("family", mFamilyEntity)
                    intent.putExtra("linkage_delay", action)
                    intent.putExtra("addType", 2)
                    startActivityForResult(intent, 100)
                } else if (action.actionType == 0) {
                    // 设置属性
                    val intent = Intent(this@LinkageActivity, SelectDeviceActionActivity::class.java)
                    intent.putExtra("family", mFamilyEntity)
                    intent.putExtra("uid", action.uid)
                    intent.putExtra("addType", 2)
                    intent.putExtra("linkage_action", action)
                    startActivityForResult(intent, 100)
                }
            }

            override fun onRemoveAction(view: View, position: Int) {
                val action = mTempLinkageEntity.linkageActions.removeAt(position)
                mAddActions.remove(action)
                mDeleteActions.add(action)
                mActionAdapter.notifyDataSetChanged()
            }

            override fun onAddAction() {
                mActionSelectorDialog.show()
            }
        }

        mSmartPicSelectorDialog.setOnItemPicListener(object : SmartPicSelectorDialog.OnItemPicListener {
            override fun onPic(pic: Int) {
                // The icon number is kept as a decimal string. updateUI and the icon picker parse
                // it back to an int.
                mTempLinkageEntity.pic = "$pic"
                updateUI(mTempLinkageEntity)
            }
        })

        mConditionSelectorDialog.setOnItemActionListener(object : SmartActionSelectorDialog.OnItemActionListener {
            override fun onAction(action: Int) {
                if (!::mFamilyEntity.isInitialized) {
                    return
                }
                // Indices follow the selector's list order: 0 is device, 1 is timing.
                if (action == 0) {
                    val intent = Intent(this@LinkageActivity, SelectDeviceActivity::class.java)
                    intent.putExtra("family", mFamilyEntity)
                    intent.putExtra("addType", 3)
                    startActivityForResult(intent, 100)
                } else if (action == 1) {
                    val bundle = Bundle()
                    bundle.putParcelable("family", mFamilyEntity)
                    RouterRuler.getInstance().startTimingActivity(this@LinkageActivity, 100, bundle)
                }
            }
        })

        mActionSelectorDialog.setOnItemActionListener(object : SmartActionSelectorDialog.OnItemActionListener {
            override fun onAction(action: Int) {
                if (!::mFamilyEntity.isInitialized) {
                    return
                }
                // Indices follow the selector's list order: 0 is device, 1 is delay.
                if (action == 0) {
                    val intent = Intent(this@LinkageActivity, SelectDeviceActivity::class.java)
                    intent.putExtra("family", mFamilyEntity)
                    intent.putExtra("addType", 2)
                    startActivityForResult(intent, 100)
                } else if (action == 1) {
                    val intent = Intent(this@LinkageActivity, AddSceneDelayActivity::class.java)
                    intent.putExtra("family", mFamilyEntity)
                    intent.putExtra("addType", 2)
                    startActivityForResult(intent, 100)
                }
            }
        })

        // Fields are copied into the working entity, and its lists are refilled in place so the
        // adapters keep their references. The loaded object is kept for change detection.
        vm.getLinkageDetailLiveData().observe(this, Observer {
            it?.run {
                mLinkageEntity = it

                mTempLinkageEntity.id = it.id
                mTempLinkageEntity.linkName = it.linkName
                mTempLinkageEntity.pic = it.pic
                mTempLinkageEntity.enable = it.enable
                mTempLinkageEntity.conditionType = it.conditionType
                mTempLinkageEntity.linkageInputs.clear()
                mTempLinkageEntity.linkageInputs.addAll(it.linkageInputs)
                mTempLinkageEntity.linkageActions.clear()
                mTempLinkageEntity.linkageActions.addAll(it.linkageActions)
                updateUI(mTempLinkageEntity)
            }
        })

        // A successful save refreshes the linkage list, returns RESULT_OK and closes the screen.
        vm.getAddLinkageLiveData().observe(this, Observer {
            if (it == true) {
                onListChange()
                playToast(getString(R.string.common_save_success))
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        vm.getDeleteLinkageLiveData().observe(this, Observer {
            if (it == true) {
                onListChange()
                playToast(getString(R.string.common_delete_success))
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    /** 通知联动列表刷新 */
    private fun onListChange() {
        // This reads mFamilyEntity, so the family must already have been delivered.
        val xgEvent = XgEvent()
        xgEvent.action = "com.velrivik.tsmart.base.TAG_FOR_LINKAGE_LIST_CHANGE"
        xgEvent.strArg = mFamilyEntity.id
        EventBus.getDefault().post(xgEvent)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        val id = v.id
        // Save is handled before the family check.
        mTitleBar.tv_right2?.let {
            if (id == it.id) {
                onSave()
                return
            }
        }
        if (!::mFamilyEntity.isInitialized) {
            return
        }

        if (id == R.id.tv_linkage_name) {
            mEditNameEntity.input = findViewById<TextView>(R.id.tv_linkage_name_value).text?.toString()
            DialogUtil.showCommonInputDialog(this, mEditNameEntity)
        } else if (id == R.id.tv_linkage_icon) {
            mSmartPicSelectorDialog.show(mTempLinkageEntity.pic.toInt())
        } else if (id == R.id.tv_condition_type) {
            // 满足任一条件 / 满足所有条件
            mTempLinkageEntity.conditionType = if (mTempLinkageEntity.conditionType == 1) 0 else 1
            updateUI(mTempLinkageEntity)
        } else if (id == R.id.tv_delete_linkage) {
            DialogUtil.showCommonBottomDialog(this, mDialogCommonBottomEntity)
        }
    }

    /**
     * The checks run in order: a name, at least one condition, at least one action, and not only
     * delays. An empty name reopens the name dialog instead of showing a toast.
     */
    private fun onSave() {
        if (TextUtils.isEmpty(mTempLinkageEntity.linkName)) {
            mEditNameEntity.input = findViewById<TextView>(R.id.tv_linkage_name_value).text?.toString()
            DialogUtil.showCommonInputDialog(this, mEditNameEntity)
        } else if (TextUtils.isEmpty(vm.getLinkageConditionIds(mTempLinkageEntity.linkageInputs))) {
            playToast(getString(R.string.smart_please_setting_condition))
        } else if (TextUtils.isEmpty(vm.getLinkageActionIds(mTempLinkageEntity.linkageActions))) {
            playToast(getString(R.string.smart_please_setting_action))
        } else if (vm.isOnlyDelay(mTempLinkageEntity.linkageActions)) {
            playToast(getString(R.string.smart_please_setting_device_action))
        } else {
            // Removed rows are sent before the linkage itself is added.
            vm.removeAction(vm.getLinkageActionIds(mDeleteActions))
            vm.removeCondition(vm.getLinkageConditionIds(mDeleteConditions))
            vm.addLinkage(mTempLinkageEntity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every child screen answers on request code 100, and the extra key decides the kind. If
        // both extras are present, the condition wins.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            val condition = data.getParcelableExtra<LinkageConditionEntity>("condition")
            val action = data.getParcelableExtra<LinkageActionEntity>("action")
            if (condition != null) {
                // Rows are matched by id. A known id is replaced in place. An unknown id is
                // appended and recorded as added, so "not save" can discard it.
                val index = mTempLinkageEntity.linkageInputs.indexOfFirst { it.id == condition.id }
                if (index > -1) {
                    mTempLinkageEntity.linkageInputs[index] = condition
                } else {
                    mAddConditions.add(condition)
                    mTempLinkageEntity.linkageInputs.add(condition)
                }
            } else if (action != null) {
                val index = mTempLinkageEntity.linkageActions.indexOfFirst { it.id == action.id }
                if (index > -1) {
                    mTempLinkageEntity.linkageActions[index] = action
                } else {
                    mAddActions.add(action)
                    mTempLinkageEntity.linkageActions.add(action)
                }
            }
            mConditionAdapter.notifyDataSetChanged()
            mActionAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The event is sticky and delivered on the main thread. Each new family reloads the detail for
     * linkageId, which is absent when adding.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onFamilyChange(familyEvent: FamilyEvent) {
        mFamilyEntity = familyEvent.familyEntity
        vm.init(mFamilyEntity)
        vm.linkageDetail(intent.getStringExtra("linkageId"))
        updateUI(mTempLinkageEntity)
    }

    override fun onBackPressed() {
        // The unsaved-changes prompt appears only when the view model reports a difference from
        // the loaded copy.
        if (vm.isChange(mLinkageEntity, mTempLinkageEntity)) {
            DialogUtil.showCommonTipDialog(this, mBackPromptEntity)
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        DialogUtil.dismissDialog()
        // Any selector still showing is dismissed so it does not outlive the activity window.
        if (mSmartPicSelectorDialog.isShowing()) {
            mSmartPicSelectorDialog.dismiss()
        }
        if (mConditionSelectorDialog.isShowing()) {
            mConditionSelectorDialog.dismiss()
        }
        if (mActionSelectorDialog.isShowing()) {
            mActionSelectorDialog.dismiss()
        }
    }
}
