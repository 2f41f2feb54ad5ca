/*
 * Sorts DataPointEntity items by ascending pointIndex using compareValues, which puts null before
 * any value. Elements of any other type fail the cast.
 */
package com.velrivik.smartlib.ui.scene

import com.velrivik.tsmart.cloud.entity.DataPointEntity
import java.util.Comparator

class SelectDeviceActionActivityInitLiveDataSpecialInlinedSortByClosure4x1<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return compareValues((first as DataPointEntity).pointIndex, (second as DataPointEntity).pointIndex)
    }

}
