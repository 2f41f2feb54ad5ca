/*
 * Shows a swipeable guide of three layouts and moves the user on from its button. initUi builds
 * the pages through ViewCycleInitialize, wires every page that has the experience button to this
 * activity's onClick, and keeps all pages loaded. onClick then sends a signed-in user home and
 * anyone else to login.
 */
package com.velrivik.tsmart.app.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.carousel.ViewCycleInitialize
import com.velrivik.base.view.carousel.ViewCycleViewPager
import com.velrivik.tsmart.app.R
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin

class GuideActivity : BaseActivity<BaseViewModel>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_guide
    }

    private var mCycleViewPager: ViewCycleViewPager? = null
    private val viewRes = intArrayOf(R.layout.activity_layout_guide_1,R.layout.activity_layout_guide_2,R.layout.activity_layout_guide_3)


    override fun initData() {

    }

    override fun initUi() {
        hintViewTop()
        fullScreenMode()
        mCycleViewPager = supportFragmentManager.findFragmentById(R.id.fgt_carousel) as ViewCycleViewPager?
        val vc = ViewCycleInitialize(this, viewRes, mCycleViewPager, true)
        vc.initialize(false)
        val views: List<View> = vc.allViewsToShow
        // Walks the pages from last to first; pages without the button are skipped by continue.
        var i = views.size
        while (--i >= 0) {
            val btn: View = views[i].findViewById(R.id.btn_immediate_experience) ?: continue
            btn.setOnClickListener(this)
        }
        mCycleViewPager?.releaseHeight()
        val viewPager = findViewById<ViewPager>(R.id.vp_carousel)
        // The limit equals the page count, 3, so the ViewPager keeps every guide page alive
        // instead of destroying off-screen ones.
        viewPager.offscreenPageLimit = viewRes.size
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if(v.id == R.id.btn_immediate_experience) {
            val user = TSmartApi.TSmartUser()
            // A non-empty refresh token counts as logged in; a null user gives null, which
            // TextUtils.isEmpty treats as empty.
            val isLogin = !TextUtils.isEmpty(user?.refreshToken)
            if (isLogin) {
                RouterRuler.getInstance().startHomeActivity(this)
            } else {
                startActivity(Intent(this@GuideActivity, ActivityLogin::class.java))
                finish()
            }
        }
    }

    override fun initLiveData() {

    }
}
