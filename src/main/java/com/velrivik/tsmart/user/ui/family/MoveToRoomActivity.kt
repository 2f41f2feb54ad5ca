package com.velrivik.tsmart.user.ui.family

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.utils.RouterRuler
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.MoveToRoomAdapter
import com.velrivik.tsmart.user.vm.family.MoveToRoomActivityVM

import org.greenrobot.eventbus.EventBus

@Route(path = RouterRuler.ROUTER_PATH_MOVE_TO_ROOM_ACTIVITY)
class MoveToRoomActivity : BaseListActivity<MoveToRoomActivityVM, FamilyRoomEntity>() {

    private lateinit var mFooterView: View
    private lateinit var mEditRoomNameEntity: DialogCommonEntity

    override fun initData() {
        val family: FamilyEntity? = intent?.getParcelableExtra("family")
        val deviceIds = intent?.getStringExtra("deviceIds")

        if (family == null || TextUtils.isEmpty(deviceIds)) {
            finish()
            return
        }

        vm.init(family, deviceIds!!)
        setTitle(family.familyName)

        refreshList()
    }

    override fun initUi() {
        super.initUi()

        mFooterView = layoutInflater.inflate(R.layout.user_move_to_room_footer_view, null)
        addContentFooter(mFooterView)

        mEditRoomNameEntity = DialogCommonEntity()
        mEditRoomNameEntity.cancelable = false
        mEditRoomNameEntity.canceledOnTouchOutside = false
        mEditRoomNameEntity.title = getString(R.string.user_custom_room_name)
        mEditRoomNameEntity.inputHint = getString(R.string.user_custom_room_name_hint)
        mEditRoomNameEntity.inputColor = ContextCompat.getColor(this, R.color.color_text_normal)
        mEditRoomNameEntity.inputHintColor = ContextCompat.getColor(this, R.color.color_text_hint)
        mEditRoomNameEntity.leftBtnText = getString(R.string.common_string_cancel)
        mEditRoomNameEntity.rightBtnText = getString(R.string.common_text_confirm)
    }

    override fun initListener() {
        super.initListener()

        mFooterView.findViewById<View>(R.id.v_move_to_room).setOnClickListener(this)
        mEditRoomNameEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(obj: Any?) {
                DialogUtil.dismissDialog()
            }

            override fun onRight(obj: Any?) {
                if (obj.toString().trim().isNotEmpty()) {
                    vm.moveToNewRoom(obj.toString())
                    DialogUtil.dismissDialog()
                }
            }
        }

        listAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                vm.moveToRoom(listData[position])
            }
        })

        vm.moveToRoomLiveData.observe(this, Observer {
            it?.run {
                val xgEvent = XgEvent()
                xgEvent.action = "com.velrivik.tsmart.base.TAG_FOR_ROOM_LIST_CHANGE"
                EventBus.getDefault().post(xgEvent)

                val hideEvent = XgEvent()
                hideEvent.action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE
                EventBus.getDefault().post(hideEvent)

                finish()
            }
        })
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return MoveToRoomAdapter(this, listData)
    }

    override fun onClick(v: View?) {
        super.onClick(v)

        when (v?.id) {
            R.id.v_move_to_room -> {
                DialogUtil.showCommonInputDialog(this, mEditRoomNameEntity)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        DialogUtil.dismissDialog()
    }
}
