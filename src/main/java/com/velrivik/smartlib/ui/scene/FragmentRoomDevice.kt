/*
 * Shows the devices of one room as a list and leads the user on to pick a device action or to add
 * a device. newInstance packs the family, room and add type into the arguments, and initData reads
 * them back and hands family and room to the view model. onResume reloads the list every time the
 * screen comes back. Tapping an item starts SelectDeviceActionActivity from the host activity,
 * with a request code chosen by the add type, so the host activity gets the result instead of this
 * fragment.
 */
package com.velrivik.smartlib.ui.scene

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velrivik.base.BaseListFragment
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.utils.RouterRuler
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.RoomDeviceAdapter
import com.velrivik.smartlib.vm.FragmentRoomDeviceVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import org.greenrobot.eventbus.EventBus

/**
 * 房间设备
 */
class FragmentRoomDevice : BaseListFragment<FragmentRoomDeviceVM, TBDevice>() {
    private var mFamilyEntity: FamilyEntity? = null
    var mFamilyRoomEntity: FamilyRoomEntity? = null
    /**
     * Read in initData. It is null when there are no arguments and 0 when the key is missing, and
     * neither value matches a branch in the item click.
     */
    private var mAddType: Int? = null
    companion object {
        fun newInstance(
            family: FamilyEntity,
            room: FamilyRoomEntity,
            addType: Int
        ): Fragment {
            val fragment = FragmentRoomDevice()
            val bundle = Bundle()
            bundle.putParcelable("family", family)
            bundle.putParcelable("room", room)
            bundle.putInt("addType", addType)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getListAdapter(): BaseRvAdapter<*> =
        RoomDeviceAdapter(context as Context, listData)

    override fun initData() {
        mFamilyEntity = arguments?.getParcelable("family")
        mFamilyRoomEntity = arguments?.getParcelable("room")
        mAddType = arguments?.getInt("addType")
        // Family and room may be null here if the arguments are missing; they go to the view model
        // as they are.
        vm.init(mFamilyEntity, mFamilyRoomEntity)

    }

    override fun initUi() {
        super.initUi()
        showTitleBar(false)
        addEmptyView(R.layout.smart_fragment_room_device_empty)
    }

    override fun initListener() {
        super.initListener()
        // Clicks on the add button go to onClick below.
        requireView().findViewById<TextView>(R.id.tv_add_device).setOnClickListener(this)
        listAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val intent = Intent(context, SelectDeviceActionActivity::class.java)
                intent.putExtra("family", mFamilyEntity)
                // The position indexes listData, which the adapter shares, so the gatewayUid sent
                // is the tapped device's.
                intent.putExtra("uid", listData[position].gatewayUid)
                intent.putExtra("addType", mAddType)
                // Add types 1, 2 and 3 map to request codes 101, 102 and 103. Any other value
                // starts nothing, even though the intent is already built.
                when (mAddType) {
                    1 -> activity?.startActivityForResult(intent, 101)
                    2 -> activity?.startActivityForResult(intent, 102)
                    3 -> activity?.startActivityForResult(intent, 103)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so devices added in the add-device flow show up when the user
        // comes back.
        refreshList()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_add_device -> {
                // Clearing the earlier sticky FamilyRoomEvent before posting means any subscriber
                // that registers later receives only this room.
                EventBus.getDefault().removeStickyEvent(FamilyRoomEvent::class.java)
                val event = FamilyRoomEvent()
                event.familyRoomEntity = mFamilyRoomEntity
                EventBus.getDefault().postSticky(event)
                RouterRuler.getInstance().startAddDeviceActivity(context,false)
            }
        }
    }

}
