/*
 * Shared stateless click listener that dismisses the current dialog through DialogUtil, whichever
 * view was clicked.
 */
package com.velrivik.tsmart.user.ui.family

import android.view.View
import com.velrivik.base.utils.DialogUtil

internal object CantLeaveTipDismissClick : View.OnClickListener {
    override fun onClick(v: View) {
        DialogUtil.dismissDialog()
    }
}
