/*
 * Lets the user create or edit a scene: its name, its picture and an ordered list of actions, each
 * a device action or a delay. All edits go into the working copy mTempSceneEntity, which is filled
 * from the view model's scene detail once a sticky FamilyEvent supplies the family. Child screens
 * are started with request code 100, and onActivityResult merges the actions they return. Two
 * lists track actions added and removed during the visit, so that saving sends the removed ids to
 * vm.removeAction and leaving without saving sends the added ones. When an add or delete succeeds,
 * a scene-list-change XgEvent is posted and the screen finishes with RESULT_OK.
 */
package com.velrivik.smartlib.ui.scene

import android.app.Activity
import android.content.Intent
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
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.SceneActionAdapter
import com.velrivik.smartlib.dialog.SmartActionSelectorDialog
import com.velrivik.smartlib.dialog.SmartPicSelectorDialog
import com.velrivik.smartlib.vm.SceneActivityVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.SceneActionEntity
import com.velrivik.tsmart.cloud.entity.SceneEntity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SceneActivity : BaseActivity<SceneActivityVM>() {

    /**
     * Working copy that the UI edits. The adapter receives its sceneActions list in initUi, so
     * that list is changed in place with clear/addAll/add/remove and never replaced.
     */
    private val mTempSceneEntity: SceneEntity = SceneEntity()
    /**
     * Set only by onFamilyChange. Several handlers check isInitialized before reading it, because
     * the sticky event may not have arrived yet.
     */
    lateinit var mFamilyEntity: FamilyEntity

    /**
     * Scene as delivered by sceneDetailLiveData, or null when nothing has loaded. It is the
     * baseline for vm.isChange on back press and the target of deleteScene.
     */
    private var mSceneEntity: SceneEntity? = null

    private lateinit var mSceneActionAdapter: SceneActionAdapter

    private lateinit var mSmartPicSelectorDialog: SmartPicSelectorDialog

    private lateinit var mSmartActionSelectorDialog: SmartActionSelectorDialog

    private lateinit var mEditFamilyNameEntity: DialogCommonEntity

    private lateinit var mDialogCommonBottomEntity: DialogCommonBottomEntity

    private lateinit var mBackPromptEntity: DialogCommonEntity

    /**
     * Actions that came back as a list from a child screen during this visit. An entry leaves this
     * list when the user removes it from the scene.
     */
    private val mAddSceneActions = ArrayList<SceneActionEntity>()
    /**
     * Every action removed from the scene on this screen, whether it was new or loaded. onSave
     * passes their ids to vm.removeAction.
     */
    private val mDeleteSceneActions = ArrayList<SceneActionEntity>()

    /**
     * Runs at construction, so the list exists before initUi hands it to the adapter.
     */
    init {
        mTempSceneEntity.sceneActions = ArrayList<SceneActionEntity>()
    }

    /**
     * Builds the dialog settings and selector dialogs that later handlers rely on. EventBus
     * registration comes last because a sticky FamilyEvent can be delivered during register, and
     * its handler must find these objects already built.
     */
    override fun initData() {
        mEditFamilyNameEntity = DialogCommonEntity()
        mEditFamilyNameEntity.cancelable = false
        mEditFamilyNameEntity.canceledOnTouchOutside = false
        mEditFamilyNameEntity.title = getString(R.string.smart_edit_scene_name)
        mEditFamilyNameEntity.inputHint = getString(R.string.smart_edit_scene_name_hint)
        // Scene names are capped at 30 characters in the input dialog.
        mEditFamilyNameEntity.inputMaxLength = 30
        mEditFamilyNameEntity.inputColor = ContextCompat.getColor(this@SceneActivity, R.color.color_text_normal)
        mEditFamilyNameEntity.inputHintColor = ContextCompat.getColor(this@SceneActivity, R.color.color_text_hint)
        mEditFamilyNameEntity.leftBtnText = getString(R.string.common_string_cancel)
        mEditFamilyNameEntity.rightBtnText = getString(R.string.common_text_confirm)

        mDialogCommonBottomEntity = DialogCommonBottomEntity()
        mDialogCommonBottomEntity.setTitle(getString(R.string.smart_delete_scene_hint))
        mDialogCommonBottomEntity.setContentText2(getString(R.string.user_confirm_delete))
        mDialogCommonBottomEntity.setContentColor2(ContextCompat.getColor(this@SceneActivity, R.color.color_text_red))
        // Confirming deletion closes the dialog and deletes only when a loaded scene exists. A
        // scene that was never saved has nothing to delete.
        mDialogCommonBottomEntity.setContentClick2(object : View.OnClickListener {
            override fun onClick(view: View?) {
                DialogUtil.dismissDialog()
                mSceneEntity?.let {
                    vm.deleteScene(it)
                }
            }
        })
        mDialogCommonBottomEntity.setCancelClick(DeleteSceneCancelClick);

        mBackPromptEntity = DialogCommonEntity()
        mBackPromptEntity.title = getString(R.string.common_prompt)
        mBackPromptEntity.msg = getString(R.string.user_whether_save_edit)
        mBackPromptEntity.msgGravity = Gravity.CENTER
        mBackPromptEntity.leftBtnText = getString(R.string.common_not_save)
        mBackPromptEntity.rightBtnText = getString(R.string.common_save)

        mSmartPicSelectorDialog = SmartPicSelectorDialog(this@SceneActivity)

        // onAction below opens device selection for 0 and the delay screen for 1, which matches
        // the order of these two labels.
        val data = ArrayList<String>()
        data.add(getString(R.string.smart_device))
        data.add(getString(R.string.smart_delay))
        mSmartActionSelectorDialog = SmartActionSelectorDialog(this@SceneActivity, data)

        EventBus.getDefault().register(this);
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.smart_activity_scene
    }

    /**
     * Restyles the title bar's second right text as the save button, with no drawables, and routes
     * its clicks to onClick.
     */
    override fun initUi() {
        mTitleBar.setRight2Text(getString(R.string.common_save));
        mTitleBar.tv_right2?.let {
            it.setTextColor(ContextCompat.getColor(this@SceneActivity, R.color.white));
            TextViewUtils.setTextViewDrawable(this@SceneActivity,it, 0, 0, 0, 0);
            it.setGravity(Gravity.CENTER);
            it.setBackgroundResource(R.drawable.selector_common_small_btn);
            it.setOnClickListener(this)
        }

        // The adapter shows the working copy's action list directly, which is why later changes to
        // that list are followed by notifyDataSetChanged.
        mSceneActionAdapter = SceneActionAdapter(this@SceneActivity, mTempSceneEntity.sceneActions)
        findViewById<RecyclerView>(R.id.rv_scene).adapter = mSceneActionAdapter;

        val layoutManager = LinearLayoutManager(this)
        val lm =findViewById<RecyclerView>(R.id.rv_scene);
        lm.layoutManager = layoutManager
    }

    /**
     * Refreshes the header from the given scene. An empty id means a new scene, so the title reads
     * "add" rather than "edit". The permission-dependent controls are set only once the family is
     * known.
     */
    private fun updateUI(sceneEntity: SceneEntity) {
        mTitleBar.setTitleText(if (TextUtils.isEmpty(sceneEntity.id)) getString(R.string.smart_add_scene) else getString(R.string.smart_edit_scene))
        findViewById<TextView>(R.id.tv_scene_name_value).text = sceneEntity.sceneName
        // Builds a drawable name from pic as two digits. For example, pic "3" looks up
        // scene_images_b03, and a name with no matching drawable makes getIdentifier return 0.
        var resId = resources.getIdentifier("scene_images_b" + String.format("%02d", sceneEntity.pic?.toInt()), "drawable", packageName)
        if (resId <= 0) {
            resId = R.drawable.scene_images_b01
        }
        Glide.with(this)
            .load(resId)
            .apply(RequestOptions.circleCropTransform())
            .into(findViewById<ImageView>(R.id.image_scene_icon_value))

        // Before the family arrives, only the title, name and icon are refreshed. The edit
        // controls keep their current state.
        if (!::mFamilyEntity.isInitialized) {
            return
        }

        // Members with userType 0 or 3 get editing: the add footer, per-action delete, the save
        // button and the name and icon rows. Delete-scene appears only for a scene that already
        // has an id.
        if (mFamilyEntity.userType == 0 || mFamilyEntity.userType == 3) {
            mSceneActionAdapter.isFooter = true
            mSceneActionAdapter.isDelete = true
            findViewById<TextView>(R.id.tv_delete_scene).visibility = if (TextUtils.isEmpty(sceneEntity.id)) View.GONE else View.VISIBLE
            mTitleBar.tv_right2?.setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_scene_name).isEnabled = true
            TextViewUtils.setTextViewDrawable(this@SceneActivity, findViewById<TextView>(R.id.tv_scene_name_value), 0, 0, R.drawable.personal_right_icon, 0)
            findViewById<TextView>(R.id.tv_scene_icon).isEnabled = true
            TextViewUtils.setTextViewDrawable(this@SceneActivity, findViewById<TextView>(R.id.tv_scene_name_value), 0, 0, R.drawable.personal_right_icon, 0)
        } else {
            mSceneActionAdapter.isFooter = false
            mSceneActionAdapter.isDelete = false
            findViewById<TextView>(R.id.tv_delete_scene).visibility = View.GONE
            mTitleBar.tv_right2?.setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_scene_name).isEnabled = false
            TextViewUtils.setTextViewDrawable(this@SceneActivity, findViewById<TextView>(R.id.tv_scene_name_value), 0, 0, 0, 0)
            findViewById<TextView>(R.id.tv_scene_icon).isEnabled = false
            TextViewUtils.setTextViewDrawable(this@SceneActivity, findViewById<TextView>(R.id.tv_scene_right), 0, 0, 0, 0)
        }
        // The adapter's isFooter/isDelete flags change its rows, so it is redrawn even when the
        // list is unchanged.
        mSceneActionAdapter.notifyDataSetChanged()
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.tv_scene_name).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_scene_icon).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_delete_scene).setOnClickListener(this)

        // "Not save" passes the ids of actions added on this visit to vm.removeAction, then closes
        // without saving the scene.
        mBackPromptEntity.leftClick = object : View.OnClickListener {
            override fun onClick(view: View?) {
                vm.removeAction(vm.getSceneActionIds(mAddSceneActions))
                DialogUtil.dismissDialog()
                finish()
            }
        }

        // "Save" goes through onSave, so the same validation applies as for the title bar button.
        mBackPromptEntity.rightClick = object : View.OnClickListener {
            override fun onClick(view: View?) {
                DialogUtil.dismissDialog()
                onSave()
            }
        }

        mEditFamilyNameEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(obj: Any?) {
                DialogUtil.dismissDialog()
            }

            // Input that is blank after trimming is ignored and the dialog stays open. Other input
            // is stored untrimmed, so " A " is kept as " A ".
            override fun onRight(obj: Any?) {
                if ("$obj".trim().isNotEmpty()) {
                    mTempSceneEntity.sceneName = "$obj"
                    updateUI(mTempSceneEntity)
                    DialogUtil.dismissDialog()
                }
            }
        }

        mSceneActionAdapter.onClickActionOperationListener = object : SceneActionAdapter.OnClickActionOperationListener {
            override fun onItem(view: View, position: Int) {
                if (!::mFamilyEntity.isInitialized) {
                    return
                }

                // A delay of 0 or more marks a delay step and opens the delay editor, while -1
                // marks a device action. For example, delay 5 goes to AddSceneDelayActivity and -1
                // goes to SelectDeviceActionActivity.
                if (mTempSceneEntity.sceneActions[position].delay.toInt() > -1) {
                    // 延时
                    val intent = Intent(this@SceneActivity, AddSceneDelayActivity::class.java)
                    intent.putExtra("family", mFamilyEntity)
                    intent.putExtra("delay", mTempSceneEntity.sceneActions[position])
                    // Every child screen uses request code 100. onActivityResult tells an edited
                    // action ("action") from newly added ones ("actions") by the extra it
                    // receives.
                    startActivityForResult(intent, 100);
                } else {
                    // 设置属性
                    val intent = Intent(this@SceneActivity, SelectDeviceActionActivity::class.java)
                    intent.putExtra("family", mFamilyEntity)
                    intent.putExtra("uid", mTempSceneEntity.sceneActions[position].uid)
                    intent.putExtra("device_action", mTempSceneEntity.sceneActions[position])
                    startActivityForResult(intent, 100);
                }
            }

            override fun onRemoveAction(view: View, position: Int) {
                // The removed action leaves the added list and always joins the deleted list. Its
                // id therefore reaches removeAction on save even if it was added on this visit.
                val sceneAction = mTempSceneEntity.sceneActions.removeAt(position)
                mAddSceneActions.remove(sceneAction)
                mDeleteSceneActions.add(sceneAction)
                mSceneActionAdapter.notifyDataSetChanged()
            }

            override fun onAddAction() {
                mSmartActionSelectorDialog.show()
            }
        }

        mSmartPicSelectorDialog.setOnItemPicListener(object : SmartPicSelectorDialog.OnItemPicListener {
            // The picture index is stored in its string form, and updateUI reads it back with
            // toInt.
            override fun onPic(pic: Int) {
                mTempSceneEntity.pic = "$pic"
                updateUI(mTempSceneEntity)
            }
        })

        mSmartActionSelectorDialog.setOnItemActionListener(object : SmartActionSelectorDialog.OnItemActionListener {
            override fun onAction(action: Int) {
                if (!::mFamilyEntity.isInitialized) {
                    return
                }
                // Action values other than 0 and 1 do nothing.
                if (action == 0) {
                    val intent = Intent(this@SceneActivity, SelectDeviceActivity::class.java)
                    intent.putExtra("family", mFamilyEntity)
                    intent.putExtra("addType", 1)
                    startActivityForResult(intent, 100);
                } else if (action == 1) {
                    val intent = Intent(this@SceneActivity, AddSceneDelayActivity::class.java)
                    intent.putExtra("family", mFamilyEntity)
                    startActivityForResult(intent, 100);
                }
            }
        })

        // Copies the loaded scene field by field into the working copy instead of replacing it.
        // This keeps the adapter's list instance and leaves mSceneEntity unchanged as the baseline
        // for isChange.
        vm.sceneDetailLiveData.observe(this, Observer { it ->
            it?.run {
                mSceneEntity = it

                mTempSceneEntity.id = it.id
                mTempSceneEntity.sceneName = it.sceneName
                mTempSceneEntity.pic = it.pic
                mTempSceneEntity.sceneActions.clear()
                mTempSceneEntity.sceneActions.addAll(it.sceneActions)
                mTempSceneEntity.isLink = it.isLink
                updateUI(mTempSceneEntity)
            }
        })

        // On a successful save, a list-change event carrying the family id is posted before the
        // screen closes with RESULT_OK.
        vm.addSceneLiveData.observe(this, Observer {
            if (it == true) {
                val xgEvent = XgEvent()
                xgEvent.action = "com.velrivik.tsmart.base.TAG_FOR_SCENE_LIST_CHANGE"
                xgEvent.strArg = mFamilyEntity.id
                EventBus.getDefault().post(xgEvent)

                playToast(getString(R.string.common_save_success))
                setResult(Activity.RESULT_OK)
                finish();
            }
        })

        vm.deleteSceneLiveData.observe(this, Observer {
            if (it == true) {
                val xgEvent = XgEvent()
                xgEvent.action = "com.velrivik.tsmart.base.TAG_FOR_SCENE_LIST_CHANGE"
                xgEvent.strArg = mFamilyEntity.id
                EventBus.getDefault().post(xgEvent)
                playToast(getString(R.string.common_delete_success))
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        // Unlike the save and delete observers, this one finishes without posting an event or
        // setting a result.
        vm.deletedLiveData.observe(this, Observer {
            if (it == true) {
                finish()
            }
        })
    }

    /**
     * The save button's id is not a fixed resource, so it is compared first, and returning early
     * stops it from matching the other branches.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        val id = v.id
        mTitleBar.tv_right2?.let {
            if (id == it.id) {
                onSave()
                return
            }
        }

        if (id == R.id.tv_scene_name) {
            mEditFamilyNameEntity.input = findViewById<TextView>(R.id.tv_scene_name_value).text?.toString()
            DialogUtil.showCommonInputDialog(this@SceneActivity, mEditFamilyNameEntity)
        } else if (id == R.id.tv_scene_icon) {
            // Opens the picture picker with the current picture index.
            mSmartPicSelectorDialog.show(mTempSceneEntity.pic.toInt())
        } else if (id == R.id.tv_delete_scene) {
            DialogUtil.showCommonBottomDialog(this@SceneActivity, mDialogCommonBottomEntity)
        }
    }

    /**
     * Validation runs in order. A missing name reopens the name dialog with the shown text, no
     * action ids shows a toast, and a list made only of delays shows another toast. Only after all
     * three pass are the deleted actions removed and the scene added.
     */
    private fun onSave() {
        if (TextUtils.isEmpty(mTempSceneEntity.sceneName)) {
            mEditFamilyNameEntity.input = findViewById<TextView>(R.id.tv_scene_name_value).text?.toString()
            DialogUtil.showCommonInputDialog(this@SceneActivity, mEditFamilyNameEntity)
        } else if (TextUtils.isEmpty(vm.getSceneActionIds(mTempSceneEntity.sceneActions))) {
            playToast(getString(R.string.smart_please_setting_action))
        } else if (vm.isOnlyDelay(mTempSceneEntity.sceneActions)) {
            playToast(getString(R.string.smart_please_setting_device_action))
        } else {
            vm.removeAction(vm.getSceneActionIds(mDeleteSceneActions))
            vm.addScene(mTempSceneEntity)
        }
    }

    /**
     * Merges results from child screens. Anything other than request 100 with RESULT_OK and data
     * is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            val actions: ArrayList<SceneActionEntity>? = data.getParcelableArrayListExtra<SceneActionEntity>("actions")
            val action = data.getParcelableExtra<SceneActionEntity>("action")
            if (action != null) {
                // singleOrNull gives null when no action, or more than one, has the returned id.
                // In that case index is -1, the action is appended, and remove(null) removes
                // nothing.
                val hasAction = mTempSceneEntity.sceneActions
                    .filter {
                        it.id == action.id
                    }.singleOrNull()
                val index = mTempSceneEntity.sceneActions.indexOf(hasAction)
                if (index > -1) {
                    // Replaces the action in place: [A, B, C] with B edited to B' becomes [A, B',
                    // B, C], then [A, B', C] once the old object is removed, provided equals tells
                    // B' from B.
                    mTempSceneEntity.sceneActions.add(index, action)
                } else {
                    mTempSceneEntity.sceneActions.add(action)
                }
                mTempSceneEntity.sceneActions.remove(hasAction)
            } else if (actions != null) {
                mAddSceneActions.addAll(actions)
                mTempSceneEntity.sceneActions.addAll(actions)
            }
            mSceneActionAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Because the subscription is sticky, a FamilyEvent posted before this screen registered is
     * still delivered on the main thread. That delivery starts the detail load for the "sceneId"
     * extra and applies the family's edit rights.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onFamilyChange(familyEvent: FamilyEvent) {
        mFamilyEntity = familyEvent.familyEntity
        vm.init(mFamilyEntity)
        vm.sceneDetail(intent.getStringExtra("sceneId"))
        updateUI(mTempSceneEntity)
    }

    /**
     * The save/discard prompt appears only when vm.isChange reports a difference between the
     * loaded scene and the working copy.
     */
    override fun onBackPressed() {
        val isChange = vm.isChange(mSceneEntity, mTempSceneEntity)
        if (isChange) {
            DialogUtil.showCommonTipDialog(this@SceneActivity, mBackPromptEntity);
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Unregisters from EventBus and dismisses any shared or selector dialog still showing, so no
     * dialog outlives the activity's window.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this);
        DialogUtil.dismissDialog();
        if (mSmartPicSelectorDialog.isShowing()) {
            mSmartPicSelectorDialog.dismiss()
        }
        if (mSmartActionSelectorDialog.isShowing()) {
            mSmartActionSelectorDialog.dismiss()
        }
    }
}
