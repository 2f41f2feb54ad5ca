/*
 * Callback contract that reports either a possibly null typed result or an error code with a
 * message.
 */
package com.velrivik.amaplib

interface AMapHttpCallback<T> {
    fun onSuccess(t : T?)

    fun onFailure(code : Int, msg : String)
}
