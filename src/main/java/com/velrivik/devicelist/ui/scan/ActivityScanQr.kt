/*
 * Reads a QR code from a photo the user picks. The picked uri becomes a file path, which
 * PhotoQrParser gets on a new thread, and handleQrCode takes decoded text and shows a tip when it
 * is null or empty. Text is Base64-decoded, parsed as a QRShareBean and routed: with a product
 * from the intent, a matching code goes to startHoneycombBindActivity; otherwise types 2 and 3
 * open ActivityScanSuccess, and anything else opens the scan-failure screen. The current family
 * arrives as a sticky EventBus event.
 */
package com.velrivik.devicelist.ui.scan

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.QRShareBean
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.lib.itv.Base64Util
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.devicelist.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.io.Serializable

/**
 * 扫一扫：分享二维码（2 登录电视、3 加入家庭）和蜂窝设备二维码（带 product 进入时）。
 * 二维码内容是 QRShareBean 的 json 再 Base64（见 QrAddMemberActivity）。
 * 从相册选图识别；相机取景要 CameraX，构建里没有它，取景框只是界面。
 */
@Route(path = RouterRuler.ROUTER_PATH_SCAN_QR_ACTIVITY)
class ActivityScanQr : BaseActivity<BaseViewModel>() {
    /**
     * Set only by the sticky FamilyEvent; reads of it are guarded by isInitialized.
     */
    lateinit var mFamilyEntity: FamilyEntity
    private var mProduct: TBProduct? = null
    /**
     * Tip dialog content, built once in initData and reused for every empty recognition.
     */
    private val mTipEntity = DialogCommonEntity()

    override fun getCenterLayoutId(): Int = R.layout.activity_scan_qr

    override fun initUi() {
        mTitleBar.setTitleText(R.string.device_list_scan_title)
        mTitleBar.setRight2Text(R.string.device_list_scan_album)
    }

    override fun initData() {
        mProduct = intent.getParcelableExtra("product")
        mTipEntity.title = getString(R.string.common_prompt)
        mTipEntity.msg = getString(R.string.device_list_scan_no_qr)
        mTipEntity.msgGravity = Gravity.CENTER
        mTipEntity.leftBtnText = getString(R.string.device_list_i_know)
        mTipEntity.leftTextColorRes = R.color.color_text_garnet
        mTipEntity.leftClick = NoQrTipDismissClick
        // Registering delivers any sticky FamilyEvent already posted, which sets mFamilyEntity.
        EventBus.getDefault().register(this)
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.tv_right2).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.tv_right2) {
            // Opens the gallery; the result comes back under REQUEST_PHOTO.
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PHOTO)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && uri != null) {
            // Stops silently when no file path can be found for the uri.
            val path = getPath(uri) ?: return
            Thread(PhotoQrParser(this, path)).start()
        }
    }

    private fun getPath(uri: Uri): String? {
        if ("file" == uri.scheme) return uri.path
        // use closes the cursor; only the DATA column is queried, so column 0 holds the path.
        contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }

    /**
     * 识别出的二维码内容，null或空表示图中没有二维码
     */
    fun handleQrCode(result: String?) {
        if (result.isNullOrEmpty()) {
            DialogUtil.showCommonTipDialog(this, mTipEntity)
        } else {
            handleResult(result)
        }
    }

    private fun handleResult(result: String) {
        // Any Base64 or JSON failure becomes null and ends in scanFail.
        val qr = try {
            Gson().fromJson(String(Base64Util.decode(result)), QRShareBean::class.java)
        } catch (e: Exception) {
            null
        }
        // Copied to a local so the null check can smart-cast it.
        val product = mProduct
        if (qr?.common == null || qr.payload == null) {
            scanFail()
        } else if (product != null) {
            // 蜂窝设备：须是所选产品的二维码并带mac
            if (product.id.equals(qr.payload.productId, true) && !qr.payload.mac.isNullOrEmpty()
                && ::mFamilyEntity.isInitialized) {
                // Reached only for a code whose product id matches ignoring case, that carries a
                // mac, and only once mFamilyEntity is set; the isInitialized check avoids the
                // exception a lateinit read throws before the sticky event arrives.
                RouterRuler.getInstance().startHoneycombBindActivity(this, mFamilyEntity, qr)
                finish()
            } else {
                scanFail()
            }
        } else if (qr.common.type == 2 || qr.common.type == 3) {
            // Without a product, only share codes of type 2 or 3 reach this line; the bean is
            // passed as a Serializable extra under "qr".
            startActivity(Intent(this, ActivityScanSuccess::class.java).putExtra("qr", qr as Serializable))
        } else {
            scanFail()
        }
    }

    private fun scanFail() {
        RouterRuler.getInstance().startScanFailActivity(this, "", 200140, getString(R.string.net_scan_result_title))
    }

    /**
     * Runs on the main thread and also receives the last posted event at registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onFamilyChange(event: FamilyEvent) {
        mFamilyEntity = event.familyEntity
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here matches the register call in initData.
        EventBus.getDefault().unregister(this)
        DialogUtil.dismissDialog()
    }

    companion object {
        private const val REQUEST_PHOTO = 101
    }
}
