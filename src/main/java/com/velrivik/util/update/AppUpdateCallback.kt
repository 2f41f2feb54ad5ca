/*
 * Receives each update check result as a status code plus the converted update details.
 */
package com.velrivik.util.update

interface AppUpdateCallback {
    fun onAppUpdate(updateStatus: Int, updateInfo: TBUpdateResponse)
}
