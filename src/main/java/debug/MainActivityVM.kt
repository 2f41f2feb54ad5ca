/*
 * Holds one LiveData per account action and starts each request through TSmartApi.TSmartUser(),
 * turning on the loading state first. Register and forgot-password run in two steps: a code check
 * whose callback issues the real request, so their final result goes to registerLiveData or
 * forgotPasswordLiveData rather than to the check's LiveData.
 */
package debug

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.interfaces.TSmartApi

class MainActivityVM: BaseViewModel() {
    var loginLiveData = MutableLiveData<TBUser>()
    var registerLiveData = MutableLiveData<JsonObject>()
    var sendVerificationCodeLiveData = MutableLiveData<JsonObject>()
    /**
     * Given to the code-check step of register and forgotPassword.
     */
    var checkVerificationCodeLiveData = MutableLiveData<JsonObject>()
    var forgotPasswordLiveData = MutableLiveData<JsonObject>()
    var modifyPasswordLiveData = MutableLiveData<JsonObject>()
    var logoutLiveData = MutableLiveData<JsonObject>()

    fun login(account: String, password: String) {
        showLoading(true)
        // The anonymous subclass overrides nothing, so handling of the TBUser result is left
        // entirely to HttpUICallback with loginLiveData.
        TSmartApi.TSmartUser()?.appLogin(account, password, object: HttpUICallback<TBUser>(loginLiveData) {})
    }

    // The code is verified first; RegisterCallback performs the registration on success.
    fun register(account: String, password: String, code: String) {
        showLoading(true)
        TSmartApi.TSmartUser()?.checkVerificationCode(account, code, VerificationCodeType.createRegisterType(), RegisterCallback(this, account, password, code, checkVerificationCodeLiveData))
    }

    // The code is verified first; ForgotPasswordCallback resets the password on success.
    fun forgotPassword(account: String, newPassword: String, code: String) {
        showLoading(true)
        TSmartApi.TSmartUser()?.checkVerificationCode(account, code, VerificationCodeType.createForgetPasswordType(), ForgotPasswordCallback(this, account, newPassword, code, checkVerificationCodeLiveData))
    }

    fun modifyPassword(userName: String, newPassword: String, code: String) {
        showLoading(true)
        // No separate code check comes first here; note that modifyPwdByCode takes the code before
        // the new password.
        TSmartApi.TSmartUser()?.modifyPwdByCode(userName, code, newPassword, object: HttpUICallback<JsonObject>(modifyPasswordLiveData){})
    }

    fun sendVerificationCode(account: String, type: VerificationCodeType) {
        showLoading(true)
        // The type must match the one checked later, for example the register type for register.
        TSmartApi.TSmartUser()?.sendVerificationCode(account, type, object: HttpUICallback<JsonObject>(sendVerificationCodeLiveData){})
    }

    fun logout() {
        showLoading(true)
        TSmartApi.TSmartUser()?.userLogout(object: HttpUICallback<JsonObject>(logoutLiveData){})
    }

}
