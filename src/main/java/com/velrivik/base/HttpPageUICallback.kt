/*
 * Sends a paged HTTP result to an optional LiveData list and closes the loading dialog on both
 * success and failure; a failure posts null in place of the list.
 */
package com.velrivik.base

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.SingleToast
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.interfaces.HttpPageDataCallback

open class HttpPageUICallback<T>(private val liveData: MutableLiveData<List<T>>? = null) : HttpPageDataCallback<T>() {
    override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, message: String) {
        liveData?.postValue(null)
        DialogUtil.dismissLoading()
        // Codes whose decimal text begins with 200, such as 2001, show the server message as a
        // toast; others, such as 500, go to CloudErrorDes.
        if (code.toString().startsWith("200")) {
            SingleToast.show(BaseApplication.baseApp, message)
        } else {
            CloudErrorDes.showErrorDes(code, message)
        }
    }

    override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, totalData: Int, data: MutableList<T>) {
        liveData?.postValue(data)
        DialogUtil.dismissLoading()
    }
}
