/*
 * Second step of registration: once the code check succeeds, onSuccess submits the register
 * request with the same account, password and code, and routes its result to registerLiveData
 * through RegisterSuccessCallback.
 */
package debug

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.interfaces.TSmartApi

class RegisterCallback(val vm: MainActivityVM, val account: String, val password: String, val code: String, result: MutableLiveData<JsonObject>): HttpUICallback<JsonObject>(result) {
    override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
        TSmartApi.TSmartUser()?.register(account, password, code, RegisterSuccessCallback(this, vm.registerLiveData))
    }
}
