/*
 * Declares the app update operations: checking, listening, Wi-Fi-only checks and installing.
 */
package com.velrivik.util.update

import android.content.Context

interface ITBAppUpdateAgent {
    fun checkoutUpdate(context: Context)

    fun setUpdateListener(callback: AppUpdateCallback)

    fun setCheckUpdateOnlyWifi(checkUpdateOnlyWifi: Boolean)

    fun startInstall()
}
