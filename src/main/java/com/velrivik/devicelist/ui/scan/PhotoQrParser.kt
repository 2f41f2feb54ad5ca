/*
 * Runnable that decodes a QR image file with ZXing, falls back to ZBar, then posts the result to
 * the activity.
 */
package com.velrivik.devicelist.ui.scan

import android.text.TextUtils

import cn.bertsir.zbar.utils.QRUtils

import com.king.zxing.util.CodeUtils

internal class PhotoQrParser(private val activity: ActivityScanQr, private val path: String) : Runnable {
    override fun run() {
        var result = CodeUtils.parseCode(path)
        // Fall back to ZBar when ZXing finds nothing
        if (TextUtils.isEmpty(result))
            result = QRUtils.getInstance().decodeQRcode(path)
        // The result is handed over even when both decoders find nothing.
        activity.runOnUiThread { activity.handleQrCode(result) }
    }
}
