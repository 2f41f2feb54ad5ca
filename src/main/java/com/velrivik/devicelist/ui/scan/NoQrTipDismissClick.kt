/*
 * Click listener that ignores the clicked view and only calls DialogUtil.dismissDialog().
 */
package com.velrivik.devicelist.ui.scan

import android.view.View

import com.velrivik.base.utils.DialogUtil

internal object NoQrTipDismissClick : View.OnClickListener {
    override fun onClick(v: View?) {
        DialogUtil.dismissDialog()
    }

}
