package com.velrivik.noritz

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Waits a second, then reloads the device detail on the main thread.
 */
internal class ReloadDeviceOnReconnect(private val activity: NoritzDeviceActivity) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(1000)
        GlobalScope.launch(Dispatchers.Main) {
            activity.vm.getDeviceDetail(activity.intent.getStringExtra("deviceId"))
        }
    }
}
