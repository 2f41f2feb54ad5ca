/*
 * Feeds the registration response into the supplied LiveData, with all handling inherited from
 * HttpUICallback.
 */
package debug

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback

class RegisterSuccessCallback(private val callback: RegisterCallback, registerLiveData: MutableLiveData<JsonObject>): HttpUICallback<JsonObject>(registerLiveData) {
}
