/*
 * Shows the signed-in user's nickname and avatar and links to the account, family, feedback,
 * repair and about screens. Nickname and avatar changes go through PersonalCenterVM. Each success
 * shows a toast, fetches the user's info again and posts TAG_FOR_UPDATE_USER_INFO on EventBus. An
 * avatar comes either from the gallery or from the camera, once camera permission is granted and
 * the shot is written to a cache file. Both sources are handed to beginCrop, and the crop's output
 * path is uploaded with modifyAvatar. Logout closes every activity tracked by ActivityManager and
 * opens the login screen.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.ucrop.UCrop
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.utils.FileUtil
import com.velrivik.tsmart.user.view.ClickListener
import com.velrivik.tsmart.user.view.PhotoSelectDialog
import com.velrivik.tsmart.user.vm.PersonalCenterVM
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * 个人中心：头像、昵称、账号与安全、报修、关于、温度单位、退出登录
 */
class ActivityPersonalCenter : BaseActivity<PersonalCenterVM>() {
    companion object {
        /**
         * Request codes that onActivityResult and the permission callbacks switch on;
         * UCrop.REQUEST_CROP is the third result handled there.
         */
        const val REQUEST_CODE_TAKE_PHOTO = 1
        const val REQUEST_CODE_CHOOSE_PHOTO = 2
        const val REQUEST_CODE_CAMERA_PERMISSION = 10
        const val SP_KEY_FOR_TEMPERATURE_TEMP_F = "com.velrivik.tsmart.app.SP_KEY_FOR_TEMPERATURE_TEMP_F"
        const val TAG_FOR_UPDATE_USER_INFO = "com.velrivik.tsmart.app.TAG_FOR_UPDATE_USER_INFO"
    }

