package com.velrivik.smartlib.ui.scene

import android.view.View
import com.velrivik.base.utils.DialogUtil

internal object SceneActivityInitDataClosure2 : View.OnClickListener {
    override fun onClick(v: View?) {
        DialogUtil.dismissDialog()
    }
}
