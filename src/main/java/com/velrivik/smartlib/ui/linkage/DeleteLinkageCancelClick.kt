/*
 * Stateless click listener whose only action is to call DialogUtil.dismissDialog.
 */
package com.velrivik.smartlib.ui.linkage

import android.view.View

import com.velrivik.base.utils.DialogUtil

internal object DeleteLinkageCancelClick : View.OnClickListener {
    override fun onClick(view: View?) {
        DialogUtil.dismissDialog()
    }
}
