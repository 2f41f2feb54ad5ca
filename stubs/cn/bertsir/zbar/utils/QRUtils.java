// Stand-in for ZBar QR (cn.bertsir.zbar, not on Maven Central): decodes the QR code in a picture file
// with ZXing's QR reader (com.google.zxing:core) in its "try harder" mode; "" when it finds none.
package cn.bertsir.zbar.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

public class QRUtils {
    private static final QRUtils INSTANCE = new QRUtils();

    public static QRUtils getInstance() {
        return INSTANCE;
    }

    public String decodeQRcode(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return "";
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (Exception e) {
            return "";
        }
    }
}
