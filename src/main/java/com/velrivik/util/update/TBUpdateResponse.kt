/*
 * Holds the update details copied field by field from the SDK's UpdateResponse, which keeps
 * callers independent of the SDK type.
 */
package com.velrivik.util.update

import com.xiaomi.market.sdk.UpdateResponse

class TBUpdateResponse {


    var updateLog: String? = null

    var versionName: String? = null

    var versionCode: Int = 0

    var path: String? = null

    var apkSize: Long = 0

    var apkHash: String? = null

    var diffSize: Long = 0

    override fun toString(): String {
        return "TBUpdateResponse(updateLog=$updateLog, versionName=$versionName, versionCode=$versionCode, path=$path, apkSize=$apkSize, apkHash=$apkHash, diffSize=$diffSize)"
    }

    companion object {
        /**
         * Copies each field into a new instance, so later changes to updateInfo do not reach it.
         */
        fun toTBUpdateResponse(updateInfo: UpdateResponse) = TBUpdateResponse().apply {
            updateLog = updateInfo.updateLog
            versionName = updateInfo.versionName
            versionCode = updateInfo.versionCode
            path = updateInfo.path
            apkSize = updateInfo.apkSize
            apkHash = updateInfo.apkHash
            diffSize = updateInfo.diffSize
        }
    }
}
