/*
 * Opens the add-device flow: a button that leads to QR scanning once camera permission is granted.
 * If the camera permission is still denied, a bottom dialog explains why it is needed, and its
 * agree button starts the permission request. If the permission is already granted, the request
 * goes straight through permissionsManager. The result comes back in onPermissionsSuccess, which
 * opens the QR scanner with the product from the intent and finishes, or in onPermissionsFailure,
 * which shows a toast.
 */
package com.velrivik.setupnet.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.Manifest
import android.content.pm.PackageManager
import android.view.Gravity
import android.view.View
import android.widget.Button

import androidx.core.content.ContextCompat

import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.setupnet.R

@Route(path = RouterRuler.ROUTER_PATH_HONEYCOMB_ACTIVITY)
class HoneycombActivity :  BaseActivity<BaseViewModel>() {

    companion object {
        /**
         * The same code is used by both request paths and checked in both permission callbacks.
         */
        private const val PERMISSION_REQUEST_CODE_CAMERA = 100
    }

    /**
     * Built once in initData and reused by every tap that finds the camera permission denied.
     */
    private lateinit var cameraPermissionEntity: DialogCommonEntity
    /**
     * Passed unchanged to the QR scanner, and null when the intent has no "product" extra.
     */
    private var mTBProduct: TBProduct? = null

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_honeycomb
    }

    override fun initData() {
        mTBProduct = intent.getParcelableExtra("product")
        cameraPermissionEntity = DialogCommonEntity()
        cameraPermissionEntity.title = this.getString(R.string.user_camera_permission)
        cameraPermissionEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        cameraPermissionEntity.msg = this.getString(R.string.user_camera_permission_tip)
        cameraPermissionEntity.msgGravity = Gravity.CENTER
        cameraPermissionEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        cameraPermissionEntity.leftBtnText = this.getString(R.string.user_agree)
        cameraPermissionEntity.leftTextColorRes = R.color.color_text_garnet
        cameraPermissionEntity.leftClick = object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Inside the anonymous listener, "this" is the listener, so the activity is named
                // explicitly. The request is made before the dialog is dismissed.
                permissionsManager?.requestPermissions(PERMISSION_REQUEST_CODE_CAMERA, this@HoneycombActivity, Manifest.permission.CAMERA)
                DialogUtil.dismissDialog()
            }
        }
    }

    override fun initUi() {
        getMTitleBar().setTitleText(getString(R.string.device_list_add_device))
        getMTitleBar().setLeftText(getString(R.string.common_string_cancel))
        getMTitleBar().setLeftDrawable(0)
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.tv_scan_qr).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_scan_qr -> {
                // checkSelfPermission returns PERMISSION_DENIED until the user grants access, so
                // before that each tap shows the explanation dialog instead of the system prompt.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    DialogUtil.showCommonTipBottomDialog(this, cameraPermissionEntity)
                } else {
                    // Even when already granted, the call goes through permissionsManager, so
                    // success is handled in onPermissionsSuccess like a fresh grant.
                    permissionsManager?.requestPermissions(PERMISSION_REQUEST_CODE_CAMERA, this, Manifest.permission.CAMERA)
                }
            }
        }
    }

    override fun onPermissionsSuccess(requestCode: Int) {
        if (PERMISSION_REQUEST_CODE_CAMERA == requestCode) {
            RouterRuler.getInstance().startScanQRActivity(this, mTBProduct)
            // Finishing here means going back from the scanner does not return to this screen.
            finish()
        }
    }

    override fun onPermissionsFailure(requestCode: Int) {
        if (PERMISSION_REQUEST_CODE_CAMERA == requestCode) {
            playToast(getString(R.string.net_not_permission_camera))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a dialog that is still showing so it does not outlive the activity.
        DialogUtil.dismissDialog()
    }
}
