/*
 * Static helpers for the image-picking flow: a cache directory, a file path for a picked uri, a
 * size-bounded bitmap decode, and toast shortcuts through SingleToast. The path and decode helpers
 * return null instead of throwing.
 */
package com.velrivik.base.view.ucrop.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.velrivik.base.utils.SingleToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 取图用的工具：缓存目录、uri转路径、按尺寸解码图片、提示
 */
public class ObtainImgUtils {

    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 缓存目录：有sd卡时用外部缓存目录，否则用内部缓存目录
     */
    public static String getCacheDir(Context context) {
        // getExternalCacheDir can return null even when storage is mounted, so the internal cache
        // directory is the fallback.
        File dir = isSDCardEnable() ? context.getExternalCacheDir() : null;
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }

    /**
     * uri对应的文件路径，找不到时为null
     */
    public static String getPathByUri4kitkat(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already holds the path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Reads the media store's DATA column; providers without that column end in null.
            String[] projection = {MediaStore.Images.Media.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } catch (RuntimeException e) {
                // Covers query and column errors, such as getColumnIndexOrThrow when DATA is
                // absent.
                return null;
            }
        }
        return null;
    }

    public static void showToast(Context context, String msg) {
        SingleToast.show(context, msg);
    }

    public static void showToast(Context context, int msgRes) {
        SingleToast.show(context, context.getString(msgRes));
    }

    /**
     * 按不小于width*height的尺寸缩小解码，避免内存溢出
     */
    public static Bitmap safeDecodeStream(Context context, Uri uri, int width, int height) {
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size and allocates no pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // Doubles the sample size while halving still leaves both sides at or above the
            // target. For 4000x3000 with a 1000x750 target, it goes to 2, then 4, stops before 8,
            // and decodes to 1000x750.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            // The first stream is used up, so the uri is opened again for the pixel pass.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            // Returns null on any open or decode failure; decodeStream itself also returns null
            // for data it cannot decode.
            return null;
        }
    }
}
