/*
 * Stateless singleton listener where every click calls DialogUtil.dismissDialog.
 */
package com.velrivik.setupnet.ui

import android.view.View
import com.velrivik.base.utils.DialogUtil

internal object LocationServiceCancelClick : View.OnClickListener {
    /**
     * Any view, including null, gives the same result.
     */
    override fun onClick(v: View?) {
        DialogUtil.dismissDialog()
    }

}
