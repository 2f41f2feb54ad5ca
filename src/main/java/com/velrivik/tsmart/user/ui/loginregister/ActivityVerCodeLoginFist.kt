/*
 * Runs the first step of verification-code login. It shows the account passed in, makes the user
 * tick the agreement box, and sends an SMS code only after a chain of view-model checks succeeds.
 * A tap on the get-code button calls checkVerCodeBtnClickable, and a true isBtnClickable fetches a
 * slider puzzle. A passed slide triggers quickLoginCheck after one second. Result 0 sends the SMS
 * at once, while 200110 first asks for consent in a pop-up. hasSentSmsCode then either opens the
 * second page or fetches a fresh puzzle. initData must run before initLiveData, because the
 * listeners there use mSwipeCaptchaDialog.
 */
package com.velrivik.tsmart.user.ui.loginregister

import android.content.Intent
import android.graphics.BitmapFactory
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.BasePopWindow
import com.velrivik.base.view.InputLayoutView
import com.velrivik.base.view.NoUnderLineSpan
import com.velrivik.base.view.PopForCommonRemind
import com.velrivik.base.view.SwipeCaptchaDialog
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.VercodeLoginVM
import com.velrivik.tsmart.utils.Base64Util

/**
 * @desc 验证码登录 第一页
 */

class ActivityVerCodeLoginFist : BaseActivity<VercodeLoginVM>() {

    private lateinit var mPopForCommonRemind: PopForCommonRemind

    private lateinit var mSwipeCaptchaDialog: SwipeCaptchaDialog

    lateinit var account: String

    override fun getCenterLayoutId(): Int = R.layout.user_activity_ver_code_login_first

