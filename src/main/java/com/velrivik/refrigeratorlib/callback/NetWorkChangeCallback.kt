package com.velrivik.refrigeratorlib.callback

/**
 * 网络连接变化回调
 */
interface NetWorkChangeCallback {
    /**
     * 网络连接状态变化
     */
    fun onNetConnectChange(isConnected: Boolean)
}
