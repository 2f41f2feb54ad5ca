/*
 * Cancel listener that dismisses the current DialogUtil dialog and does nothing else.
 */
package com.velrivik.tsmart.user.ui.repair

import android.view.View
import com.velrivik.base.utils.DialogUtil

internal object DeleteImageCancelClick : View.OnClickListener {

    override fun onClick(v: View?) {
        DialogUtil.dismissDialog()
    }
}
