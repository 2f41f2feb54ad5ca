/*
 * Loads setup-network info for a product, retrying on failure, and loads a help URL; both results
 * reach observers through LiveData. getBindFailInfo stores its request in the runnable field so
 * the failure callback can post that same request to the handler again. The count field is the
 * retry counter it shares with the callbacks. It is reset when a load starts, on success and after
 * giving up, so a failed run always makes four calls in total. release removes any retry still
 * waiting on the handler.
 */
package com.velrivik.setupnet.vm

import android.os.Handler
import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.SetupNetEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.setupnet.R

class NetBindFailVM : BaseViewModel() {

    var getHelpLiveData = MutableLiveData<String>()
    private var count = 0
    var bindFailInfo = MutableLiveData<SetupNetEntity>()
    private lateinit var runnable: Runnable
    /**
     * The no-argument Handler binds to the looper of the thread that builds this view model, and
     * the retries run on that thread.
     */
    private val handler = Handler()

    fun getBindFailInfo(productId: String) {
        showLoading(true)
        count = 0
        runnable = Runnable {
            TSmartApi.TSmartUser()
                ?.setupNetInfo(productId, 3, object : HttpUICallback<SetupNetEntity>() {
                    override fun onSuccess(task: IHttpBaseTask, entity: SetupNetEntity) {
                        super.onSuccess(task, entity)
                        // Clearing the counter here means a later failure in the same run gets its
                        // full set of retries again.
                        count = 0
                        bindFailInfo.postValue(entity)
                    }

                    override fun onFailure(task: IHttpBaseTask?, code: Int, error: String) {
                        // Retry up to 3 times, one second apart, before reporting failure
                        if (count < 3) {
                            count++
                            handler.postDelayed(runnable, 1000)
                        } else {
                            super.onFailure(task, code, error)
                            count = 0
                            // Posting null lets observers tell a final failure apart from a loaded
                            // entity.
                            bindFailInfo.postValue(null)
                        }
                    }
                })
        }
        handler.post(runnable)
    }

    fun getNetHelpUrl(productId: String) {
        if (productId.isNotEmpty()) {
            showLoading(true)
            TSmartApi.TSmartUser()?.setupNetHelp(productId, object : HttpUICallback<String>(
                getHelpLiveData
            ) {})
        } else {
            showToast(R.string.net_productid_empty)
            // An empty product id makes no request, and posting null still lets observers of the
            // help URL react.
            getHelpLiveData.postValue(null)
        }
    }

    fun release() {
        // Passing null removes every pending post, so a retry chain that is waiting stops here.
        handler.removeCallbacksAndMessages(null)
    }

}
