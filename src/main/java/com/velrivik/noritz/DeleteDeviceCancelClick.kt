/*
 * Stateless singleton click listener; every click, whatever the view, calls
 * DialogUtil.dismissDialog.
 */
package com.velrivik.noritz

import android.view.View
import com.velrivik.base.utils.DialogUtil

internal object DeleteDeviceCancelClick :View.OnClickListener {
    override fun onClick(v: View?) {
        DialogUtil.dismissDialog()
    }
}
