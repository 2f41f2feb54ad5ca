/*
 * Builds a square QR code bitmap of the given pixel size from text, using zxing-lite, drawn in one
 * colour with a chosen quiet-zone margin.
 */
package com.velrivik.base.utils;

import android.graphics.Bitmap;

import androidx.annotation.ColorInt;

import com.google.zxing.EncodeHintType;
import com.king.zxing.util.CodeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片（zxing-lite）
 */
public class QrCodeUtils {

    /**
     * @param content 内容
     * @param size    宽高（像素）
     * @param color   码的颜色
     * @param margin  四周留白（码元个数）
     */
    public static Bitmap createQRCode(String content, int size, @ColorInt int color, int margin) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // The text is encoded as UTF-8, so non-ASCII content such as Chinese survives.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, margin);
        // Passes a null logo and a logo ratio of 0, so the code is drawn without an overlay.
        return CodeUtils.createQRCode(content, size, null, 0f, hints, color);
    }
}
