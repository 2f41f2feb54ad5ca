/*
 * Shows a QR code that invites someone into a family. The activity reads the current member and
 * the family from its intent, passes the family to the view model and asks it for an invite id.
 * Each id published through familyQrCodeGetLiveData is wrapped with the company id, an inviter
 * name and the family name. The result is serialized to JSON, encoded and drawn as a bitmap off
 * the main thread. onQrCode reads both lateinit fields, which only initData sets.
 */
package com.velrivik.tsmart.user.ui.family

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.QRShareBean
import com.velrivik.base.bean.QRShareCommon
import com.velrivik.base.bean.QRSharePayload
import com.velrivik.base.utils.QrCodeUtils
import com.velrivik.lib.itv.Base64Util
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyMemberEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.interfaces.TSmartEnvironment
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.family.QrAddMemberActivityVM
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QrAddMemberActivity : BaseActivity<QrAddMemberActivityVM>() {

    /**
     * Set only in initData; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var mSelfEntity: FamilyMemberEntity
    private lateinit var mFamilyEntity: FamilyEntity

    override fun getCenterLayoutId() = R.layout.user_activity_qr_add_member

    override fun initData() {
        val self = intent.getParcelableExtra<FamilyMemberEntity>("self")
        val family = intent.getParcelableExtra<FamilyEntity>("family")
        // Without both extras there is nothing to invite into, so the screen closes before the
        // lateinit fields or the view model are touched.
        if (self == null || family == null) {
            finish()
            return
        }
        mSelfEntity = self
        mFamilyEntity = family
        // The view model receives the family before the first invite id is fetched.
        vm.init(family)
        vm.familyQrCodeGet()
    }

    override fun initUi() {
        val title: String = getString(R.string.user_qr_add_member)
        mTitleBar.setTitleText(title)
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.tv_refresh).setOnClickListener(this)
        // Null values are skipped, so the current image stays until a non-null id arrives.
        vm.familyQrCodeGetLiveData.observe(
            this
        ) { s: String? -> s?.let { this.onQrCode(it) } }
    }

    private fun onQrCode(inviteId: String) {
        val bean = QRShareBean()
        val common = QRShareCommon()
        common.companyId = TSmartEnvironment.getCompanyId()
        common.type = 3
        bean.common = common
        val payload = QRSharePayload()
        payload.inviteId = inviteId
        // The name falls back in order: family nickname, then login user name, phone, email; if
        // all are empty it stays an empty string. A member with no family nickname and user name
        // "Ann" is shown as "Ann".
        var nickName: String? = ""
        if (!TextUtils.isEmpty(mSelfEntity.nickNameInFamily)) {
            nickName = mSelfEntity.nickNameInFamily
        } else if (!TextUtils.isEmpty(TSmartApi.TSmartUser()?.loginUser()?.userName)) {
            nickName = TSmartApi.TSmartUser()?.loginUser()?.userName
        } else if (!TextUtils.isEmpty(TSmartApi.TSmartUser()?.loginUser()?.phone)) {
            nickName = TSmartApi.TSmartUser()?.loginUser()?.phone
        } else if (!TextUtils.isEmpty(TSmartApi.TSmartUser()?.loginUser()?.email)) {
            nickName = TSmartApi.TSmartUser()?.loginUser()?.email
        }
        payload.inviteName = nickName
        payload.familyName = mFamilyEntity.familyName
        bean.payload = payload
        // JSON building, encoding and bitmap creation run on the IO dispatcher; only the view
        // update returns to the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            val json = Gson().toJson(bean)
            val encodeToString: String = Base64Util.encodeToString(json.toByteArray())
            //生成二维码
            val qrCode: Bitmap? = QrCodeUtils.createQRCode(
                encodeToString,//内容
                450,//宽
                ContextCompat.getColor(
                    this@QrAddMemberActivity,
                    R.color.color_text_normal
                ),
                0
            )
            // Views may only be touched on the main thread, so it switches back before setting the
            // image or showing the failure toast.
            withContext(Dispatchers.Main) {
                if (qrCode != null) {
                    findViewById<ImageView>(R.id.image_qr).setImageBitmap(qrCode)
                } else {
                    playToast(getString(R.string.device_text_for_create_share_failure))
                }
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Refresh only requests a new id; the observer redraws the code when it arrives.
        if (v.id == R.id.tv_refresh) {
            vm.familyQrCodeGet()
        }
    }
}
