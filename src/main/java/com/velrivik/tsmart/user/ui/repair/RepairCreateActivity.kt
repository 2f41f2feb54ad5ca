package com.velrivik.tsmart.user.ui.repair

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.InputLayoutView
import com.velrivik.tsmart.cloud.entity.RepairBillEntity
import com.velrivik.tsmart.cloud.entity.RepairImageEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.RepairImageAdapter
import com.velrivik.tsmart.user.vm.repair.RepairCreateActivityVM
import java.io.File

/**
 * 新建/修改报修单：设备、联系人、电话、地址（可定位）、故障描述、备注、照片
 */
class RepairCreateActivity : BaseActivity<RepairCreateActivityVM>() {
    companion object {
        const val REQUEST_CODE_LOCATION_SETTING = 100
        const val REQUEST_CODE_SELECT_DEVICE = 200
        const val REQUEST_CODE_CHOOSE_PHOTO = 300
        const val REQUEST_CODE_LOCATION_PERMISSION = 10
        const val MAX_IMAGE = 3
    }

    private var mRepair = RepairBillEntity()
    private var isModify = false
    private val mImageList = ArrayList<RepairImageEntity>()
    private val mDeleteImageIds = ArrayList<String?>()
    private lateinit var mImageAdapter: RepairImageAdapter
    private val mLocationPermissionEntity = DialogCommonEntity()
    private val mOpenLocationEntity = DialogCommonEntity()
    private val mPermissionDeniedEntity = DialogCommonEntity()
    private val mDeleteImageEntity = DialogCommonEntity()
    private var mDeletePosition = -1

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_repair_create
    }

    override fun initUi() {
        mImageAdapter = RepairImageAdapter(this, mImageList)
        findViewById<RecyclerView>(R.id.rv_repair_image).apply {
            layoutManager = GridLayoutManager(this@RepairCreateActivity, MAX_IMAGE)
            adapter = mImageAdapter
        }
        mImageAdapter.setOnRvItemClickListener(BaseRvAdapter.OnRvItemClickListener { _, position ->
            mDeletePosition = position
            DialogUtil.showCommonTipDialog(this, mDeleteImageEntity)
        })
        findViewById<InputLayoutView>(R.id.input_repair_linkman).setHint(getString(R.string.user_repair_linkman))
        findViewById<InputLayoutView>(R.id.input_repair_phone).setHint(getString(R.string.user_repair_phone))
        findViewById<InputLayoutView>(R.id.input_repair_phone).setInputType(3)
        findViewById<InputLayoutView>(R.id.input_repair_address_detail).setHint(getString(R.string.user_repair_address_detail))
        findViewById<InputLayoutView>(R.id.input_repair_fault).setHint(getString(R.string.user_repair_fault))
        findViewById<InputLayoutView>(R.id.input_repair_notes).setHint(getString(R.string.user_repair_notes))
        for (id in intArrayOf(R.id.tv_repair_device, R.id.tv_repair_address, R.id.tv_repair_add_image, R.id.btn_repair_submit)) {
            findViewById<View>(id).setOnClickListener(this)
        }

        // 定位权限说明
        mLocationPermissionEntity.title = getString(R.string.user_location_permission)
        mLocationPermissionEntity.msg = getString(R.string.user_location_permission_tip)
        mLocationPermissionEntity.leftBtnText = getString(R.string.common_string_cancel)
        mLocationPermissionEntity.rightBtnText = getString(R.string.user_agree)
        mLocationPermissionEntity.leftClick = LocationPermissionCancelClick
        mLocationPermissionEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            permissionsManager?.requestPermissions(REQUEST_CODE_LOCATION_PERMISSION, this, Manifest.permission.ACCESS_FINE_LOCATION)
        }
        // 系统定位未开启
        mOpenLocationEntity.title = getString(R.string.user_repair_location_off)
        mOpenLocationEntity.leftBtnText = getString(R.string.common_string_cancel)
        mOpenLocationEntity.rightBtnText = getString(R.string.net_open_location_dialog_confirm)
        mOpenLocationEntity.leftClick = LocationOffCancelClick
        mOpenLocationEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            vm.openLocation(this)
        }
        // 定位权限被拒
        mPermissionDeniedEntity.title = getString(R.string.user_failed_location_permission)
        mPermissionDeniedEntity.leftBtnText = getString(R.string.common_string_cancel)
        mPermissionDeniedEntity.rightBtnText = getString(R.string.net_open_location_dialog_confirm)
        mPermissionDeniedEntity.leftClick = LocationDeniedCancelClick
        mPermissionDeniedEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            vm.starAppSetting(this)
        }
        // 删除照片
        mDeleteImageEntity.title = getString(R.string.user_repair_delete_image)
        mDeleteImageEntity.leftBtnText = getString(R.string.common_string_cancel)
        mDeleteImageEntity.rightBtnText = getString(R.string.common_text_confirm)
        mDeleteImageEntity.leftClick = DeleteImageCancelClick
        mDeleteImageEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            if (mDeletePosition in mImageList.indices) {
                val image = mImageList.removeAt(mDeletePosition)
                if (image.file == null) mDeleteImageIds.add(image.id)
                mImageAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun initData() {
        val repair = intent.getParcelableExtra<RepairBillEntity>("repair")
        isModify = repair != null
        mTitleBar.setTitleText(getString(if (isModify) R.string.user_repair_edit else R.string.user_now_repair))
        if (repair != null) {
            mRepair = repair
            showRepair(repair)
            vm.repairBillDetail(repair.id)
        }
    }

    override fun initLiveData() {
        vm.repairBillDetailLiveData.observe(this, Observer {
            if (it != null) {
                mRepair = it
                showRepair(it)
            }
        })
        vm.getAddressLiveData.observe(this, Observer {
            val address = it?.regeocodeAddress?.formatAddress
            if (address.isNullOrEmpty()) {
                playToast(R.string.user_location_failure)
            } else {
                findViewById<TextView>(R.id.tv_repair_address).text = address
            }
        })
        vm.imageCompressLiveData.observe(this, Observer {
            if (it != null && mImageList.size < MAX_IMAGE) {
                val image = RepairImageEntity()
                image.file = it
                mImageList.add(image)
                mImageAdapter.notifyDataSetChanged()
            }
        })
        val done = Observer<Any?> {
            if (it != null) {
                playToast(R.string.user_repair_success)
                setResult(RESULT_OK)
                finish()
            }
        }
        vm.repairBillCreateLiveData.observe(this, done)
        vm.repairBillModifyLiveData.observe(this, done)
    }

    private fun showRepair(repair: RepairBillEntity) {
        findViewById<TextView>(R.id.tv_repair_device).text = repair.deviceName
        findViewById<InputLayoutView>(R.id.input_repair_linkman).text = repair.linkman ?: ""
        findViewById<InputLayoutView>(R.id.input_repair_phone).text = repair.phone ?: ""
        findViewById<TextView>(R.id.tv_repair_address).text = repair.addr
        findViewById<InputLayoutView>(R.id.input_repair_address_detail).text = repair.addrDetail ?: ""
        findViewById<InputLayoutView>(R.id.input_repair_fault).text = repair.faultDesc ?: ""
        findViewById<InputLayoutView>(R.id.input_repair_notes).text = repair.notes ?: ""
        // 已上传的照片：可查看、删除，并计入张数上限
        mImageList.removeAll { it.file == null }
        repair.imageList?.filterTo(mImageList) { it.id !in mDeleteImageIds }
        mImageAdapter.notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_repair_device -> startActivityForResult(Intent(this, RepairSelectDeviceActivity::class.java), REQUEST_CODE_SELECT_DEVICE)
            R.id.tv_repair_address -> locate()
            R.id.tv_repair_add_image -> if (mImageList.size < MAX_IMAGE) {
                startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_CHOOSE_PHOTO)
            }
            R.id.btn_repair_submit -> submit()
        }
    }

    private fun locate() {
        if (!vm.isOpenLocation(this)) {
            DialogUtil.showCommonTipDialog(this, mOpenLocationEntity)
        } else {
            DialogUtil.showCommonTipDialog(this, mLocationPermissionEntity)
        }
    }

    private fun submit() {
        mRepair.linkman = findViewById<InputLayoutView>(R.id.input_repair_linkman).text.trim()
        mRepair.phone = findViewById<InputLayoutView>(R.id.input_repair_phone).text.trim()
        mRepair.addr = findViewById<TextView>(R.id.tv_repair_address).text.toString().trim()
        mRepair.addrDetail = findViewById<InputLayoutView>(R.id.input_repair_address_detail).text.trim()
        mRepair.faultDesc = findViewById<InputLayoutView>(R.id.input_repair_fault).text.trim()
        mRepair.notes = findViewById<InputLayoutView>(R.id.input_repair_notes).text.trim()
        if (TextUtils.isEmpty(mRepair.deviceId) || TextUtils.isEmpty(mRepair.linkman) || TextUtils.isEmpty(mRepair.addr)
            || TextUtils.isEmpty(mRepair.faultDesc)) {
            playToast(R.string.user_repair_fill_all)
            return
        }
        if (!UserVerifyUtil.isMobileNumber(mRepair.phone)) {
            playToast(R.string.user_login_phone_format_error)
            return
        }
        if (isModify) {
            vm.repairBillModify(mRepair, mImageAdapter.getFileList(), mDeleteImageIds)
        } else {
            vm.repairBillCreate(mRepair, mImageAdapter.getFileList())
        }
    }

    override fun onPermissionsSuccess(requestCode: Int) {
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) vm.getAddress()
    }

    override fun onPermissionsFailure(requestCode: Int) {
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) DialogUtil.showCommonTipDialog(this, mPermissionDeniedEntity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_LOCATION_SETTING && vm.isOpenLocation(this)) {
            DialogUtil.showCommonTipDialog(this, mLocationPermissionEntity)
            return
        }
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_CODE_SELECT_DEVICE -> {
                mRepair.deviceId = data.getStringExtra("deviceId")
                mRepair.deviceName = data.getStringExtra("deviceName")
                findViewById<TextView>(R.id.tv_repair_device).text = mRepair.deviceName
            }
            REQUEST_CODE_CHOOSE_PHOTO -> data.data?.let { copyToCache(it) }?.let { vm.imageCompress(this, it) }
        }
    }

    /**
     * 把选中的图片复制到缓存目录，交给压缩
     */
    private fun copyToCache(uri: Uri): File? {
        val file = File(cacheDir, "repair-" + System.currentTimeMillis() + ".jpg")
        return try {
            contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return null
            file
        } catch (e: Exception) {
            null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DialogUtil.dismissDialog()
    }
}
