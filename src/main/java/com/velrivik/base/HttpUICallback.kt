/*
 * Sends a single HTTP result to an optional LiveData and closes the loading dialog on both
 * outcomes, the same way the paged list callback does.
 */
package com.velrivik.base

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.SingleToast
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.interfaces.HttpFormatCallback

open class HttpUICallback<T>(private val liveData: MutableLiveData<T>? = null) : HttpFormatCallback<T>() {
    override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, message: String) {
        // Posting null on failure replaces any earlier value, so observers see null rather than
        // stale data.
        liveData?.postValue(null)
        DialogUtil.dismissLoading()
        // A code such as 2004 toasts the message, while one such as 404 goes to CloudErrorDes.
        if (code.toString().startsWith("200")) {
            SingleToast.show(BaseApplication.baseApp, message)
        } else {
            CloudErrorDes.showErrorDes(code, message)
        }
    }

    override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: T) {
        liveData?.postValue(t)
        DialogUtil.dismissLoading()
    }
}
