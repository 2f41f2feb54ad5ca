/*
 * Lets the user choose rooms for a family, including custom-named ones, and saves them through the
 * view model. The view model loads the initial rooms into listData, which the adapter displays.
 * The adapter's add-room entry opens an input dialog, and a non-blank name is appended to the list
 * as a selected room. Save asks the view model for the names to submit and calls addRoom, or shows
 * a toast when there are none. On a non-null addRoom result, the activity posts a room-list-change
 * event carrying the family id, sets RESULT_OK and finishes.
 */
package com.velrivik.tsmart.user.ui.family

import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.FamilyRoomAdapter
import com.velrivik.tsmart.user.entity.LocalRoomEntity
import com.velrivik.tsmart.user.vm.family.AddRoomActivityVM

import kotlinx.android.synthetic.main.user_acivity_add_room.*

import org.greenrobot.eventbus.EventBus

class AddRoomActivity : BaseActivity<AddRoomActivityVM>() {

    private var mFamilyEntity: FamilyEntity? = null

    /**
     * This list is shared by reference with the adapter, so it is only mutated in place and each
     * change is followed by notifyDataSetChanged.
     */
    private val listData = arrayListOf<LocalRoomEntity>()

    private lateinit var mFamilyRoomAdapter: FamilyRoomAdapter

    private lateinit var mEditRoomNameEntity: DialogCommonEntity

    override fun getCenterLayoutId(): Int {
        return R.layout.user_acivity_add_room
    }

    override fun initData() {
        // The dialog entity is built before the extras check, so the lateinit field is set even
        // when the activity finishes early. Its click handler is attached later in initLiveData.
        mEditRoomNameEntity = DialogCommonEntity().apply {
            cancelable = false
            canceledOnTouchOutside = false
            title = getString(R.string.user_custom_room_name)
            inputHint = getString(R.string.user_custom_room_name_hint)
            inputColor = ContextCompat.getColor(this@AddRoomActivity, R.color.color_text_normal)
            inputHintColor = ContextCompat.getColor(this@AddRoomActivity, R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            rightBtnText = getString(R.string.common_text_confirm)
        }

        mFamilyEntity = intent.getParcelableExtra("family")

        // Without a family the activity finishes before vm.init and before any rooms are loaded.
        if(mFamilyEntity == null) {
            finish()
            return
        }

        vm.init(mFamilyEntity!!)
        vm.loadListData(this)
    }

    override fun initUi() {
        mTitleBar.titleText = getString(R.string.user_add_room)
        mTitleBar.right2Text = getString(R.string.common_save)

        // The second title-bar slot becomes the Save button: drawables are cleared, it gets a
        // button background, and its clicks go to this activity's onClick.
        mTitleBar.tv_right2?.apply {
            setTextColor(ContextCompat.getColor(this@AddRoomActivity, R.color.white))
            TextViewUtils.setTextViewDrawable(this@AddRoomActivity, this, 0, 0, 0, 0)
            gravity = android.view.Gravity.CENTER
            setBackgroundResource(R.drawable.selector_common_small_btn)
            setOnClickListener(this@AddRoomActivity)
        }

        mFamilyRoomAdapter = FamilyRoomAdapter(this, listData, true)

        rv_room.adapter = mFamilyRoomAdapter
        rv_room.layoutManager = LinearLayoutManager(this)
    }

    override fun initLiveData() {
        mEditRoomNameEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(`object`: Any?) {
                DialogUtil.dismissDialog()
            }

            override fun onRight(`object`: Any?) {
                // The dialog passes the entered text as an untyped object, so it is converted to a
                // string here.
                val roomName = `object`.toString()

                // Blank or whitespace-only input is ignored and leaves the dialog open. An
                // accepted name is stored untrimmed, so "  Den " keeps its spaces.
                if (roomName.trim().isNotEmpty()) {
                    DialogUtil.dismissDialog()

                    val room = LocalRoomEntity()
                    room.setMRoomName(roomName)
                    // Custom rooms start selected, so they count toward the Save check without
                    // another tap.
                    room.setMSelector(true)

                    listData.add(room)

                    mFamilyRoomAdapter.notifyDataSetChanged()
                }
            }
        }

        mFamilyRoomAdapter.setOnClickAddRoomListener(object : FamilyRoomAdapter.OnClickAddRoomListener {
            override fun onAddRoom() {
                DialogUtil.showCommonInputDialog(this@AddRoomActivity, mEditRoomNameEntity)
            }
        })

        vm.listData.observe(this, Observer {
            // Each emission replaces the whole list, so any custom rooms added earlier are dropped
            // if the view model emits again.
            listData.clear()
            listData.addAll(it)
            mFamilyRoomAdapter.notifyDataSetChanged()
        })

        vm.addRoomLiveData.observe(this, Observer {
            if (it != null) {
                val event = XgEvent()
                // The event carries this family's id in strArg, so listeners know which room list
                // changed.
                event.action = "com.velrivik.tsmart.base.TAG_FOR_ROOM_LIST_CHANGE"
                event.strArg = mFamilyEntity!!.id
                EventBus.getDefault().post(event)

                playToast(getString(R.string.common_save_success))
                // RESULT_OK tells the launching screen that rooms were saved.
                setResult(RESULT_OK)
                finish()
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id) {
            // The branch matches the title bar's second-right view. If tv_right2 is null the
            // branch compares against null and never matches.
            mTitleBar.tv_right2?.id -> {
                val roomNames = vm.getRoomNames(listData)
                // An empty result from getRoomNames means nothing would be saved, so a toast is
                // shown and addRoom is not called.
                if(roomNames.isNotEmpty()) {
                    vm.addRoom(roomNames)
                } else {
                    playToast(getString(R.string.user_unselected_room))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This dismisses any open input dialog so it does not outlive the activity.
        DialogUtil.dismissDialog()
    }
}
