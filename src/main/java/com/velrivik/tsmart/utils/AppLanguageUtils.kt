/*
 * Keeps the user's chosen app language in private shared preferences and applies it to Android
 * resource configurations. init must run first: it stores the Application and opens the
 * "shared_data" preferences. Until then sp is null, so reads return ENGLISH and writes do nothing.
 * setSettingLanguage saves a Locale's string form, and getSettingLanguage maps it back to a known
 * Languages value. getAppLanguage turns SYSTEM into the device locale and narrows the result to a
 * supported one, which changeAppLanguage applies to both the Application's resources and the given
 * context's resources.
 */
package com.velrivik.tsmart.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList

import java.util.Locale

import kotlin.jvm.JvmStatic

object AppLanguageUtils {

    internal lateinit var mApplication: Application
    /**
     * Every read and write goes through safe calls, so before init nothing is stored and nothing
     * is read.
     */
    private var sp: SharedPreferences? = null

    @JvmStatic
    fun init(application: Application) {
        this.mApplication = application
        sp = mApplication.getSharedPreferences("shared_data", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun changeAppLanguage(context: Context) {
        if (!this::mApplication.isInitialized) {
            IllegalArgumentException("AppLanguageUtils is not initialized.")
        }
        // The Application's resources are updated first and then the passed context's, so both
        // resolve resources with the same locale.
        changLanguage(mApplication)
        changLanguage(context)
    }

    @JvmStatic
    private fun changLanguage(context: Context) {
        val resources = context.resources
        val dm = resources.displayMetrics
        val config = resources.configuration
        val locale = getAppLanguage()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale)
            config.setLocales(LocaleList(locale))
        }else{
            config.locale = locale
        }
        resources.updateConfiguration(config, dm)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.createConfigurationContext(config)
        }
    }

    @JvmStatic
    fun getSettingLanguage(): Locale {
        // A missing key defaults to SYSTEM's string form, so a fresh install follows the device
        // language rather than English.
        val language: String? = sp?.getString("language", Languages.SYSTEM.toString())
        // Matches the text against each value's toString(), the same form setSettingLanguage
        // writes; unknown text, or null before init, falls through to ENGLISH.
        val locale = when (language) {
            Languages.CHINESE.toString() -> {
                Languages.CHINESE
            }
            Languages.CHINESE_HANT.toString() -> {
                Languages.CHINESE_HANT
            }
            Languages.ENGLISH.toString() -> {
                Languages.ENGLISH
            }
            Languages.JAPANESE.toString() -> {
                Languages.JAPANESE
            }
            Languages.GERMAN.toString() -> {
                Languages.GERMAN
            }
            Languages.FRENCH.toString() -> {
                Languages.FRENCH
            }
            Languages.SPANISH.toString() -> {
                Languages.SPANISH
            }
            Languages.PORTUGUESE.toString() -> {
                Languages.PORTUGUESE
            }
            Languages.HINDI.toString() -> {
                Languages.HINDI
            }
            Languages.INDONESIAN.toString() -> {
                Languages.INDONESIAN
            }
            Languages.RUSSIAN.toString() -> {
                Languages.RUSSIAN
            }
            Languages.THAI.toString() -> {
                Languages.THAI
            }
            Languages.ARABIC.toString() -> {
                Languages.ARABIC
            }
            Languages.ITALY.toString() -> {
                Languages.ITALY
            }
            Languages.NETHERLANDS.toString() ->{
                Languages.NETHERLANDS
            }
            Languages.POLAND.toString() ->{
                Languages.POLAND
            }
            Languages.ROMANIA.toString() ->{
                Languages.ROMANIA
            }
            Languages.TURKEY.toString() ->{
                Languages.TURKEY
            }
            Languages.SYSTEM.toString() ->{
                Languages.SYSTEM
            }
            else -> {
                Languages.ENGLISH
            }
        }
        return locale
    }

    @JvmStatic
    fun setSettingLanguage(locale: Locale){
        // Storing locale.toString() keeps the value comparable with the toString() matches in
        // getSettingLanguage, and commit() writes to disk before returning.
        sp?.edit()?.putString("language", locale.toString())?.commit()
    }

    /**
     * @return 返回App的语言设置
     */
    @JvmStatic
    fun getAppLanguage(): Locale {
        var language = getSettingLanguage()
        // SYSTEM becomes the device's first locale, read from Resources.getSystem() so that the
        // app's own overridden configuration does not feed back into it.
        if (language == Languages.SYSTEM){
            language = if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
                Resources.getSystem().configuration.locales[0]
            } else {
                Resources.getSystem().configuration.locale
            }
        }
        // Only the language code is compared, so any region maps to the app's fixed Locale; for
        // example, a device locale with FRENCH's language and another country returns FRENCH.
        return when (language.language) {
            Languages.CHINESE.language -> {
                // Chinese is split by country: CHINESE_HANT's country gives CHINESE_HANT, and any
                // other country gives CHINESE.
                if (language.country == Languages.CHINESE_HANT.country){
                    Languages.CHINESE_HANT
                }else{
                    Languages.CHINESE
                }
            }
            Languages.ENGLISH.language -> {
                Languages.ENGLISH
            }
            Languages.JAPANESE.language -> {
                Languages.JAPANESE
            }
            Languages.GERMAN.language ->{
                Languages.GERMAN
            }
            Languages.FRENCH.language ->{
                Languages.FRENCH
            }
            Languages.SPANISH.language ->{
                Languages.SPANISH
            }
            Languages.PORTUGUESE.language ->{
                Languages.PORTUGUESE
            }
            Languages.HINDI.language -> {
                Languages.HINDI
            }
            Languages.INDONESIAN.language -> {
                Languages.INDONESIAN
            }
            Languages.RUSSIAN.language -> {
                Languages.RUSSIAN
            }
            Languages.THAI.language -> {
                Languages.THAI
            }
            Languages.ARABIC.language -> {
                Languages.ARABIC
            }
            Languages.ITALY.language -> {
                Languages.ITALY
            }
            Languages.NETHERLANDS.language ->{
                Languages.NETHERLANDS
            }
            Languages.POLAND.language ->{
                Languages.POLAND
            }
            Languages.ROMANIA.language ->{
                Languages.ROMANIA
            }
            Languages.TURKEY.language ->{
                Languages.TURKEY
            }
            else -> {
                Languages.ENGLISH
            }
        }
    }
}
