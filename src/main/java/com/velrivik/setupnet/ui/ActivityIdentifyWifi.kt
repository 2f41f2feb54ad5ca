/*
 * Shows a static guide for identifying a Wi-Fi network, with a title and an image attached to each
 * of five step text views. Everything happens in initUi.
 */
package com.velrivik.setupnet.ui

import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.tsmart.setupnet.R

class ActivityIdentifyWifi : BaseActivity<BaseViewModel>() {

    override fun getCenterLayoutId() = R.layout.net_activity_identify_wifi

    /**
     * No data or observers are needed because the page is built only from layout and resources.
     */
    override fun initData() {}

    override fun initLiveData() {}

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.net_page_sub_title3))
        // Each call pairs one step's text view with its numbered guide image.
        TextViewUtils.setTextViewDrawable(
            this,
            findViewById(R.id.tv_1_1),
            0,
            0,
            0,
            R.drawable.add_2_4g_wifi_images1
        )

        TextViewUtils.setTextViewDrawable(
            this,
            findViewById(R.id.tv_1_2),
            0,
            0,
            0,
            R.drawable.add_2_4g_wifi_images2
        )

        TextViewUtils.setTextViewDrawable(
            this,
            findViewById(R.id.tv_2_1),
            0,
            0,
            0,
            R.drawable.add_2_4g_wifi_images3
        )

        TextViewUtils.setTextViewDrawable(
            this,
            findViewById(R.id.tv_2_2),
            0,
            0,
            0,
            R.drawable.add_2_4g_wifi_images4
        )

        TextViewUtils.setTextViewDrawable(
            this,
            findViewById(R.id.tv_2_3),
            0,
            0,
            0,
            R.drawable.add_2_4g_wifi_images5
        )
    }
}
