/*
 * Debug screen for the user-account API: five buttons send their clicks to MainActivityVM, and one
 * observer per result LiveData shows a success toast when a non-null value arrives. Register,
 * forgot-password and modify-password share the account, password and code fields, so the code
 * field decides whether a click asks for a code or submits the action. onClick only runs for
 * buttons that initUi has wired to the activity, and the observers are bound to the activity's
 * lifecycle.
 */
package debug

import android.text.TextUtils
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import com.google.gson.JsonObject
import com.velrivik.base.BaseActivity
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R

class MainActivity: BaseActivity<MainActivityVM>() {
    override fun initData() {}

    override fun getCenterLayoutId(): Int = R.layout.user_activity_main

    override fun initUi() {
        // The activity itself is the listener, so every button lands in onClick and is told apart
        // by view id.
        findViewById<Button>(R.id.btn_login).setOnClickListener(this)
        findViewById<Button>(R.id.btn_register).setOnClickListener(this)
        findViewById<Button>(R.id.btn_forgot_password).setOnClickListener(this)
        findViewById<Button>(R.id.btn_modify_password).setOnClickListener(this)
        findViewById<Button>(R.id.btn_logout).setOnClickListener(this)
    }

    override fun initLiveData() {
        // Only non-null values toast; because the activity is passed as lifecycle owner, LiveData
        // drops these observers when the activity is destroyed.
        vm.loginLiveData.observe(this, object: Observer<TBUser>{
            override fun onChanged(t: TBUser?) {
                t?.let {
                    playToast("登录成功")
                }
            }
        })
        // Fires for the register request, not the code check, because RegisterCallback wires
        // registerLiveData to the second step.
        vm.registerLiveData.observe(this, object: Observer<JsonObject>{
            override fun onChanged(t: JsonObject?) {
                t?.let {
                    playToast("注册成功")
                }
            }
        })
        vm.sendVerificationCodeLiveData.observe(this, object: Observer<JsonObject>{
            override fun onChanged(t: JsonObject?) {
                t?.let {
                    playToast("发送验证码成功")
                }
            }
        })
        // Likewise fires only for the reset request, which ForgotPasswordCallback issues after the
        // code check.
        vm.forgotPasswordLiveData.observe(this, object: Observer<JsonObject>{
            override fun onChanged(t: JsonObject?) {
                t?.let {
                    playToast("重置密码成功")
                }
            }
        })
        vm.modifyPasswordLiveData.observe(this, object: Observer<JsonObject>{
            override fun onChanged(t: JsonObject?) {
                t?.let {
                    playToast("修改密码成功")
                }
            }
        })
        vm.logoutLiveData.observe(this, object: Observer<JsonObject>{
            override fun onChanged(t: JsonObject?) {
                t?.let {
                    playToast("退出成功")
                }
            }
        })
    }

    // With an empty code field a verification code is requested first; otherwise the action is submitted.
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_login -> {
                // Raw field text is passed on unchecked, so empty account or password strings go
                // straight to the request.
                vm.login(findViewById<AppCompatEditText>(R.id.et_account).editableText.toString(), findViewById<AppCompatEditText>(R.id.et_password).editableText.toString())
            }
            R.id.btn_register -> {
                // For example, with an account entered and the code field empty, the click sends a
                // register-type code; once the received code is typed in, the next click checks it
                // and then registers.
                findViewById<AppCompatEditText>(R.id.et_code).editableText.toString().also {
                    if (TextUtils.isEmpty(it)) vm.sendVerificationCode(findViewById<AppCompatEditText>(R.id.et_account).editableText.toString(), VerificationCodeType.createRegisterType())
                    else vm.register(findViewById<AppCompatEditText>(R.id.et_account).editableText.toString(), findViewById<AppCompatEditText>(R.id.et_password).editableText.toString(), it)
                }
            }
            R.id.btn_forgot_password -> {
                findViewById<AppCompatEditText>(R.id.et_code).editableText.toString().also {
                    // The code is requested with the forget-password type, the same type
                    // forgotPassword later checks it against.
                    if (TextUtils.isEmpty(it)) vm.sendVerificationCode(findViewById<AppCompatEditText>(R.id.et_account).editableText.toString(), VerificationCodeType.createForgetPasswordType())
                    else vm.forgotPassword(findViewById<AppCompatEditText>(R.id.et_account).editableText.toString(), findViewById<AppCompatEditText>(R.id.et_password).editableText.toString(), it)
                }
            }
            R.id.btn_modify_password -> {
                findViewById<AppCompatEditText>(R.id.et_code).editableText.toString().also {
                    // The modify-password type is requested here, but modifyPassword sends the
                    // code without a separate check step.
                    if (TextUtils.isEmpty(it)) vm.sendVerificationCode(findViewById<AppCompatEditText>(R.id.et_account).editableText.toString(), VerificationCodeType.createModifyPasswordType())
                    else vm.modifyPassword(findViewById<AppCompatEditText>(R.id.et_account).editableText.toString(), findViewById<AppCompatEditText>(R.id.et_password).editableText.toString(), it)
                }
            }
            R.id.btn_logout -> {
                // Logout reads no fields.
                vm.logout()
            }
        }
    }
}
