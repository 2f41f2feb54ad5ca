/*
 * Backs a screen listing repair points for one device, filtered by a province/city/area selection
 * remembered per user and device. init loads or creates that saved selection on an IO coroutine,
 * then posts true to initLiveData; loadListData reads the selection, so it should run only after
 * that post. getRegionInfo fetches child regions for the region picker and wraps them as
 * ISelectAble items. Each successful repair-point fetch writes the region codes it used back to
 * the database, so the next init restores them.
 */
package com.velrivik.devicelist.vm.more

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.base.HttpUICallback
import com.velrivik.base.view.addressselector.DataProvider
import com.velrivik.base.view.addressselector.ISelectAble
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.db.DaoManager
import com.velrivik.tsmart.cloud.entity.MaintainEntity
import com.velrivik.tsmart.cloud.entity.RegionInfo
import com.velrivik.tsmart.cloud.entity.SelectRegionEntity
import com.velrivik.tsmart.cloud.entity.SelectRegionEntityDao
import com.velrivik.tsmart.interfaces.TSmartApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MaintainVM : BaseListViewModel<MaintainEntity>() {
    /**
     * Assigned synchronously at the start of init, before the coroutine launches; getRepairPoint
     * reads it, so init must come first.
     */
    private lateinit var mDeviceId: String
    /**
     * Assigned inside the IO coroutine in init, so reading it before initLiveData receives true
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mSelectRegionEntity: SelectRegionEntity
    val initLiveData = MutableLiveData<Boolean>()
    val getRegionInfoLiveData = MutableLiveData<List<ISelectAble>>()

    /**
     * 初始化
     */
    fun init(deviceId: String) {
        mDeviceId = deviceId
        GlobalScope.launch(Dispatchers.IO) {
            val userId = TSmartApi.TSmartUser().loginUser()?.userId
            // A null userId from a missing login user is passed into the eq condition unchanged.
            val list = DaoManager.getInstance().daoSession.selectRegionEntityDao.queryBuilder()
                .where(
                    SelectRegionEntityDao.Properties.UserId.eq(userId),
                    SelectRegionEntityDao.Properties.DeviceId.eq(deviceId)
                )
                .list()
            // With no saved row for this user and device, all three region codes start at 0; if
            // several rows match, only the first is used.
            if (list.isNullOrEmpty()) {
                mSelectRegionEntity = SelectRegionEntity()
                mSelectRegionEntity.userId = userId
                mSelectRegionEntity.deviceId = deviceId
                mSelectRegionEntity.province = 0
                mSelectRegionEntity.city = 0
                mSelectRegionEntity.area = 0
            } else {
                mSelectRegionEntity = list[0]
            }
            initLiveData.postValue(true)
        }
    }


    /**
     * The saved codes become decimal strings, so province 0 is sent as "0".
     */
    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        getRepairPoint(
            "${mSelectRegionEntity.province}",
            "${mSelectRegionEntity.city}",
            "${mSelectRegionEntity.area}",
            pageIndex
        )
    }

    /**
     * Loads the child regions of [parentId] and sends them to [receiver]
     */
    fun getRegionInfo(parentId: Int, receiver: DataProvider.DataReceiver) {
        TSmartApi.TSmartUser()?.getRegion(parentId, object : HttpUICallback<ArrayList<RegionInfo>>() {
            override fun onSuccess(task: IHttpBaseTask, data: ArrayList<RegionInfo>) {
                super.onSuccess(task, data)
                // A non-empty result is both posted to getRegionInfoLiveData and sent to receiver;
                // an empty result sends an empty list to receiver and posts nothing.
                if (data.size > 0) {
                    val datas = getDatas(data)
                    getRegionInfoLiveData.postValue(datas)
                    receiver.send(datas)
                } else {
                    receiver.send(ArrayList<ISelectAble>())
                }
            }

            // On failure the LiveData receives null, but receiver is not called.
            override fun onFailure(task: IHttpBaseTask?, errCode: Int, message: String) {
                super.onFailure(task, errCode, message)
                getRegionInfoLiveData.postValue(null)
            }
        })
    }

    /**
     * get  maintain point by select region
     */
    fun getRepairPoint(province: String, city: String?, area: String?, page: Int = 0) {
        TSmartApi.TSmartUser()?.getRepairPointList(
            mDeviceId, province, city, area, page,
            pageSize, object :
                HttpPageUICallback<MaintainEntity>(listData) {
                override fun onSuccess(
                    task: IHttpBaseTask?,
                    totalData: Int,
                    data: MutableList<MaintainEntity>
                ) {
                    super.onSuccess(task, totalData, data)
                    // The codes are saved only after a successful page load, with a null city or
                    // area stored as -1; for example ("12", null, null) stores 12, -1, -1. A
                    // province string that is not an integer makes toInt throw here.
                    mSelectRegionEntity.province = province.toInt()
                    mSelectRegionEntity.city = city?.toInt() ?: -1
                    mSelectRegionEntity.area = area?.toInt() ?: -1
                    DaoManager.getInstance().daoSession.selectRegionEntityDao
                        .insertOrReplace(mSelectRegionEntity)
                }
            })
    }


    /**
     * getArg on each wrapper returns the wrapper itself, not the RegionInfo; name and id are read
     * from the list on each call.
     */
    private fun getDatas(list: ArrayList<RegionInfo>?): ArrayList<ISelectAble> {
        if (list != null && list.size > 0) {
            val arrayList = ArrayList<ISelectAble>(list.size)
            for (i in 0 until list.size) {
                arrayList.add(object : ISelectAble {
                    override fun getName(): String {
                        return list[i].name
                    }

                    override fun getArg(): Any {
                        return this
                    }

                    override fun getId(): Int {
                        return list[i].id
                    }
                })
            }
            return arrayList
        }
        return ArrayList()
    }
}
