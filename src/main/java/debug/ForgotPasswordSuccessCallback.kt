/*
 * Passes the password-reset response to the LiveData it is given, leaving all handling to
 * HttpUICallback.
 */
package debug

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback

class ForgotPasswordSuccessCallback(private val callback: ForgotPasswordCallback, result: MutableLiveData<JsonObject>): HttpUICallback<JsonObject>(result) {
}
