/*
 * Callback through which a child page reports a permission flag to its host.
 */
package com.velrivik.smartlib.ui

interface OnChangeListener {
    fun onPermission(hasPermission: Boolean)
}
