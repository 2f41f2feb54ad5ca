// Stand-in for the support library's ActivityCompat, which ARouter 1.5.2 (built before AndroidX) calls
// to start a route's activity; on a device jetifier rewrites that call to AndroidX's ActivityCompat,
// and this hands it on the same way.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityCompat {

    public static void startActivity(Context context, Intent intent, Bundle options) {
        androidx.core.app.ActivityCompat.startActivity(context, intent, options);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        androidx.core.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
    }
}
