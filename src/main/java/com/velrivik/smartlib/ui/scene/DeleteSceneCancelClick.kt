/*
 * Stateless click listener that dismisses the current dialog through DialogUtil and ignores the
 * clicked view.
 */
package com.velrivik.smartlib.ui.scene

import android.view.View
import com.velrivik.base.utils.DialogUtil

internal object DeleteSceneCancelClick : View.OnClickListener {
    override fun onClick(v: View?) {
        DialogUtil.dismissDialog()
    }
}
