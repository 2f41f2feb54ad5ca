/*
 * Confirms the unbinding of a QQ or WeChat account. The intent's type extra picks the title, icon
 * and text, and the screen closes with RESULT_OK when the view model's unbindResult emits.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.AccountAndSafeVM

/**
 * 解绑第三方账号(QQ或微信)
 * 解绑成功后返回上个界面
 */
public class ActivityUnbindThirdAccount : BaseActivity<AccountAndSafeVM>() {
    //类型，1:qq   2:微信
    var type = 1

    override fun getCenterLayoutId(): Int = R.layout.user_activity_unbind_wechat_or_qq

    override fun initData() {}

    override fun initUi() {

        //类型，1:qq   2:微信
        type = intent.getIntExtra("type", 1)
        when (type) {
            1 -> {
                getMTitleBar().setTitleText(getString(R.string.user_unbind_qq_titile))
                findViewById<ImageView>(R.id.iv_unbind_wechat).setImageResource(
                    R.drawable.personal_qq_icon
                )
                findViewById<TextView>(R.id.tv_unbind_wechat).text =
                    resources.getString(R.string.user_unbind_qq_text)
            }
            2 -> {
                getMTitleBar().setTitleText(getString(R.string.user_unbind_wechat_titlebar))
                findViewById<ImageView>(R.id.iv_unbind_wechat).setImageResource(
                    R.drawable.personal_wechat_icon
                )
                findViewById<TextView>(R.id.tv_unbind_wechat).text =
                    resources.getString(R.string.user_unbind_wechat_text)
            }
        }

        findViewById<TextView>(R.id.tv_confirm_unbind).setOnClickListener {
        }
    }

    override fun initLiveData() {
        vm.unbindResult.observe(this, object : Observer<Boolean> {
            override fun onChanged(result: Boolean?) {
                // Any emission from unbindResult sets RESULT_OK for the caller and closes this
                // screen.
                this@ActivityUnbindThirdAccount.setResult(RESULT_OK)
                finish()
            }
        })
    }
}
