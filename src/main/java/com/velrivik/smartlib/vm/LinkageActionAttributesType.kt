/*
 * Subclassing TypeToken keeps the full List<TBAttribute> type at runtime, which erasure would
 * otherwise drop, for Gson.
 */
package com.velrivik.smartlib.vm

import com.google.gson.reflect.TypeToken
import com.velrivik.lib.itv.TBAttribute

class LinkageActionAttributesType internal constructor() : TypeToken<List<TBAttribute>>() {
}
