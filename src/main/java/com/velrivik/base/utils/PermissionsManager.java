/*
 * Wraps the runtime-permission flow for one Activity or Fragment. requestPermissions filters out
 * permissions already granted and asks the platform only for the rest. The host must forward its
 * own onRequestPermissionsResult here so the stored callback hears the final outcome. That
 * callback field is overwritten by every request, so results go to the most recent caller's
 * callback.
 */
package com.velrivik.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理 Activity/Fragment中使用 ，最后在实现的onRequestPermissionsResult中调用onRequestPermissionsResult(...)
 *
 */
public class PermissionsManager {

    /**
     * Each constructor sets only one of these two fields; wherever both are checked, activity is
     * tried first.
     */
    private Activity activity;
    private Fragment fragment;
    /**
     * Callback from the latest requestPermissions call, used when results are forwarded later.
     */
    private RequestPermissionCallBack requestCallBack;

    public PermissionsManager(Activity activity) {
        this.activity = activity;
    }
    public PermissionsManager(Fragment fragment) {
        this.fragment = fragment;
    }

    public void requestPermissions(int permissionsRequestCode, RequestPermissionCallBack callback, String... permissions) {
        this.requestCallBack = callback;
        // Below API 23, success is reported at once without checking.
        if (Build.VERSION.SDK_INT < 23) {
            if (callback != null) callback.onPermissionsSuccess(permissionsRequestCode);
        } else {
            //检查权限
            Context context = activity != null ? activity : (fragment != null ? fragment.getContext() : null);
            // Throws only when there is no context and a callback was supplied.
            if (context == null && callback != null) {
                throw new IllegalArgumentException("when new PermissionManager,please provide activity or fragment instance");
            }
            List<String> permissionList = new ArrayList<>();
            for (String permission : permissions
            ) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    //无权限加入申请集合
                    permissionList.add(permission);
                }
            }
            // If nothing is missing, including when no permissions are passed, success is reported
            // immediately with no platform request.
            if (!permissionList.isEmpty()) {
                String[] pers = new String[permissionList.size()];
                permissionList.toArray(pers);

                //申请权限
                if (activity != null) {
                    ActivityCompat.requestPermissions(activity, pers, permissionsRequestCode);
                } else if (fragment != null) {
                    // On the fragment path, the fragment's own onRequestPermissionsResult receives
                    // the answer.
                    fragment.requestPermissions(pers, permissionsRequestCode);
                }
            } else {
                if(callback != null)callback.onPermissionsSuccess(permissionsRequestCode);
            }
        }
    }

    public interface RequestPermissionCallBack {
        void onPermissionsSuccess(int requestCode);

        void onPermissionsFailure(int requestCode);
    }

    /**
     * 在页面的onRequestPermissionsResult方法中调用此方法
     *
     * @param requestCode
     * @param grantResults
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Success needs at least one result and every result granted. For example, {GRANTED,
        // DENIED} fails, and an empty array also counts as failure. requestCode is passed through
        // unchanged and is not compared with the code that was requested.
        boolean result = grantResults.length > 0;
        for (int grantResult : grantResults
        ) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        if (result) {
            if(requestCallBack != null)requestCallBack.onPermissionsSuccess(requestCode);

        } else {
            if(requestCallBack != null)requestCallBack.onPermissionsFailure(requestCode);
        }
    }

    /**
     * Probes the location service first. If the lookup or getAllProviders throws, including when
     * neither host is set, failure is reported and no request is made; otherwise it delegates to
     * requestPermissions.
     */
    public void checkLocationsPermission(int permissionsRequestCode, RequestPermissionCallBack callback, String... permissions) {
        try{
            LocationManager lm = (LocationManager) (activity != null ? activity : fragment.getContext()).getSystemService(Context.LOCATION_SERVICE);
            lm.getAllProviders();
        }catch (Exception e){
            if(callback != null)callback.onPermissionsFailure(permissionsRequestCode);
            return;
        }
        requestPermissions(permissionsRequestCode,callback,permissions);
    }
}
