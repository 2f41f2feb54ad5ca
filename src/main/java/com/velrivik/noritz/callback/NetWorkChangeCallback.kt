package com.velrivik.noritz.callback

interface NetWorkChangeCallback {
    /**
     * 网络发生变化
     * @param isConnected true-已连接
     */
    fun onNetConnectChange(isConnected: Boolean)
}
