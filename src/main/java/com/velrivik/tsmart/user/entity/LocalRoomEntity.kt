/*
 * Mutable holder pairing a room name, empty by default, with a selection flag that starts false,
 * reached through explicit getters and setters.
 */
package com.velrivik.tsmart.user.entity

class LocalRoomEntity {

    private var mRoomName: String = ""
    private var mSelector: Boolean = false

    fun getMRoomName(): String {
        return mRoomName
    }

    fun setMRoomName(mRoomName: String) {
        this.mRoomName = mRoomName
    }

    fun getMSelector(): Boolean {
        return mSelector
    }

    fun setMSelector(mSelector: Boolean) {
        this.mSelector = mSelector
    }
}
