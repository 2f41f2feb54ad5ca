/*
 * Chains the password reset onto a successful code check: onSuccess sends the forgotPassword
 * request, and ForgotPasswordSuccessCallback routes that request's result to the view model's
 * forgotPasswordLiveData.
 */
package debug

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.interfaces.TSmartApi

class ForgotPasswordCallback(private val vm: MainActivityVM, private val account: String, private val newPassword: String, private val code: String, result: MutableLiveData<JsonObject>): HttpUICallback<JsonObject>(result) {
    override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
        TSmartApi.TSmartUser()?.forgotPassword(account, newPassword, code, ForgotPasswordSuccessCallback(this, vm.forgotPasswordLiveData))
    }
}
