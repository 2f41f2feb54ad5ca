/*
 * Replaces one of Typeface's built-in font fields with a font loaded from the app's assets. Every
 * later use of that field, anywhere in the process, then draws with the asset font.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * 用assets中的字体替换系统默认字体
 */
public class FontsOverride {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            // The null target only works for a static field. If the asset or the field is missing,
            // or the set fails, the exception is caught and logged, and the old font stays.
            field.set(null, regular);
        } catch (Exception e) {
            Log.w("FontsOverride", "font " + fontAssetName + " not set: " + e);
        }
    }
}
