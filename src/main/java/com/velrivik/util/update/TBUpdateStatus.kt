package com.velrivik.util.update

object TBUpdateStatus {
    /**
     * there is a new version
     */
    const val STATUS_UPDATE = 0

    /**
     * no version update
     */
    const val STATUS_NO_UPDATE = 1

    /**
     * version update only in wifi
     */
    const val STATUS_NO_WIFI = 2

    /**
     * no network connection
     */
    const val STATUS_NO_NET = 3

    /**
     * version update request failed
     */
    const val STATUS_FAILED = 4

    /**
     * local app info exception
     */
    const val STATUS_LOCAL_APP_FAILED = 5
}
