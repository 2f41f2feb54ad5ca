/*
 * Changes the app's display language: the locale is stored through AppLanguageUtils, posted to
 * changeLanguageLiveData for observers, and then TSmartPush is re-initialised.
 */
package com.velrivik.tsmart.user.vm

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.tsmart.TSmartPush
import com.velrivik.tsmart.utils.AppLanguageUtils

import java.util.Locale

/**
 * 配置界面语言
 */
class LanguageViewModel : BaseViewModel() {

    val changeLanguageLiveData: MutableLiveData<Locale> = MutableLiveData()

    /**
     * 配置界面语言
     */
    fun changeLanguage(locale: Locale) {
        AppLanguageUtils.setSettingLanguage(locale)
        // Because this uses postValue, observers receive the locale asynchronously.
        changeLanguageLiveData.postValue(locale)
        // 切换语言后重新初始化TSmartPush
        TSmartPush.instance().appInit()
    }

}
