/*
 * Lets the user pick a delay on minute and second wheels and saves it as either a scene action or
 * a linkage action through AddSceneDelayActivityVM. initData reads both entities and the mode from
 * the intent, and initUi fills the wheels. initLiveData wires the wheel listeners, the dialog
 * buttons and the view-model observers. onSave converts the wheel values to seconds and calls add
 * or edit depending on whether the chosen entity has an id. Each success observer returns that
 * entity as the "action" result and finishes, while back press asks about saving only when the
 * picked value differs from the stored delay.
 */
package com.velrivik.smartlib.ui.scene

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.wheel.WheelPicker
import com.velrivik.smartlib.R
import com.velrivik.smartlib.vm.AddSceneDelayActivityVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.LinkageActionEntity
import com.velrivik.tsmart.cloud.entity.SceneActionEntity
import org.json.JSONObject

class AddSceneDelayActivity : BaseActivity<AddSceneDelayActivityVM>() {
    private lateinit var mBackPromptEntity: DialogCommonEntity
    private var minute = 0
    private var second = 0
    private lateinit var mSceneActionEntity: SceneActionEntity
    private lateinit var mLinkageActionEntity: LinkageActionEntity
    // 1 = scene action, anything else = linkage action
    private var mAddType = 1

    override fun getCenterLayoutId(): Int {
        return R.layout.smart_activity_add_scenedelay
    }

    override fun initData() {
        mBackPromptEntity = DialogCommonEntity()
        mBackPromptEntity.title = (getString(R.string.common_prompt))
        mBackPromptEntity.msg = (getString(R.string.user_whether_save_edit))
        mBackPromptEntity.msgGravity = (Gravity.CENTER)
        mBackPromptEntity.leftBtnText = (getString(R.string.common_not_save))
        mBackPromptEntity.rightBtnText = (getString(R.string.common_save))
        mSceneActionEntity =
            intent.getParcelableExtra("delay") ?: SceneActionEntity()
        mLinkageActionEntity = intent.getParcelableExtra("linkage_delay")
            ?: LinkageActionEntity()
        mAddType = intent.getIntExtra("addType", 1)
        // A negative incoming delay is replaced by 60, so the wheels then open at 1 minute 0
        // seconds.
        mSceneActionEntity.delay =
            if (mSceneActionEntity.delay < 0) 60 else mSceneActionEntity.delay
        mLinkageActionEntity.delay =
            if (mLinkageActionEntity.delay < 0) 60 else mLinkageActionEntity.delay
        mLinkageActionEntity.actionType = 2
        val delay = if (mAddType == 1)
            mSceneActionEntity.delay
        else mLinkageActionEntity.delay
        // The stored delay is split into wheel values, for example 125 gives minute 2 and second
        // 5, and these numbers are used directly as wheel positions.
        minute = delay / 60
        second = delay % 60
        findViewById<WheelPicker>(R.id.wp_minute).setSelectedItemPosition(minute)
        findViewById<WheelPicker>(R.id.wp_second).setSelectedItemPosition(second)
        vm.init(intent.getParcelableExtra("family") ?: FamilyEntity())
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.smart_setting_delay))
        mTitleBar.setRight2Text(getString(R.string.common_save))
        val tv_right2 = mTitleBar.tv_right2
        if (tv_right2 != null) {
            tv_right2.setTextColor(ContextCompat.getColor(this, R.color.white))
            TextViewUtils.setTextViewDrawable(this, tv_right2, 0, 0, 0, 0)
            tv_right2.gravity = Gravity.CENTER
            tv_right2.setBackgroundResource(R.drawable.selector_common_small_btn)
            tv_right2.setOnClickListener(this)
        }
        findViewById<WheelPicker>(R.id.wp_minute).setData(vm.getMinutes())
        findViewById<WheelPicker>(R.id.wp_second).setData(vm.getSeconds())
    }

    override fun initLiveData() {
        mBackPromptEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            finish()
        }
        // Saving only starts the request; the screen closes later in onSaveSuccess once an
        // observer receives a non-null response.
        mBackPromptEntity.rightClick = View.OnClickListener {
            onSave()
            DialogUtil.dismissDialog()
        }
        // minute and second take the parsed label of the selected item, not its position.
        findViewById<WheelPicker>(R.id.wp_minute).setOnItemSelectedListener { _, data, _ ->
            minute = Integer.parseInt(data.toString())
        }
        findViewById<WheelPicker>(R.id.wp_second).setOnItemSelectedListener { _, data, _ ->
            second = Integer.parseInt(data.toString())
        }
        vm.addSceneActionLiveData.observe(this, Observer {
            if (it != null) {
                // The add response is parsed as JSON and its "id" is kept, so a later save on this
                // entity goes through edit instead of add; optString yields an empty string when
                // the key is missing.
                mSceneActionEntity.id = JSONObject(it).optString("id")
                onSaveSuccess()
            }
        })
        vm.editSceneActionLiveData.observe(this, Observer {
            if (it != null) {
                onSaveSuccess()
            }
        })
        vm.addLinkageActionLiveData.observe(this, Observer {
            if (it != null) {
                mLinkageActionEntity.id = JSONObject(it).optString("id")
                onSaveSuccess()
            }
        })
        vm.editLinkageActionLiveData.observe(this, Observer {
            if (it != null) {
                onSaveSuccess()
            }
        })
        vm.deletedLiveData.observe(this, Observer {
            // Only a true value closes the screen; null or false is ignored.
            if (it != null && it) {
                finish()
            }
        })
    }

    /**
     * The returned "action" extra carries the entity that matches mAddType, including any id set
     * by an add response.
     */
    private fun onSaveSuccess() {
        val intent = Intent()
        if (mAddType == 1) {
            intent.putExtra("action", mSceneActionEntity)
        } else
            intent.putExtra("action", mLinkageActionEntity)
        setResult(Activity.RESULT_OK, intent)
        playToast(getString(R.string.common_save_success))
        finish()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        val id = v.id
        val tv_right2 = mTitleBar.tv_right2
        // Only the title bar's right text view triggers a save; other clicks go only to the base
        // handler.
        if (tv_right2 != null && id == tv_right2.id) {
            onSave()
        }
    }

    /**
     * The delay is written into the entity before the request, for example 2 minutes and 5 seconds
     * become 125. An empty or null id means add; otherwise edit with that id.
     */
    private fun onSave() {
        if (mAddType != 1) {
            mLinkageActionEntity.delay = minute * 60 + second
            if (TextUtils.isEmpty(mLinkageActionEntity.id)) {
                vm.addLinkageAction(mLinkageActionEntity.delay)
            } else {
                vm.editLinkageAction(mLinkageActionEntity.id!!, mLinkageActionEntity.delay)
            }
        } else {
            mSceneActionEntity.delay = minute * 60 + second
            if (TextUtils.isEmpty(mSceneActionEntity.id)) {
                vm.addSceneAction(mSceneActionEntity.delay)
            } else {
                vm.editSceneAction(mSceneActionEntity.id!!, mSceneActionEntity.delay)
            }
        }
    }

    /**
     * The prompt appears only when the wheel total differs from the entity's delay. Because onSave
     * writes the delay first, a save whose response never arrives stops the prompt from showing
     * again.
     */
    override fun onBackPressed() {
        if (minute * 60 + second != (if (mAddType == 1)
                mSceneActionEntity.delay
            else mLinkageActionEntity.delay)
        ) {
            DialogUtil.showCommonTipDialog(this, mBackPromptEntity)
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any prompt dialog that is still open when the activity is destroyed.
        DialogUtil.dismissDialog()
    }
}
