/*
 * Login screen that reads the account and password fields, asks LoginVM to check them, and reacts
 * to what the VM posts through LiveData. A login click calls vm.checkCanLogin, and the canLogin
 * observer then calls vm.login. The loginLiveData observer saves the account and routes home. The
 * protocol and privacy phrases in the hint text and in the register pop-up ask the VM for
 * documents, and the list observers open each matching entry in a web page. A successful return
 * from the forgot-password screen fills both fields and calls vm.login directly, without
 * checkCanLogin.
 */
package com.velrivik.tsmart.user.ui.loginregister

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Intent
import android.text.method.LinkMovementMethod
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.BasePopWindow
import com.velrivik.base.view.NoUnderLineSpan
import com.velrivik.base.view.PopForCommonRemind
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.LoginVM
import kotlinx.android.synthetic.main.user_activity_login.*

/**
 * 登录页
 */
@Route(path = RouterRuler.ROUTER_PATH_LOGIN_ACTIVITY)
class ActivityLogin : BaseActivity<LoginVM>() {
    companion object {
        /**
         * Request code that onActivityResult matches to pick up the credentials returned by the
         * forgot-password screen.
         */
        const val REQUEST_CODE_FORGET_PSW = 100
        const val QQ_REQUEST_LOGIN = 11101
    }

