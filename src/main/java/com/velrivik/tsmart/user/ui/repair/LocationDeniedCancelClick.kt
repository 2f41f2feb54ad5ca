/*
 * Module-internal stateless singleton listener whose click calls DialogUtil.dismissDialog and
 * ignores the view argument.
 */
package com.velrivik.tsmart.user.ui.repair

import android.view.View
import com.velrivik.base.utils.DialogUtil

internal object LocationDeniedCancelClick : View.OnClickListener {

    override fun onClick(v: View?) {
        DialogUtil.dismissDialog()
    }
}
