package com.velrivik.smartlib.vm

import com.velrivik.tsmart.cloud.entity.DataPointEnumEntity

// Orders data point enum entries by their sort value
class EnumEntrySortComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        // Both arguments are cast, so elements that are not DataPointEnumEntity throw
        // ClassCastException.
        return compareValues((o as DataPointEnumEntity).getSort(), (o1 as DataPointEnumEntity).getSort())
    }
}
