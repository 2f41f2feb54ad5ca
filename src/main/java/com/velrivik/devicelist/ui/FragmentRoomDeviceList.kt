/*
 * Shows the devices of one room of one family in a two-column grid and lets the user either open a
 * device or, while delete mode is on, toggle devices into a selection. Family and room arrive as
 * parcelables under the keys "family" and "room", written by newInstance and read in initData to
 * set up the view model, whose device-list LiveData refills mListData. mListData and mMapData are
 * handed to the adapter, so each change to them is followed by notifyDataSetChanged. Delete mode
 * is switched by XgEvent actions over EventBus, selection changes are posted back the same way,
 * and MQTT online-status updates trigger a redraw.
 */
package com.velrivik.devicelist.ui

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.BaseFragment
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.devicelist.adapter.DeviceListAdapter
import com.velrivik.devicelist.vm.RoomDeviceListViewModel
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.devicelist.R
import com.velrivik.tsmart.entity.DeviceOnlineStatus
import com.velrivik.tsmart.interfaces.DeviceOnlineStatusCallback

import kotlinx.android.synthetic.main.fragment_room_device_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentRoomDeviceList : BaseFragment<RoomDeviceListViewModel>(),DeviceOnlineStatusCallback{

    private var mListAdapter:DeviceListAdapter? = null
    private val mListData:MutableList<TBDevice> = ArrayList()
    /**
     * True while delete mode is on; clicks then toggle selection instead of navigating.
     */
    private var isOperation:Boolean = false
    /**
     * Devices selected for deletion, keyed by deviceId, so selecting the same device twice
     * unselects it.
     */
    private val mMapData:HashMap<String,TBDevice> = HashMap()


    override fun getLayoutId(): Int {
        return R.layout.fragment_room_device_list
    }

    override fun initUi() {
        rv_room_device_list.layoutManager = GridLayoutManager(context,2)
        rv_room_device_list.addItemDecoration(object :RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                // Integer division puts only positions 0 and 1, the first row, in row 0, so only
                // they get the extra top gap.
                if(position / 2 == 0){
                    outRect.top = resources.getDimensionPixelOffset(R.dimen.dp8)
                }
                // Even positions are the left column and odd positions the right column. Each gets
                // 16 on the outer side and 6 on the inner side, so the two columns are 12 apart. A
                // detached view with position -1 matches neither branch and keeps no side offsets.
                when(position % 2){
                    0-> {
                        outRect.left = resources.getDimensionPixelOffset(R.dimen.dp16)
                        outRect.right = resources.getDimensionPixelOffset(R.dimen.dp6)
                    }
                    1 -> {
                        outRect.left = resources.getDimensionPixelOffset(R.dimen.dp6)
                        outRect.right = resources.getDimensionPixelOffset(R.dimen.dp16)
                    }
                }
                outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp14)

            }
        })
        // The adapter gets the fragment's own list and map instances, which this fragment later
        // mutates.
        mListAdapter = DeviceListAdapter(context as Context,mListData,mMapData)

        rv_room_device_list.adapter = mListAdapter
    }

    override fun initData() {
        EventBus.getDefault().register(this)
        AppMqtt.instance().registerOnlineStatusCallback(this)
        arguments?.let {
            val family:FamilyEntity = it.getParcelable<Parcelable>("family") as FamilyEntity
            val room: FamilyRoomEntity = it.getParcelable<Parcelable>("room") as FamilyRoomEntity
            vm.init(family,room)
        }
        // Runs even when arguments are null, in which case vm.init is skipped.
        vm.loadListData()
    }

    override fun onResume() {
        super.onResume()
        // This fragment is itself subscribed, so the posted HIDE action also reaches its own
        // onEvent and turns delete mode off when the screen is shown again.
        if(isOperation){
            EventBus.getDefault().post(XgEvent().apply {
                action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE
            })
        }
        mListAdapter?.notifyDataSetChanged()
    }

    override fun initListener() {
        // Depends on initUi having created the adapter; if it is still null, no listener is
        // registered.
        mListAdapter?.setOnRvItemClickListener(object :BaseRvAdapter.OnRvItemClickListener{
            override fun onItemClick(v: View?, position: Int) {
                if(position >= mListData.size || position < 0)
                    return

                if(!isOperation){
                    // View type 0 opens the device. View type 2 passes this room to the add-device
                    // screen through a sticky event, clearing any earlier sticky FamilyRoomEvent
                    // first.
                    when(mListAdapter?.getItemViewType(position)){
                        0 -> {
                            gotoDeviceDetail(mListData[position])
                        }
                        2 -> {
                            EventBus.getDefault().removeStickyEvent(FamilyRoomEvent::class.java)
                            val event = FamilyRoomEvent()
                            event.familyRoomEntity = arguments?.getParcelable("room")
                            EventBus.getDefault().postSticky(event)
                            RouterRuler.getInstance().startAddDeviceActivity(context,false)
                        }
                    }
                }else{
                    // In delete mode only type 0 items toggle. The map is changed before the event
                    // is posted, so subscribers and the redraw see the same selection.
                    if(mListAdapter?.getItemViewType(position) == 0) {
                        val event = XgEvent()
                        if (mMapData.containsKey(mListData[position].deviceId)) {
                            mMapData.remove(mListData[position].deviceId)
                            event.action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_UNSELECT
                            event.objArg = mListData[position]
                        } else {
                            mMapData[mListData[position].deviceId!!] = mListData[position]
                            event.action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SELECT
                            event.objArg = mListData[position]
                        }
                        mListAdapter?.notifyDataSetChanged()
                        EventBus.getDefault().post(event)
                    }
                }
            }
        })
    }

    override fun initLiveData() {
        vm.deviceListLiveData.observe(this, object : Observer<List<TBDevice>> {
            override fun onChanged(t: List<TBDevice>?) {
                mListData.clear()
                // The list is cleared first, so a null or empty result leaves the grid empty and
                // shows the empty layout.
                if(t.isNullOrEmpty()){
                    requireView().findViewById<View>(R.id.layout_room_device_list_empty).visibility = View.VISIBLE
                }else{
                    mListData.addAll(t)
                    requireView().findViewById<View>(R.id.layout_room_device_list_empty).visibility = View.GONE
                }
                mListAdapter?.notifyDataSetChanged()
            }
        })
    }

    private fun gotoDeviceDetail(device: TBDevice){
        // Only line types 0, 1 and 2 lead to the detail flow; any other type shows a toast. The
        // detail flow removes the uid from the saved list, then posts a loading event carrying
        // productId and deviceId.
        if (device.lineType != 0 && device.lineType != 1 && device.lineType != 2) {
            playToast(getString(R.string.device_list_developing))
        } else {
            updateDeviceUid(device.deviceUid)
            EventBus.getDefault().post(XgEvent().apply {
                action = Constant.EVENT_ACTION_FOR_DEVICE_LOADING
                objArg = device.productId
                strArg = device.deviceId
            })
        }

    }
    /**
     * 从保存的设备uid列表中移除该uid
     * */
    private fun updateDeviceUid(uid: String?) {
        // The saved value is a comma-separated string. With "a,b,c", removing b matches "b," and
        // gives "a,c". Removing c has no "c,", so ",c" is removed, giving "a,b". A lone "a" falls
        // through to a plain replace and leaves "".
        if (uid != null) {
            var deviceUid: String = SPHelper.getDeviceUid()
            if (deviceUid.contains("$uid,"))
                deviceUid = deviceUid.replace("$uid,", "")
            else if (deviceUid.contains(",$uid"))
                deviceUid = deviceUid.replace(",$uid", "")
            else if (deviceUid.contains(uid)) {
                deviceUid = deviceUid.replace(uid, "")
            }
            SPHelper.setDeviceUid(deviceUid)
            mListAdapter?.notifyDataSetChanged()
        }
    }
    /**
     * The status list is ignored; the adapter is redrawn.
     */
    override fun onlineStatusChange(status: MutableList<DeviceOnlineStatus>?) {
        mListAdapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent){
        when(event.action){
            Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SHOW -> {
                isOperation = true
                mListAdapter?.setOperation(true)
            }
            Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE ->{
                isOperation = false
                mListAdapter?.setOperation(false)
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Unregisters both callbacks so no EventBus or MQTT callback keeps reaching this fragment
        // after it is destroyed.
        DialogUtil.dismissDialog()
        AppMqtt.instance().unregisterOnlineStatusCallback(this)
        EventBus.getDefault().unregister(this)
    }
    companion object{
        @JvmStatic
        fun newInstance(family: FamilyEntity,room: FamilyRoomEntity): Fragment{
            val list = FragmentRoomDeviceList()
            val bundle = Bundle()
            // These keys must match the ones read in initData, where a missing entry makes the
            // non-null cast fail.
            bundle.putParcelable("family",family)
            bundle.putParcelable("room",room)
            list.arguments = bundle
            return list
        }
    }
}