    private val nicknameDialog = DialogCommonEntity()
    private val logoutDialog = DialogCommonEntity()
    private val permissionDialog = DialogCommonEntity()
    private var photoSelectDialog: PhotoSelectDialog? = null
    /**
     * Set just before the camera starts and read when its result returns; if it is null at that
     * point, the result is ignored.
     */
    private var photoFile: File? = null

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_personal_center
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_personal_center))
        val switchTempF = findViewById<Switch>(R.id.switch_personal_temp_f)
        // The switch is off unless the preference was saved as true.
        switchTempF.isChecked = SPHelper.getBoolean(SP_KEY_FOR_TEMPERATURE_TEMP_F, false)
        switchTempF.setOnCheckedChangeListener(TemperatureUnitSwitchListener)
        findViewById<View>(R.id.ll_personal_avatar).setOnClickListener(this)
        findViewById<View>(R.id.tv_personal_nickname).setOnClickListener(this)
        findViewById<View>(R.id.tv_personal_account_and_safe).setOnClickListener(this)
        findViewById<View>(R.id.tv_personal_family).setOnClickListener(this)
        findViewById<View>(R.id.tv_personal_feedback).setOnClickListener(this)
        findViewById<View>(R.id.tv_personal_repair).setOnClickListener(this)
        findViewById<View>(R.id.tv_personal_about).setOnClickListener(this)
        findViewById<View>(R.id.btn_personal_logout).setOnClickListener(this)
    }

    override fun initData() {
        // 修改昵称
        nicknameDialog.title = getString(R.string.user_personal_nickname)
        nicknameDialog.inputHint = getString(R.string.user_personal_nickname_hint)
        nicknameDialog.leftBtnText = getString(R.string.common_string_cancel)
        nicknameDialog.rightBtnText = getString(R.string.common_text_confirm)
        nicknameDialog.leftClick = NicknameCancelClick
        nicknameDialog.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(obj: Any?) {
                DialogUtil.dismissDialog()
            }

            // Unlike cancel, confirm closes the dialog first and only then checks the name, so
            // blank input closes it without sending a request.
            override fun onRight(obj: Any?) {
                DialogUtil.dismissDialog()
                val name = obj?.toString()?.trim()
                if (!name.isNullOrEmpty()) vm.modifyNikeName(name)
            }
        }
        // 退出登录
        logoutDialog.title = getString(R.string.user_personal_logout_hint)
        logoutDialog.leftBtnText = getString(R.string.common_string_cancel)
        logoutDialog.rightBtnText = getString(R.string.common_text_confirm)
        logoutDialog.leftClick = LogoutCancelClick
        logoutDialog.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            vm.logOut()
        }
        // 相机权限被拒
        permissionDialog.title = getString(R.string.user_camera_permission2)
        permissionDialog.msg = getString(R.string.user_camera_permission_tip2)
        permissionDialog.leftBtnText = getString(R.string.common_string_cancel)
        permissionDialog.rightBtnText = getString(R.string.net_open_location_dialog_confirm)
        permissionDialog.leftClick = CameraPermissionCancelClick
        permissionDialog.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            vm.starAppSetting(this)
        }
        // Both results feed setUserInfo, so whichever arrives last decides what is shown.
        vm.getLoginData()
        vm.getSelfInfo()
    }

    override fun initLiveData() {
        // This observer passes null through; setUserInfo then shows the empty-name text and the
        // default icon.
        vm.getLoginDataResult().observe(this, Observer { setUserInfo(it) })
        vm.refreshSelfInfoLiveData.observe(this, Observer { if (it != null) setUserInfo(it) })
        vm.modifyNicknameResult.observe(this, Observer {
            if (it != null) onUserInfoChanged()
        })
        vm.modifyAvatarResult.observe(this, Observer {
            if (it != null) onUserInfoChanged()
        })
        vm.saveFileResult.observe(this, Observer {
            // The upload runs only when saving reported true and the view model's temp file has a
            // path.
            val path = vm.mUriTempFile?.path
            if (it == true && path != null) vm.modifyAvatar(path)
        })
        vm.logoutResult.observe(this, Observer {
            if (it != null) {
                // Closes the activity stack first, then starts the login screen from this
                // activity's context.
                ActivityManager.getManager().closeAllActivity()
                RouterRuler.getInstance().startLoginActivity(this, null)
            }
        })
    }

    private fun setUserInfo(user: TBUser?) {
        // Label, two spaces, then the name or the empty placeholder; for example, label "Nickname"
        // and name abc give "Nickname  abc".
        findViewById<TextView>(R.id.tv_personal_nickname).text =
            getString(R.string.user_personal_nickname) + "  " +
                    (if (user?.userName.isNullOrEmpty()) getString(R.string.user_info_empty) else user?.userName)
        // A null URL or a failed load shows the default icon, and the image is cropped to a
        // circle.
        Glide.with(this)
            .load(user?.getAppUserInfo()?.headImgUrl)
            .apply(RequestOptions.errorOf(R.drawable.personal_photo_icon))
            .apply(RequestOptions.placeholderOf(R.drawable.personal_photo_icon))
            .apply(RequestOptions.circleCropTransform())
            .into(findViewById<ImageView>(R.id.image_personal_avatar))
    }

    /**
     * 资料已改：刷新本页并通知“我的”页
     */
    private fun onUserInfoChanged() {
        // getSelfInfo refreshes this screen through refreshSelfInfoLiveData; the event tells other
        // screens.
        playToast(R.string.user_personal_modify_success)
        vm.getSelfInfo()
        val event = XgEvent()
        event.action = TAG_FOR_UPDATE_USER_INFO
        EventBus.getDefault().post(event)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.ll_personal_avatar -> showPhotoSelect()
            R.id.tv_personal_nickname -> DialogUtil.showCommonInputDialog(this, nicknameDialog)
            R.id.tv_personal_account_and_safe -> startActivity(Intent(this, ActivityAccountAndSafe::class.java))
            R.id.tv_personal_family -> RouterRuler.getInstance().startFamilyManagementActivity(this)
            R.id.tv_personal_feedback -> RouterRuler.getInstance().startFeedbackActivity(this, false, "")
            R.id.tv_personal_repair -> RouterRuler.getInstance().startRepairListActivity(this)
            R.id.tv_personal_about -> startActivity(Intent(this, ActivityAbout::class.java))
            R.id.btn_personal_logout -> DialogUtil.showCommonTipDialog(this, logoutDialog)
        }
    }

    private fun showPhotoSelect() {
        // Built on first use and reused after that.
        if (photoSelectDialog == null) {
            photoSelectDialog = PhotoSelectDialog(this, R.style.dialog_NoTitle, object : ClickListener {
                override fun onTakePhotoClick() {
                    photoSelectDialog?.dismiss()
                    // The outcome arrives in onPermissionsSuccess or onPermissionsFailure; if
                    // permissionsManager is null, the tap only closes the dialog.
                    permissionsManager?.requestPermissions(REQUEST_CODE_CAMERA_PERMISSION, this@ActivityPersonalCenter, Manifest.permission.CAMERA)
                }

                override fun onChoosePhotoClick() {
                    photoSelectDialog?.dismiss()
                    startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_CHOOSE_PHOTO)
                }
            })
        }
        photoSelectDialog?.show()
    }

    override fun onPermissionsSuccess(requestCode: Int) {
        if (requestCode != REQUEST_CODE_CAMERA_PERMISSION) return
        // A new name per shot, avatar-<millis>.jpg in the cache directory, keeps earlier files
        // from being overwritten.
        val file = File(cacheDir, "avatar-" + System.currentTimeMillis() + ".jpg")
        photoFile = file
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera app writes the photo to this content URI, and the write flag gives it
        // permission to do so.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUriForFile(this, file))
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO)
    }

    override fun onPermissionsFailure(requestCode: Int) {
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) DialogUtil.showCommonTipDialog(this, permissionDialog)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are dropped for all three requests.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // The camera result is read from photoFile, not from data, because the photo was
            // written to the URI given in EXTRA_OUTPUT.
            REQUEST_CODE_TAKE_PHOTO -> photoFile?.let { vm.beginCrop(this, Uri.fromFile(it)) }
            // The gallery result's URI comes from data and is passed on even when it is null.
            REQUEST_CODE_CHOOSE_PHOTO -> vm.beginCrop(this, data?.data)
            UCrop.REQUEST_CROP -> {
                // UCrop reads the cropped file's URI from the result intent; only a non-null path
                // is uploaded.
                val path = if (data != null) UCrop.getOutput(data)?.path else null
                if (path != null) vm.modifyAvatar(path)
            }
        }
    }
}