    override fun initUi() {
        val tvTopTitle = findViewById<TextView>(R.id.tv_top_title)
        tvTopTitle.text = getString(R.string.user_login_vercode_login_title)
        val tvTopTitleHint1 = findViewById<TextView>(R.id.tv_top_title_hint1)
        // The secondary hint under the title is cleared, so only the main title shows on this
        // page.
        tvTopTitleHint1.text = ""

        mPopForCommonRemind = PopForCommonRemind(this).apply {
            setSureColor(ContextCompat.getColor(this@ActivityVerCodeLoginFist, R.color.color_text_garnet))
        }

        // Tapping either link only asks the view model for the document list; the page opens
        // later, from the userProtocolLiveData or privacyPolicyLiveData observers.
        val mLinkProtocols = object : NoUnderLineSpan(getString(R.string.user_login_top_title_hint_protocol), false) {
            override fun onClick(widget: View) {
                vm.getUserProtocol()
            }
        }
        val mLinkPrivacy = object : NoUnderLineSpan(getString(R.string.user_login_top_title_hint_privacy), false) {
            override fun onClick(widget: View) {
                vm.getPrivacyPolicy()
            }
        }

        // keys and values are paired by position, so the protocol text maps to mLinkProtocols and
        // the privacy text to mLinkPrivacy.
        val keys = arrayOf(getString(R.string.user_login_top_title_hint_protocol), getString(R.string.user_login_top_title_hint_privacy))
        val values = arrayOf<NoUnderLineSpan>(mLinkProtocols, mLinkPrivacy)
        val temp = TextViewUtils.matcherSearchTitle(ContextCompat.getColor(this, R.color.color_e4380d), getString(R.string.user_login_top_title_hint), true, keys, values)
        val view = findViewById<TextView>(R.id.tv_login_tips)
        view.text = temp
        // LinkMovementMethod is what routes taps on the text to the spans' onClick; without it the
        // links render but do nothing.
        view.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun initData() {
        // With no "account" extra the field starts empty rather than failing on a null.
        account = intent.getStringExtra("account") ?: ""
        val inputLayoutView = findViewById<InputLayoutView>(R.id.input_layout_account)
        inputLayoutView.setText(account)
        // The dialog is created here, and the listener that initLiveData attaches depends on it.
        mSwipeCaptchaDialog = SwipeCaptchaDialog(this)
    }

    override fun initLiveData() {
        // Clicks go to this activity's onClick override, which checks the agreement box before
        // anything else.
        findViewById<Button>(R.id.btn_get_code).setOnClickListener(this)
        mSwipeCaptchaDialog.setOnSwipeCaptchaListener(object : SwipeCaptchaDialog.OnSwipeCaptchaListener {
            override fun onSwipe(x: Int) {
                vm.slideCodeCheck(x)
            }

            override fun onCancel() {
                vm.cancelSlideCheck()
            }
        })
        // Both puzzle images arrive as Base64 text; each is decoded to bytes and then to a Bitmap
        // before the dialog shows them with the piece's vertical offset milliY.
        vm.slideVerificationCodeLiveData.observe(this, { it ->
            if (it != null) {
                val srcImageStr = Base64Util.decode(it.srcImage)
                val srcImageData = BitmapFactory.decodeByteArray(srcImageStr, 0, srcImageStr.size)
                val markImgStr = Base64Util.decode(it.markImage)
                val markImgData = BitmapFactory.decodeByteArray(markImgStr, 0, markImgStr.size)
                mSwipeCaptchaDialog.show(srcImageData, markImgData, it.milliY)
            }
        })
        vm.slideCheckLiveData.observe(this, {
            // A non-null check result is passed as success (true), and a null one as failure
            // (false).
            mSwipeCaptchaDialog.verification(it != null)
            if (it != null) {
                // The one-second delay leaves the dialog's success state visible before it closes.
                // The quick-login check then reads the field's current text, not the account
                // extra.
                mHandler.postDelayed({
                    mSwipeCaptchaDialog.dismiss()
                    vm.quickLoginCheck(findViewById<InputLayoutView>(R.id.input_layout_account).text)
                }, 1000)
            }
        })
        // This listener is assigned here and used only by the 200110 branch below; its sure button
        // sends the same quick-login SMS as result 0.
        mOnPopClickListener = object : BasePopWindow.OperationPopListener() {
            override fun onSure(vararg content: Any?) {
                super.onSure(*content)
                vm.getSmsCode(findViewById<InputLayoutView>(R.id.input_layout_account).text, VerificationCodeType.createQuickLoginType())
                mPopForCommonRemind.dismissPopWindow()
            }

            override fun onCancel() {
                super.onCancel()
                mPopForCommonRemind.dismissPopWindow()
            }
        }
        // Only results 0 and 200110 have handling; any other value leaves the screen unchanged.
        vm.quickLoginCheckLiveData.observe(this, {
            if (it != null) {
                when (it) {
                    0 -> vm.getSmsCode(findViewById<InputLayoutView>(R.id.input_layout_account).text, VerificationCodeType.createQuickLoginType())
                    200110 -> {
                        val mLinkProtocols = object : NoUnderLineSpan(getString(R.string.user_login_protocol_and_private_content2), false) {
                            override fun onClick(widget: View) {
                                vm.getUserProtocol()
                            }
                        }
                        val mLinkPrivacy = object : NoUnderLineSpan(getString(R.string.user_login_protocol_and_private_content2), false) {
                            override fun onClick(widget: View) {
                                vm.getPrivacyPolicy()
                            }
                        }

                        val keys = arrayOf(getString(R.string.user_login_top_title_hint_protocol), getString(R.string.user_login_top_title_hint_privacy))
                        val values = arrayOf<NoUnderLineSpan>(mLinkProtocols, mLinkPrivacy)
                        // The consent text is built with the same position pairing as in initUi,
                        // but coloured garnet to match the pop-up's sure button.
                        val temp = TextViewUtils.matcherSearchTitle(ContextCompat.getColor(this, R.color.color_text_garnet), getString(R.string.user_login_protocol_and_private_content2), true, keys, values)
                        mPopForCommonRemind.setSureText(getString(R.string.common_continue))
                        mPopForCommonRemind.setCancelText(getString(R.string.common_string_cancel))
                        mPopForCommonRemind.initPopShow(mOnPopClickListener,
                                getString(R.string.user_login_protocol_and_private_title2), temp)
                    }
                }
            }
        })
        // Only an exact true starts the puzzle; false or null from the check stops the flow.
        vm.isBtnClickable.observe(this, {
            if (it == true) {
                vm.slideGetImg()
            }
        })

        // A true result opens the second page with the account taken from the field. False fetches
        // a new puzzle so the user can retry from the slider.
        vm.hasSentSmsCode.observe(this, {
            run {
                if (it == true) {
                    playToast(getString(R.string.user_ver_code_has_send))
                    val intent = Intent(this, ActivityVerCodeLoginSecond::class.java)
                    intent.putExtra("account", findViewById<InputLayoutView>(R.id.input_layout_account).text)
                    startActivity(intent)
                } else {
                    vm.slideGetImg()
                }
            }
        })
        //协议
        vm.userProtocolLiveData.observe(this, {
            if (it != null) {
                for (entity in it) {
                    // Only entries of type 1 are treated as the user protocol, and each such entry
                    // opens its own web page.
                    if (entity.type == 1) {
                        toH5Page(entity.url, R.string.user_login_top_title_hint_protocol_h5_title)
                    }
                }
            }

        })
        //隐私政策
        vm.privacyPolicyLiveData.observe(this, {
            if (it != null) {
                for (entity in it) {
                    // Type 2 marks privacy-policy entries in the returned list.
                    if (entity.type == 2) {
                        toH5Page(entity.url, R.string.user_login_top_title_hint_privacy_h5_title)
                    }
                }
            }

        })
    }

    /**
     * Opens the shared web page screen, passing the resolved title text and the URL under the
     * Constant keys.
     */
    private fun toH5Page(url: String, title: Int) {
        val intent = Intent(this, CommonWebPageActivity::class.java)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, resources.getString(title))
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        startActivity(intent)
    }

    private lateinit var mOnPopClickListener: BasePopWindow.OperationPopListener
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            //获取验证码
            R.id.btn_get_code -> {
                val cb_login_agree = findViewById<CheckBox>(R.id.cb_login_agree)
                // With the box unticked the user gets a reminder toast, and no view-model call is
                // made.
                if (!cb_login_agree.isChecked) {
                    playToast(R.string.user_login_pop_hint)
                    return
                }
                vm.checkVerCodeBtnClickable(findViewById<InputLayoutView>(R.id.input_layout_account).text)

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isInitialized check covers the case where the activity is destroyed before initData
        // created the dialog. A dialog still showing is closed along with its activity.
        if (this::mSwipeCaptchaDialog.isInitialized) {
            if (mSwipeCaptchaDialog.isShowing) {
                mSwipeCaptchaDialog.dismiss()
            }
        }
    }
}
