package com.velrivik.tsmart.user.ui.family

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.utils.RouterRuler
import android.content.Intent
import android.view.View
import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.RoomManagementAdapter
import com.velrivik.tsmart.user.vm.family.RoomManagementActivityVM

@Route(path = RouterRuler.ROUTER_PATH_ROOM_MANAGEMENT_ACTIVITY)
class RoomManagementActivity :
    BaseListActivity<RoomManagementActivityVM, FamilyRoomEntity>() {

    private lateinit var mFamilyEntity: FamilyEntity

    private lateinit var mFooterView: View

    override fun initData() {
        val family = intent.getParcelableExtra<FamilyEntity>("family")
        if (family == null) {
            finish()
            return
        }
        vm.init(family)
        mFamilyEntity = family
        //仅 userType 为 0 或 3 时显示添加房间入口
        if (mFamilyEntity.userType == 0 ||
            mFamilyEntity.userType == 3
        ) {
            mFooterView.visibility = View.VISIBLE
        } else {
            mFooterView.visibility = View.GONE
        }
        refreshList()
    }

    override fun initUi() {
        super.initUi()
        setTitle(getString(R.string.user_room_management))
        val emptyView = layoutInflater.inflate(R.layout.user_room_list_empty_view, null)
        addEmptyView(emptyView)
        mFooterView = layoutInflater.inflate(R.layout.user_room_list_footer_view, null)
        addContentFooter(mFooterView)
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return RoomManagementAdapter(this, listData)
    }

    override fun initListener() {
        super.initListener()
        mFooterView.findViewById<View>(R.id.v_move_to_room).setOnClickListener(this)
        listAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View, i: Int) {
                val intent = Intent(this@RoomManagementActivity, RoomSettingActivity::class.java)
                intent.putExtra("family", mFamilyEntity)
                intent.putExtra("room", listData[i])
                startActivityForResult(intent, 100)
            }
        })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v?.id == R.id.v_move_to_room) {
            val intent = Intent(this@RoomManagementActivity, AddRoomActivity::class.java)
            intent.putExtra("family", mFamilyEntity)
            startActivityForResult(intent, 100)
        }
    }

    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("ROOM_NUM", listData.size)
        setResult(RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == RESULT_OK) {
            refreshList()
        }
    }
}
