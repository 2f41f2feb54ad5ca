/*
 * Wraps Android runtime permission requests for an Activity or Fragment host and reports the
 * outcome through a callback. requestPermissions checks each permission; if all are already
 * granted, or the device is below API 23, it reports success at once, otherwise it asks the host
 * to prompt. The host must forward its permission result to onRequestPermissionsResult, which
 * answers through the callback saved by the latest requestPermissions call.
 */
package com.velrivik.base.view.ucrop.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PermissionsManager {

    /**
     * Replaced on every requestPermissions call, so only the most recent request's callback
     * receives a later result.
     */
    private RequestPermissionCallBack requestCallBack;
    private Activity activity;
    private Fragment fragment;

    public PermissionsManager(Activity activity) {
        this.activity = activity;
    }

    public PermissionsManager(Fragment fragment) {
        this.fragment = fragment;
    }

    public void requestPermissions(int permissionsRequestCode, RequestPermissionCallBack requestCallBack, String... permissions) {
        this.requestCallBack = requestCallBack;
        // Below API 23 permissions are granted at install time, so success is reported without any
        // check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (null != requestCallBack) {
                requestCallBack.onPermissionsSuccess(permissionsRequestCode);
            }
            return;
        } else {
            // The activity wins when both are set; a fragment whose getContext() returns null
            // leaves the context null.
            Context context = null == activity ? (null == fragment ? null : fragment.getContext()) : activity;
            // With a callback given, a missing host or a null fragment context fails here rather
            // than inside the permission check.
            if (null == context && null != requestCallBack) {
                throw new IllegalArgumentException("when new PermissionManager,please provide activity or fragment instance");
            }
            int result = PackageManager.PERMISSION_GRANTED;
            // A single denied permission is enough to request the whole list again, e.g. camera
            // granted plus storage denied re-requests both.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    result = PackageManager.PERMISSION_DENIED;
                }
            }
            if (result != PackageManager.PERMISSION_GRANTED) {//没有通过权限申请
                if (null != activity) {
                    ActivityCompat.requestPermissions(activity, permissions, permissionsRequestCode);
                } else if (null != fragment) {
                    fragment.requestPermissions(permissions, permissionsRequestCode);
                }
            } else {
                if (null != requestCallBack) {
                    requestCallBack.onPermissionsSuccess(permissionsRequestCode);
                }
            }
        }
    }

    /**
     * 权限申请结果回调
     *
     * @param requestCode  请求code
     * @param permissions  请求的权限
     * @param grantResults 对应权限的返回值(权限同意 or 权限拒绝)
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array counts as failure, and the request code is passed to the callback
        // without being matched.
        if (grantResults.length > 0 && allGranted(grantResults)) {  //同意了权限申请
            if (null != requestCallBack) {
                requestCallBack.onPermissionsSuccess(requestCode);
            }
        } else {
            if (null != requestCallBack) {
                requestCallBack.onPermissionsFailure(requestCode);
            }
        }
    }

    /**
     * Returns true for an empty array, which is why the caller checks the length first.
     */
    private static boolean allGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public interface RequestPermissionCallBack {
        void onPermissionsSuccess(int requestCode);

        void onPermissionsFailure(int requestCode);
    }
}
