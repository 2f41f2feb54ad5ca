/*
 * Lets a family member rename a room, move devices into or out of it, and delete it.
 * RoomSettingActivityVM supplies two lists, devices in the room and devices elsewhere, and a
 * RoomDeviceAdapter shows each one. Taps move a device between the lists locally and record only
 * net changes in mAddList and mRemoveList, which reach the view model on save. Renaming and
 * deleting are sent as soon as their dialogs are confirmed. Each success sets RESULT_OK and posts
 * the room-list-change event with the family id. Editing controls get listeners only when the
 * family's userType is 0 or 3.
 */
package com.velrivik.tsmart.user.ui.family

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.RoomDeviceAdapter
import com.velrivik.tsmart.user.vm.family.RoomSettingActivityVM
import org.greenrobot.eventbus.EventBus

/**
 * 房间设置：改名、增减房间里的设备（保存时提交）、删除房间
 */
class RoomSettingActivity : BaseActivity<RoomSettingActivityVM>(), RoomDeviceAdapter.OnRoomDeviceOperationListener {
    private lateinit var mFamilyEntity: FamilyEntity
    private lateinit var mRoomEntity: FamilyRoomEntity
    private val mInRoomList = ArrayList<TBDevice>()
    private val mNotInRoomList = ArrayList<TBDevice>()
    /**
     * Net changes since the screen opened: a device never sits in both lists, because moving it
     * back cancels its earlier entry instead.
     */
    private val mAddList = ArrayList<TBDevice>()
    private val mRemoveList = ArrayList<TBDevice>()
    private lateinit var mInRoomAdapter: RoomDeviceAdapter
    private lateinit var mNotInRoomAdapter: RoomDeviceAdapter
    private val mEditNameEntity = DialogCommonEntity()
    private val mDeleteEntity = DialogCommonEntity()
    /**
     * Set in initData; while false, the save, rename and delete views get no click listener.
     */
    private var mCanEdit = false

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_room_setting
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_room_setting))
        mInRoomAdapter = RoomDeviceAdapter(this, mInRoomList, 0)
        mNotInRoomAdapter = RoomDeviceAdapter(this, mNotInRoomList, 1)
        mInRoomAdapter.setOnRoomDeviceOperationListener(this)
        mNotInRoomAdapter.setOnRoomDeviceOperationListener(this)
        findViewById<RecyclerView>(R.id.rv_in_room).apply {
            layoutManager = LinearLayoutManager(this@RoomSettingActivity)
            adapter = mInRoomAdapter
        }
        findViewById<RecyclerView>(R.id.rv_not_in_room).apply {
            layoutManager = LinearLayoutManager(this@RoomSettingActivity)
            adapter = mNotInRoomAdapter
        }
    }

    override fun initData() {
        val family = intent.getParcelableExtra<FamilyEntity>("family")
        val room = intent.getParcelableExtra<FamilyRoomEntity>("room")
        // Both extras are required; without either one, the screen closes before the view model is
        // set up.
        if (family == null || room == null) {
            finish()
            return
        }
        mFamilyEntity = family
        mRoomEntity = room
        // 家庭主和管理员可以修改
        mCanEdit = family.userType == 0 || family.userType == 3
        mInRoomAdapter.setFamilyEntity(family)
        mNotInRoomAdapter.setFamilyEntity(family)
        findViewById<TextView>(R.id.tv_room_name_value).text = room.roomName
        if (mCanEdit) {
            mTitleBar.setRight2Text(getString(R.string.common_save))
            mTitleBar.tv_right2?.setOnClickListener(this)
            findViewById<View>(R.id.tv_room_name).setOnClickListener(this)
            findViewById<View>(R.id.tv_delete_room).setOnClickListener(this)
        } else {
            // For other members the delete row is hidden and the save text is never set; the name
            // row stays but has no listener.
            findViewById<View>(R.id.tv_delete_room).visibility = View.GONE
        }

        mEditNameEntity.title = getString(R.string.user_room_name)
        mEditNameEntity.inputHint = getString(R.string.user_custom_room_name_hint)
        mEditNameEntity.leftBtnText = getString(R.string.common_string_cancel)
        mEditNameEntity.rightBtnText = getString(R.string.common_text_confirm)
        mEditNameEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(obj: Any?) {
                DialogUtil.dismissDialog()
            }

            // Blank input, such as three spaces that trim to an empty string, leaves the dialog
            // open and sends nothing.
            override fun onRight(obj: Any?) {
                val name = obj?.toString()?.trim()
                if (!name.isNullOrEmpty()) {
                    DialogUtil.dismissDialog()
                    vm.editRoomName(name)
                }
            }
        }

        mDeleteEntity.title = getString(R.string.user_delete_room_hint)
        mDeleteEntity.leftBtnText = getString(R.string.common_string_cancel)
        mDeleteEntity.rightBtnText = getString(R.string.common_text_confirm)
        mDeleteEntity.leftClick = DeleteRoomCancelClick
        mDeleteEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            vm.deleteRoom()
        }

        // init must come before loadListData so the view model knows which family and room to
        // load.
        vm.init(family, room)
        vm.loadListData()
    }

    override fun initLiveData() {
        vm.inRoomLiveData.observe(this, Observer {
            // The adapter holds this same list object, so the list is refilled in place rather
            // than replaced; a null value clears it.
            mInRoomList.clear()
            if (it != null) mInRoomList.addAll(it)
            mInRoomAdapter.notifyDataSetChanged()
        })
        vm.notInRoomLiveData.observe(this, Observer {
            mNotInRoomList.clear()
            if (it != null) mNotInRoomList.addAll(it)
            mNotInRoomAdapter.notifyDataSetChanged()
        })
        vm.editRoomNameLiveData.observe(this, Observer {
            if (it != null) {
                // Updating mRoomEntity makes the next rename dialog start from the new name.
                mRoomEntity.roomName = it
                findViewById<TextView>(R.id.tv_room_name_value).text = it
                onRoomChanged()
                playToast(R.string.common_modify_success)
            }
        })
        vm.familyRoomDeviceChangeLiveData.observe(this, Observer {
            if (it != null) {
                onRoomChanged()
                playToast(R.string.common_save_success)
                finish()
            }
        })
        vm.deleteRoomLiveData.observe(this, Observer {
            if (it != null) {
                onRoomChanged()
                finish()
            }
        })
    }

    /**
     * Tells the caller through RESULT_OK and other screens through an EventBus event whose strArg
     * is the family id.
     */
    private fun onRoomChanged() {
        setResult(RESULT_OK)
        val event = XgEvent()
        event.action = "com.velrivik.tsmart.base.TAG_FOR_ROOM_LIST_CHANGE"
        event.strArg = mFamilyEntity.id
        EventBus.getDefault().post(event)
    }

    override fun onRemoveDevice(position: Int) {
        val device = mInRoomList.removeAt(position)
        // remove relies on the device's equals. Example: device D starts in the room; on removal
        // it is not in mAddList, so D goes to mRemoveList. If D had been added earlier in this
        // session, the removal just cancels that add.
        if (!mAddList.remove(device)) mRemoveList.add(device)
        // Removed devices go to the top of the other list; added devices go to the bottom of the
        // in-room list.
        mNotInRoomList.add(0, device)
        mInRoomAdapter.notifyDataSetChanged()
        mNotInRoomAdapter.notifyDataSetChanged()
    }

    override fun onAddDevice(position: Int) {
        val device = mNotInRoomList.removeAt(position)
        // Mirror of onRemoveDevice: re-adding a device removed in this session only cancels its
        // mRemoveList entry.
        if (!mRemoveList.remove(device)) mAddList.add(device)
        mInRoomList.add(device)
        mInRoomAdapter.notifyDataSetChanged()
        mNotInRoomAdapter.notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // With no pending changes, save just closes the screen without sending a request.
            R.id.tv_right2 -> if (mAddList.isEmpty() && mRemoveList.isEmpty()) finish() else vm.onSave(mAddList, mRemoveList)
            R.id.tv_room_name -> {
                mEditNameEntity.input = mRoomEntity.roomName
                DialogUtil.showCommonInputDialog(this, mEditNameEntity)
            }
            R.id.tv_delete_room -> DialogUtil.showCommonTipDialog(this, mDeleteEntity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any dialog DialogUtil still has open so it does not outlive the screen.
        DialogUtil.dismissDialog()
    }
}
