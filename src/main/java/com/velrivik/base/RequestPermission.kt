/*
 * Takes no arguments and returns nothing; any result has to reach the fragment another way.
 */
package com.velrivik.base

/**
 * Fragment通过宿主Activity申请相机权限
 */
interface RequestPermission {
    fun onRequestCameraPermission()
}
