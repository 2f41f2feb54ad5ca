package com.velrivik.devicelist.ui.scan

import android.view.View

import com.velrivik.base.utils.DialogUtil

internal object ActivityScanQrInitDataClosure2 : View.OnClickListener {
    override fun onClick(v: View?) {
        DialogUtil.dismissDialog()
    }

}
