// Stand-in for ZBar QR (cn.bertsir.zbar, not on Maven Central): decodes the QR code in a picture file
// with ZXing's QR reader (com.google.zxing:core) in its "try harder" mode and, where ZXing's finder misses
// a clean code that ZBar's scanner reads (large modules), as a plain code filling the picture; "" when it
// finds none.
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
        BinaryBitmap picture = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        for (DecodeHintType mode : new DecodeHintType[]{DecodeHintType.TRY_HARDER, DecodeHintType.PURE_BARCODE}) {
            hints.put(mode, Boolean.TRUE);
            try {
                return new QRCodeReader().decode(picture, hints).getText();
            } catch (Exception e) {
                // not found this way
            }
        }
        return "";
    }
}
