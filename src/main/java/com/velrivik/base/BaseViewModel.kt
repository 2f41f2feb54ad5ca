/*
 * Screens observe these LiveData fields to show loading and toasts; update sets each value from
 * whichever thread calls.
 */
package com.velrivik.base

import android.content.Context
import android.os.Looper
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velrivik.base.utils.DialogUtil

/**
 * 所有页面ViewModel的基类：通过LiveData通知页面显示加载框和提示
 */
open class BaseViewModel : ViewModel() {
    //加载框显示/隐藏
    val loadingShow = MutableLiveData<Boolean>()

    //提示文字
    val toastShow = MutableLiveData<String>()

    //提示文字资源id
    val toastShowRes = MutableLiveData<Int>()

    fun showLoading(show: Boolean) {
        update(loadingShow, show)
    }

    fun showToast(msg: String?) {
        update(toastShow, msg)
    }

    fun showToast(@StringRes msgRes: Int) {
        update(toastShowRes, msgRes)
    }

    //正在显示的加载框可由用户按返回键取消
    fun onDialogCancel(context: Context) {
        if (DialogUtil.isLoading()) {
            // With the same context the existing dialog is kept, its message cleared and hidden,
            // and it becomes cancelable by back.
            DialogUtil.showLoading(context, null, true)
        }
    }

    //主线程直接设置，其它线程post
    private fun <T> update(liveData: MutableLiveData<T>, value: T?) {
        // setValue delivers at once on the main thread; other threads use postValue, and several
        // posts before the main thread runs keep only the last value.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.value = value
        } else {
            liveData.postValue(value)
        }
    }
}
