/*
 * Stateless singleton click listener that calls DialogUtil.dismissDialog and ignores which view
 * was clicked.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.view.View
import com.velrivik.base.utils.DialogUtil

object LogoutCancelClick : View.OnClickListener {
    override fun onClick(v: View?) {
        DialogUtil.dismissDialog()
    }
}
