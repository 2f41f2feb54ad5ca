/*
 * Singleton click listener that only closes the current DialogUtil dialog and ignores the clicked
 * view.
 */
package com.velrivik.tsmart.user.ui.family

import android.view.View
import com.velrivik.base.utils.DialogUtil

internal object DeleteRoomCancelClick : View.OnClickListener {
    override fun onClick(view: View?) {
        // 关闭弹窗
        DialogUtil.dismissDialog()
    }
}
