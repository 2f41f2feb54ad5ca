package com.velrivik.noritz.vm

import com.google.gson.reflect.TypeToken
import com.velrivik.tsmart.cloud.entity.DeviceVersionEntity

/**
 * Gson type token for a list of device versions.
 */
class DeviceVersionListType internal constructor() : TypeToken<List<DeviceVersionEntity>>()
