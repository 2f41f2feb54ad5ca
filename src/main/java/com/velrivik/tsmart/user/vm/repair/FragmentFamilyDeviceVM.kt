/*
 * Loads devices page by page into listData, limited to the family set by init, or to all devices
 * when there is no usable family id.
 */
package com.velrivik.tsmart.user.vm.repair

import android.text.TextUtils

import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi

class FragmentFamilyDeviceVM : BaseListViewModel<TBDevice>() {

    private var mFamilyEntity: FamilyEntity? = null

     fun init(family: FamilyEntity?) {
        mFamilyEntity = family
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        // A null family, a null id and an empty id all go to deviceAll, because TextUtils.isEmpty
        // treats null as empty.
        if(TextUtils.isEmpty(mFamilyEntity?.id)){
            TSmartApi.TSmartDevice().deviceAll( object : HttpPageUICallback<TBDevice>(listData) {})
        }else{
            TSmartApi.TSmartDevice()?.getFamilyDeviceList(mFamilyEntity?.id,null,null,
                object : HttpPageUICallback<TBDevice>(listData) {})
        }

    }
}
