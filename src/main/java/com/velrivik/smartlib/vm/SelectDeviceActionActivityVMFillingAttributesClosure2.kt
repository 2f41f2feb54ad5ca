package com.velrivik.smartlib.vm

import com.google.gson.reflect.TypeToken
import com.velrivik.lib.itv.TBAttribute

class SelectDeviceActionActivityVMFillingAttributesClosure2 internal constructor() : TypeToken<List<TBAttribute>>() {
}
