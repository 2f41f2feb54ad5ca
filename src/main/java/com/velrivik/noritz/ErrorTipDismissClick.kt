/*
 * Stateless singleton click listener; the clicked view is ignored, and DialogUtil.dismissDialog
 * runs.
 */
package com.velrivik.noritz

import android.view.View
import com.velrivik.base.utils.DialogUtil

internal object ErrorTipDismissClick :View.OnClickListener {
    override fun onClick(v: View?) {
        DialogUtil.dismissDialog()
    }
}
