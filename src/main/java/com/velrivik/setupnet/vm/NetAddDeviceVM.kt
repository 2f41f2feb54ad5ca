/*
 * Loads the product category list for the add-device screen and posts it to productListResult.
 */
package com.velrivik.setupnet.vm

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.TBProductCategory
import com.velrivik.tsmart.interfaces.TSmartApi

class NetAddDeviceVM : BaseViewModel() {

    var productListResult = MutableLiveData<List<TBProductCategory>>()

    fun getProductList() {
        // Nothing is requested when TSmartDevice() returns null.
        TSmartApi.TSmartDevice()?.getProductList(object : HttpUICallback<List<TBProductCategory>>(productListResult) {
            // Overrides the success path without calling super and posts the list directly;
            // failures are left to HttpUICallback.
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: List<TBProductCategory>) {
                productListResult.postValue(t)
            }
        })
    }
}
