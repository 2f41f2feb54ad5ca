/*
 * Orders DataPointEntity values by pointIndex, ascending; each argument is cast to
 * DataPointEntity, so any other element type throws ClassCastException.
 */
package com.velrivik.devicelist.ui.timing

import com.velrivik.tsmart.cloud.entity.DataPointEntity

import java.util.Comparator

import kotlin.comparisons.compareValues

class TimingActivityInitLiveDataSpecialInlinedSortByClosure4x1<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as DataPointEntity).pointIndex, (o2 as DataPointEntity).pointIndex)
    }
}
