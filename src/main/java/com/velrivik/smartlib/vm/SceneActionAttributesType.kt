/*
 * Holds the same List<TBAttribute> type as a Gson TypeToken subclass, so the element type survives
 * erasure.
 */
package com.velrivik.smartlib.vm

import com.google.gson.reflect.TypeToken
import com.velrivik.lib.itv.TBAttribute

class SceneActionAttributesType internal constructor() : TypeToken<List<TBAttribute>>() {

}
