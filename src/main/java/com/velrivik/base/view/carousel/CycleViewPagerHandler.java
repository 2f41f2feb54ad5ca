/*
 * Handler that only stores the context it is given, adding no message handling.
 */
package com.velrivik.base.view.carousel;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler{
    Context context;

    public CycleViewPagerHandler(Context context) {
        this.context = context;
    }
}
