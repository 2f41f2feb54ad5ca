/*
 * Handles the personal center screen: avatar and nickname changes, fetching the current user,
 * logout, cropping a chosen image and saving a bitmap. Server requests show the loading state and
 * deliver replies through the LiveData handed to HttpUICallback. The login user is instead read
 * synchronously from TSmartUser. Both crop paths ask for a square 250x250 result, and each records
 * a temporary Uri in mUriTempFile.
 */
package com.velrivik.tsmart.user.vm

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.view.ucrop.UCrop
import com.velrivik.base.view.ucrop.UCropActivity
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.utils.FileUtil
import java.io.File

class PersonalCenterVM : BaseViewModel() {
    val modifyAvatarResult = MutableLiveData<String>()
    val modifyNicknameResult = MutableLiveData<JsonObject>()
    val refreshSelfInfoLiveData = MutableLiveData<TBUser>()
    /**
     * Kept private and exposed read-only through getLoginDataResult, so only getLoginData can set
     * it.
     */
    private val loginDataLiveData = MutableLiveData<TBUser>()
    var saveFileResult = MutableLiveData<Boolean>()
    var logoutResult = MutableLiveData<JsonObject>()
    var mUriTempFile:Uri? = null

    fun getLoginDataResult(): LiveData<TBUser> {
        return loginDataLiveData
    }

    /**
     * 修改头像
     */
    fun modifyAvatar(imgPath: String) {
        showLoading(true)
        TSmartApi.TSmartUser()?.modifyAvatar(imgPath, object :
            HttpUICallback<String>(modifyAvatarResult) {})
    }

    /**
     * 修改昵称
     * @param nickname String
     */
    fun modifyNikeName(nickname: String) {
        showLoading(true)
        TSmartApi.TSmartUser()?.modifyNickname(nickname, object :
            HttpUICallback<JsonObject>(modifyNicknameResult) {})
    }

    /**
     * 请求用户信息
     */
    fun getSelfInfo() {
        TSmartApi.TSmartUser()?.refreshUserInfo(object :
            HttpUICallback<TBUser>(refreshSelfInfoLiveData) {})
    }

    fun getLoginData() {
        // Takes the user from loginUser() synchronously, with no callback. The value is set
        // directly, so this must run on the main thread.
        loginDataLiveData.value = TSmartApi.TSmartUser()?.loginUser() as TBUser
    }

    /**
     * 退出登录
     */
    fun logOut(){
        showLoading(true)
        TSmartApi.TSmartUser()?.userLogout(object :
            HttpUICallback<JsonObject>(logoutResult) {} )
    }

    fun beginCrop(activity: Activity,source: Uri?){
        mUriTempFile = Uri.fromFile(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "small.jpg"))
        // The cropped file is named from the last package segment. For example, package a.b.app
        // gives app-crop-<current millis> in the cache directory, so each crop gets a new file.
        val parts = activity.packageName.split(".")
        val destinationUri =
            Uri.fromFile(
                File(
                    activity.cacheDir,
                    parts[parts.size - 1] + "-crop-" + System.currentTimeMillis()
                )
            )

        // With a null source nothing is launched, although mUriTempFile has already been replaced.
        source?.let {
            UCrop.of(it, destinationUri)
                .withTargetActivity(UCropActivity::class.java)
                .withAspectRatio(1f, 1f)
                .withMaxResultSize(250, 250)
                .start(activity)
        }
    }

    fun crop(activity: Activity,uri: Uri?) {
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)//裁剪框比例
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 250)//输出图片大小
        intent.putExtra("outputY", 250)
        intent.putExtra("outputFormat", "JPEG")
        intent.putExtra("noFaceDetection", true)//人脸识别功能关闭
        val sdCardDir = Environment.getExternalStorageDirectory() //得到SD卡根目录
        // The system cropper writes its result here, and mUriTempFile lets the caller find that
        // file after request code 3 returns.
        mUriTempFile = Uri.parse("file:///" + sdCardDir.path + "/small.jpg")
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriTempFile) //经过裁剪的图片会保存在这里
        // Replaces the earlier outputFormat extra under the same key; both values are JPEG.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        // 3 为裁剪请求码
        activity.startActivityForResult(intent,3)
    }

    fun saveFile(fileName: String,mBitmap: Bitmap?){
        // A null bitmap skips the save and leaves saveFileResult untouched.
        mBitmap?.let { FileUtil.save(fileName,it,saveFileResult) }
    }

    fun starAppSetting(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package: Uri points the settings screen at this app's details page.
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivity(intent)
    }

}
