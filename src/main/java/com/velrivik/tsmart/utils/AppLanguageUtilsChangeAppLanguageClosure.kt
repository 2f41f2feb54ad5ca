/*
 * Acts as a mutable property reference to AppLanguageUtils.mApplication. get and set read and
 * write the field directly, while name, owner and signature describe it to Kotlin reflection.
 */
package com.velrivik.tsmart.utils

import android.app.Application

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class AppLanguageUtilsChangeAppLanguageClosure(utils: AppLanguageUtils): MutablePropertyReference0(utils) {
    override fun get(): Any? = AppLanguageUtils.mApplication

    override fun set(value: Any?) {
        // Any value that is not an Application makes this cast throw.
        AppLanguageUtils.mApplication = value as Application
    }

    override val name: String
        get() = "mApplication"

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(AppLanguageUtils::class.java)

    override fun getSignature(): String = "getMApplication()Landroid/app/Application;"
}