    // Assigned in initData, and must be assigned before the register branch of onClick or the pop
    // listener touches it, otherwise the lateinit access throws.
    private lateinit var mPopForCommonRemind: PopForCommonRemind
    // Built in initUi and handed to the pop-up on every register click; it stays null until initUi
    // runs.
    private var mOnPopClickListener: BasePopWindow.OperationPopListener? = null
    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_login
    }


    // Resolves lazily to this activity itself, so the pop-up gets the activity as its context.
    private val mContext by lazy { this }

    /**
     * 初始化数据
     */
    override fun initData() {
        mPopForCommonRemind = PopForCommonRemind(mContext)
        mPopForCommonRemind.setSureColor(ContextCompat.getColor(this, R.color.color_e4380d))
        // Stores false each time this screen's data is initialised, so SPHelper no longer reports
        // a first launch.
        SPHelper.setFirstLaunch(false)
    }

    /**
     * 初始化ui，这个里面的View都是上面布局中有存在的
     */
    override fun initUi() {
        // The base title bar is hidden because this layout shows its own top title.
        layoutTitle?.visibility = View.GONE
        tv_top_title.text = getString(R.string.user_login_top_title)
        tv_top_title_hint1.visibility = View.INVISIBLE
        // Prefills the field with the account that the loginLiveData observer stored after the
        // last successful login.
        input_layout_account.text = SPHelper.getAccount()
        tv_login_ver_code.setOnClickListener(this)
        tv_login_register.setOnClickListener(this)
        tv_login_forget_psw.setOnClickListener(this)
        tv_login_tips.setOnClickListener(this)
        btn_login.setOnClickListener(this)
        iv_login_qq.setOnClickListener(this)
        iv_login_wechat.setOnClickListener(this)

        // Clicking the protocol phrase only asks the VM for the document; the page is opened later
        // by the userProtocolLiveData observer.
        val mProtocolSpan = object : NoUnderLineSpan(
            getString(R.string.user_login_top_title_hint_protocol), false
        ) {
            override fun onClick(widget: View) {
                vm.getUserProtocol()
            }
        }
        val mPrivateSpan = object : NoUnderLineSpan(
            getString(R.string.user_login_top_title_hint_privacy), false
        ) {
            override fun onClick(widget: View) {
                vm.getPrivacyPolicy()
            }
        }
        // Matches and spans are given in the same order, protocol then privacy, so each phrase is
        // paired with its own click handler.
        val matches = arrayOf(
            getString(R.string.user_login_top_title_hint_protocol),
            getString(R.string.user_login_top_title_hint_privacy)
        )
        val spans = arrayOf(mProtocolSpan, mPrivateSpan)
        val spMsg = TextViewUtils.matcherSearchTitle(
            ContextCompat.getColor(this, R.color.color_e4380d),
            getString(R.string.user_login_top_title_hint),
            true, matches, spans
        )

        tv_login_tips.text = spMsg

        // Without LinkMovementMethod the clickable spans in a TextView do not receive taps.
        tv_login_tips.movementMethod = LinkMovementMethod.getInstance()

        // The pop-up's confirm button opens the first registration step and its cancel button only
        // closes it, so this screen starts registration only after the user agrees.
        mOnPopClickListener = object : BasePopWindow.OperationPopListener() {
            override fun onSure(vararg obJect: Any?) {
                super.onSure(*obJect)
                startActivity(
                    Intent(
                        this@ActivityLogin,
                        ActivityRegisterFirst::class.java
                    )
                )
                mPopForCommonRemind.dismissPopWindow()
            }

            override fun onCancel() {
                super.onCancel()
                mPopForCommonRemind.dismissPopWindow()
            }
        }
    }

    /**
     * 观察数据返回
     */
    override fun initLiveData() {
        // The VM decides validity. On true, the current text of both fields is sent to login. On
        // false or null, an error toast is shown.
        vm.canLogin.observe(this, object : Observer<Boolean> {
            override fun onChanged(canLogin: Boolean?) {
                if (canLogin != null && canLogin)
                    vm.login(
                        input_layout_account.text,
                        input_layout_password.text
                    )
                else
                    playToast(R.string.user_login_account_or_password_error)
            }
        })

        // A null user is ignored without any message. A non-null user saves the typed account for
        // the next prefill, routes to home, and shows a success toast.
        vm.loginLiveData.observe(this, object : Observer<TBUser?> {
            override fun onChanged(data: TBUser?) {
                if (data != null) {
                    SPHelper.setAccount(input_layout_account.text)
                    RouterRuler.getInstance().startHomeActivity(this@ActivityLogin)
                    playToast(getString(R.string.user_login_success))
                }
            }
        })

        // Shows whatever message the VM posts for a failed third-party login.
        vm.thirdLoginFailResult.observe(this, object : Observer<String> {
            override fun onChanged(thirdLoginFailResult: String?) {
                playToast(thirdLoginFailResult)
            }
        })
        // Every entry with type 1 opens a web page, so two such entries open two pages. The url
        // must be non-null, because !! throws otherwise.
        vm.userProtocolLiveData.observe(this, object : Observer<List<ProtocolDetailEntity>?> {
            override fun onChanged(protocolEntities: List<ProtocolDetailEntity>?) {
                if(protocolEntities != null)
                for (protocolDetail in protocolEntities) {
                    if (protocolDetail.type == 1)
                        toH5Page(
                            protocolDetail.url!!,
                            R.string.user_login_top_title_hint_protocol_h5_title
                        )
                }
            }
        })

        // The same pattern as the protocol observer, but it opens entries with type 2 under the
        // privacy title.
        vm.privacyPolicyLiveData.observe(this, object : Observer<List<ProtocolDetailEntity>?> {
            override fun onChanged(protocolEntities: List<ProtocolDetailEntity>?) {
                if(protocolEntities != null)
                for (protocolDetail in protocolEntities) {
                    if (protocolDetail.type == 2)
                        toH5Page(
                            protocolDetail.url!!,
                            R.string.user_login_top_title_hint_privacy_h5_title
                        )
                }
            }
        })
    }

    // The tips text and the QQ and WeChat icons have listeners but no branch here, so their clicks
    // reach only super.onClick.
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_login_ver_code -> {
                val intent = Intent(
                    this@ActivityLogin,
                    ActivityVerCodeLoginFist::class.java
                )
                // Hands the typed account to the verification-code login screen.
                intent.putExtra("account", input_layout_account.text)
                startActivity(intent)
            }
            R.id.tv_login_register -> {
                // Builds the pop-up content from the combined protocol-and-privacy text, with the
                // protocol and privacy phrases highlighted and clickable, each fetching its
                // document through the VM.
                val mProtocolSpan = object : NoUnderLineSpan(
                    getString(R.string.user_login_protocol_and_private_content), false
                ) {
                    override fun onClick(widget: View) {
                        vm.getUserProtocol()
                    }
                }
                val mPrivateSpan = object : NoUnderLineSpan(
                    getString(R.string.user_login_protocol_and_private_content), false
                ) {
                    override fun onClick(widget: View) {
                        vm.getPrivacyPolicy()
                    }
                }
                val matches = arrayOf(
                    getString(R.string.user_login_top_title_hint_protocol),
                    getString(R.string.user_login_top_title_hint_privacy)
                )
                val spans = arrayOf(mProtocolSpan, mPrivateSpan)
                val spMsg = TextViewUtils.matcherSearchTitle(
                    ContextCompat.getColor(this, R.color.color_e4380d),
                    getString(R.string.user_login_protocol_and_private_content),
                    true, matches, spans
                )
                // The button labels are reset before every show, so the pop-up always reads
                // agree/disagree here.
                mPopForCommonRemind.setSureText(getString(R.string.user_agree))
                mPopForCommonRemind.setCancelText(getString(R.string.user_disagree))
                mPopForCommonRemind.initPopShow(
                    mOnPopClickListener, arrayOf<CharSequence?>(
                        getString(R.string.user_login_protocol_and_private_title), spMsg
                    )
                )
            }
            R.id.tv_login_forget_psw -> {
                val intent = Intent(
                    this@ActivityLogin,
                    ActivityForgetPswFirst::class.java
                )
                intent.putExtra("account", input_layout_account.text)
                // Started for a result so that onActivityResult can log in with the reset
                // credentials.
                startActivityForResult(intent, REQUEST_CODE_FORGET_PSW)
            }
            // Passes the agreement checkbox state along with both fields; the VM answers through
            // canLogin.
            R.id.btn_login -> vm.checkCanLogin(
                input_layout_account.text,
                input_layout_password.text,
                cb_login_agree.isChecked
            )

        }
    }

    // Opens the common web page with the title resource resolved to text and the URL, both stored
    // under the Constant keys.
    private fun toH5Page(protocolUrl : String, titleResId : Int) {
        val toH5 = Intent(this, CommonWebPageActivity::class.java)
        toH5.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE,
            resources.getString(titleResId)
        )
        toH5.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, protocolUrl)
        startActivity(toH5)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the forgot-password request is handled; any other result is passed to super and
        // otherwise ignored.
        if (requestCode == REQUEST_CODE_FORGET_PSW) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Missing extras become empty strings. For example, an account "abc" with no
                // password fills "abc" and "" and logs in with them, skipping checkCanLogin and
                // the agreement checkbox.
                val account = data.getStringExtra("account") ?: ""
                val password = data.getStringExtra("password") ?: ""
                input_layout_account.text = account
                input_layout_password.text = password
                vm.login(account, password)
            }
        }
    }
}
