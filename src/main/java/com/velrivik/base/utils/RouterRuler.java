/*
 * Wraps ARouter so the app opens its screens by route path instead of by class. Each route path is
 * a string constant, and each typed start method packs its arguments into a Bundle under fixed
 * keys, then hands off to startActivity or startActivityForResult. Those two methods build an
 * ARouter Postcard, attach the Bundle, navigate, and close the caller on arrival only when
 * finishSelf is true. init must run once with the Application before any navigation. getInstance
 * returns one lazily created shared instance.
 */
package com.velrivik.base.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivik.base.bean.QRShareBean;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.TBProduct;

/**
 * ARouter
 *
 */
public class RouterRuler {

    /**
     * ARouter finds each destination by the exact string it registered, so changing a constant
     * without changing the destination's registration breaks that navigation. ARouter groups
     * routes by the first path segment, for example "setupnet" for the network setup screens.
     */
    public static final String ROUTER_PATH_WELCOME_ACTIVITY = "/app/WelcomeActivity";

    public static final String ROUTER_PATH_HOME_ACTIVITY = "/main/HomePageActivity";

    public static final String ROUTER_PATH_LOGIN_ACTIVITY = "/user/ActivityForLogin";

    public static final String ROUTER_PATH_ADD_DEVICE_ACTIVITY = "/setupnet/ActivityAddDevice";

    public static final String ROUTER_PATH_HONEYCOMB_ACTIVITY = "/setupnet/HoneycombActivity";

    public static final String ROUTER_PATH_HONEYCOMB_BIND_ACTIVITY = "/setupnet/HoneycombBindActivity";

    public static final String ROUTER_PATH_NET_FIRST_ACTIVITY = "/setupnet/ActivityNetFirst";

    public static final String ROUTER_PATH_NET_BIND_FAIL_ACTIVITY = "/setupnet/ActivityNetBindFail";

    public static final String ROUTER_PATH_MORE_ACTIVITY = "/device_list/ActivityMore";

    public static final String ROUTER_PATH_FIRMWARE_UPDATE_ACTIVITY = "/device_list/ActivityFirmwareUpdate";

    public static final String ROUTER_PATH_FEEDBACK_ACTIVITY = "/user/ActivityFeedback";

    public static final String ROUTER_PATH_USER_GUIDE_ACTIVITY = "/user/ActivityUserGuide";//用户指南

    public static final String ROUTER_PATH_NET_BLE_FIRST_ACTIVITY = "/setupnet/BleFirstActivity";//蓝牙配置

    public static final String ROUTER_PATH_SCAN_QR_ACTIVITY = "/device_list/ActivityScanQr";

    public static final String ROUTER_PATH_SCAN_FAIL_ACTIVITY = "/device_list/ActivityScanFail";

    public static final String ROUTER_PATH_MESSAGE_CENTER_ACTIVITY = "/message_center/MessageCenterActivity";

    public static final String ROUTER_PATH_COMMON_WEB_ACTIVITY = "/base/CommonWebPageActivity";

    /**
     * Only the four-argument startDeviceDetailActivity uses this path; the three-argument overload
     * reaches it through that method.
     */
    public static final String ROUTER_PATH_DEVICE_DETAIL_ACTIVITY = "/rn/RNPageActivity";

    public static final String ROUTER_PATH_FAMILY_MANAGEMENT_ACTIVITY = "/user/FamilyManagementActivity";
    public static final String ROUTER_PATH_ROOM_MANAGEMENT_ACTIVITY = "/user/RoomManagementActivity";
    public static final String ROUTER_PATH_MOVE_TO_ROOM_ACTIVITY = "/user/MoveToRoomActivity";
    public static final String ROUTER_PATH_FAMILY_LOCATION_ACTIVITY = "/user/FamilyLocationActivity";
    public static final String ROUTER_PATH_TIMING_ACTIVITY = "/device_list/TimingActivity";
    public static final String ROUTER_PATH_TIMING_LIST_ACTIVITY = "/device_list/TimingListActivity";
    public static final String ROUTER_PATH_REPAIR_LIST_ACTIVITY = "/user/RepairListActivity";

    public static final String ROUTER_PATH_REFRIGERATOR_ACTIVITY = "/refrigerator/RefrigeratorActivity";

    public static final String ROUTER_PATH_NORITZ_ACTIVITY = "/noritz/NoritzDeviceActivity";


    /**
     * Null until the first getInstance call, then shared by every caller for the life of the
     * process.
     */
    private static RouterRuler sRouterRuler;

    private RouterRuler(){}

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from each creating an instance.
     */
    public static RouterRuler getInstance(){
        if(sRouterRuler == null){
            synchronized (RouterRuler.class){
                if(sRouterRuler == null){
                    sRouterRuler = new RouterRuler();
                }
            }
        }

        return sRouterRuler;
    }

    /**
     * The debug and log switches are set before ARouter.init so they apply from initialization on.
     * When isOpenLog is false, ARouter initializes with its defaults.
     */
    public void init(Application application, boolean isOpenLog){
        if(isOpenLog){
            ARouter.openDebug();
            ARouter.openLog();
        }
        ARouter.init(application);
    }

    /**
     * navigation() without a Context returns the resolved object instead of starting an Activity.
     * The cast throws ClassCastException if the route resolves to something that is not an
     * androidx Fragment.
     */
    public Fragment getFragmentByUrl(String url){
        return (Fragment) ARouter.getInstance().build(url).navigation();
    }

    /**
     * 进入WelcomeActivity，调用后同时会finish当前调用的页面
     *
     * @param context
     */
    public void startWelcomeActivity(Context context) {
        // finishSelf is true, so the calling page closes as soon as ARouter reports arrival at the
        // welcome page.
        startActivity(context, ROUTER_PATH_WELCOME_ACTIVITY, null, true);
    }


    /**
     * 进入LoginActivity
     *
     * @param context
     */
    public void startLoginActivity(Context context, Bundle bundle) {
        // bundle may be null and is passed to with() unchanged. Like the welcome and home routes,
        // this closes the caller on arrival.
        startActivity(context, ROUTER_PATH_LOGIN_ACTIVITY, bundle, true);
    }


    /**
     * 进入HomeActivity
     *
     * @param context
     */
    public void startHomeActivity(Context context) {
        // Closes the caller on arrival. Called from an Activity, the home page opens and the
        // caller finishes; called with a non-Activity Context, nothing is finished.
        startActivity(context, ROUTER_PATH_HOME_ACTIVITY, null, true);
    }


    /**
     * 进入AddDeviceActivity
     *
     * @param context
     */
    public void startAddDeviceActivity(Context context,boolean isUserGuide) {
        Bundle bundle = new Bundle();
        // The destination must read the key "isUserGuide". The caller stays open because
        // finishSelf is false.
        bundle.putBoolean("isUserGuide",isUserGuide);
        startActivity(context, ROUTER_PATH_ADD_DEVICE_ACTIVITY, bundle, false);
    }


    /**
     * 进入HoneycombActivity
     *
     * @param context
     */
    public void startHoneycombActivity(Context context, TBProduct product) {
        Bundle bundle = new Bundle();
        // The same "product" key also carries a TBProduct to the user guide and scan QR routes.
        bundle.putParcelable("product", product);
        startActivity(context, ROUTER_PATH_HONEYCOMB_ACTIVITY, bundle, false);
    }



    /**
     * 进入HoneycombBindActivity
     *
     * @param context
     */
    public void startHoneycombBindActivity(Context context, FamilyEntity family, QRShareBean qrShareBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("family", family);
        // Two Parcelables travel together, the family under "family" and the QR share data under
        // "qr".
        bundle.putParcelable("qr", qrShareBean);
        startActivity(context, ROUTER_PATH_HONEYCOMB_BIND_ACTIVITY, bundle, false);
    }

    /**
     * 进入NetFirstActivity
     *
     * @param context
     */
    public void startNetFirstActivity(Context context, String productId) {
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        startActivity(context, ROUTER_PATH_NET_FIRST_ACTIVITY, bundle, false);
    }

    /**
     * 进入NetBindFailActivity
     *
     * @param context
     */
    public void startNetBindFailActivity(Context context, String productId,String tip) {
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        // The failure screen receives the product id and a free-text tip under "productId" and
        // "tip".
        bundle.putString("tip", tip);
        startActivity(context, ROUTER_PATH_NET_BIND_FAIL_ACTIVITY, bundle, false);
    }

    /**
     * 进入BleFirstActivity
     *
     * @param context
     */
    public void startBleFirstActivity(Context context, String productId, String productCode, String mac) {
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        bundle.putString("productCode", productCode);
        // The product identifiers and the MAC address are stored as three separate string keys for
        // the BLE setup screen.
        bundle.putString("mac", mac);
        startActivity(context, ROUTER_PATH_NET_BLE_FIRST_ACTIVITY, bundle, false);
    }

    /**
     * 进入MoreActivity
     *
     * @param context
     */
    public void startMoreActivity(Context context, String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        startActivity(context, ROUTER_PATH_MORE_ACTIVITY, bundle, false);
    }

    /**
     * Takes an Activity because a result can only come back to an Activity. The request code is
     * fixed at 100, so the caller's onActivityResult must check for 100.
     */
    public void startFirmwareUpdateActivity(Activity  context, String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        startActivityForResult(context,100,ROUTER_PATH_FIRMWARE_UPDATE_ACTIVITY, bundle, false);
    }

    /**
     * isDemo must not be null. putBoolean takes a primitive, so a null Boolean is unboxed and
     * throws NullPointerException before navigation.
     */
    public void startMoreActivity(Context context, String deviceId,Boolean isDemo) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putBoolean("demo",isDemo);
        startActivity(context, ROUTER_PATH_MORE_ACTIVITY,bundle, false);
    }

    /**
     * 进入FeedbackActivity
     *
     * @param context
     */
    public void startFeedbackActivity(Context context, boolean isDevice, String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isDevice", isDevice);
        // deviceId is stored even when isDevice is false, so it may be null there.
        bundle.putString("deviceId", deviceId);
        startActivity(context, ROUTER_PATH_FEEDBACK_ACTIVITY, bundle, false);
    }

    /**
     * 进入UserGuide
     *
     * @param context
     */
    public void startUserGuideActivity(Context context, TBProduct product) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", product);
        startActivity(context, ROUTER_PATH_USER_GUIDE_ACTIVITY, bundle, false);
    }

    /**
     * 进入ScanQR
     *
     * @param context
     */
    public void startScanQRActivity(Context context) {
        // This overload sends an empty Bundle rather than null, so a "product" lookup on the
        // destination finds nothing.
        startActivity(context, ROUTER_PATH_SCAN_QR_ACTIVITY, new Bundle(), false);
    }

    /**
     * 进入ScanQR
     *
     * @param context
     */
    public void startScanQRActivity(Context context,TBProduct product) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", product);
        startActivity(context, ROUTER_PATH_SCAN_QR_ACTIVITY, bundle, false);
    }

    /**
     * 进入ScanFail
     *
     * @param context
     */
    public void startScanFailActivity(Context context, String tips, Integer code, String title) {
        // Each extra is added only when its argument is non-null, and code is unboxed only after
        // its null check. For example, tips="x", code=null, title=null yields a Bundle holding
        // only "tips".
        Bundle bundle = new Bundle();
        if (tips != null) {
            bundle.putString("tips", tips);
        }
        if (code != null) {
            bundle.putInt("code", code);
        }

        if (title != null) {
            bundle.putString("title", title);
        }
        startActivity(context, ROUTER_PATH_SCAN_FAIL_ACTIVITY, bundle, false);
    }

    /**
     * 进入CommonWebPage
     *
     * @param context
     */
    public void startCommonWebPageActivity(Activity context, int requestCode,Bundle bundle) {
        // Both the request code and the Bundle come from the caller, so the caller decides which
        // request code onActivityResult must match.
        startActivityForResult(context, requestCode,ROUTER_PATH_COMMON_WEB_ACTIVITY, bundle, false);
    }

    /**
     * 进入MessageCenter
     *
     * @param context
     */
    public void startMessageCenterActivity(Context context) {
        startActivity(context, ROUTER_PATH_MESSAGE_CENTER_ACTIVITY, null, false);
    }

    public void startDeviceDetailActivity(Context context, String productId, String deviceId) {
        // Delegates with demo set to false, so callers that omit the flag get the non-demo detail
        // page.
        startDeviceDetailActivity(context,productId,deviceId,false);
    }

    /**
     * 进入DeviceDetailActivity
     *
     * @param context
     */
    public void startDeviceDetailActivity(Context context, String productId, String deviceId,Boolean isDemo) {
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        bundle.putString("deviceId", deviceId);
        // Same rule as the other demo overloads: a null isDemo throws NullPointerException during
        // unboxing.
        bundle.putBoolean("demo",isDemo);
        startActivity(context, ROUTER_PATH_DEVICE_DETAIL_ACTIVITY, bundle, false);
    }

    /**
     * 进入  FamilyManagementActivity
     *
     * @param context
     */
    public void startFamilyManagementActivity(Context context) {
        startActivity(context, ROUTER_PATH_FAMILY_MANAGEMENT_ACTIVITY, null, false);
    }

    /**
     * 进入  RoomManagementActivity
     *
     * @param context
     */
    public void startRoomManagementActivity(Context context, FamilyEntity familyEntity) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("family", familyEntity);
        startActivity(context, ROUTER_PATH_ROOM_MANAGEMENT_ACTIVITY, bundle, false);
    }

    /**
     * 进入  MoveToRoomActivity
     *
     * @param context
     */
    public void startMoveToRoomActivity(Context context, FamilyEntity familyEntity, String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("family", familyEntity);
        // The single id is stored under the plural key "deviceIds", not "deviceId", so the
        // destination must read that key.
        bundle.putString("deviceIds", deviceId);
        startActivity(context, ROUTER_PATH_MOVE_TO_ROOM_ACTIVITY, bundle, false);
    }


    /**
     * 进入  FamilyLocationActivity
     *
     * @param context
     */
    public void startFamilyLocationActivity(Context context, FamilyEntity familyEntity) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("family", familyEntity);
        startActivity(context, ROUTER_PATH_FAMILY_LOCATION_ACTIVITY, bundle, false);
    }

    /**
     * 进入  TimingActivity
     *
     * @param context
     */
    public void startTimingActivity(Activity context,int requestCode, Bundle bundle) {
        // Like the web page route, the caller supplies both the request code and the extras.
        startActivityForResult(context,requestCode,ROUTER_PATH_TIMING_ACTIVITY, bundle, false);
    }

    /**
     * 进入  TimingListActivity
     *
     * @param context
     */
    public void startTimingListActivity(Context context, String deviceId,String productId,Boolean isDemo) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putString("productId", productId);
        // demo is stored alongside both ids. A null isDemo fails here before any navigation.
        bundle.putBoolean("demo",isDemo);
        startActivity(context, ROUTER_PATH_TIMING_LIST_ACTIVITY, bundle, false);
    }

    /**
     * 进入  RepairList
     *
     * @param context
     */
    public void startRepairListActivity(Context context) {
        startActivity(context, ROUTER_PATH_REPAIR_LIST_ACTIVITY, null, false);
    }

    /**
     * 进入  Refrigerator
     *
     * @param context
     */
    public void startRefrigeratorActivity(Context context, String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        startActivity(context, ROUTER_PATH_REFRIGERATOR_ACTIVITY, bundle, false);
    }

    /**
     * 进入  Noritz
     *
     * @param context
     */
    public void startNoritzActivity(Context context, String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        startActivity(context, ROUTER_PATH_NORITZ_ACTIVITY, bundle, false);
    }



    /**
     * 用来跳转Activity
     *
     * @param context
     * @param path
     * @param finishSelf true表示finish当前的Activity
     */
    public void startActivity(final Context context, String path, Bundle bundle, final boolean finishSelf) {
        // Every plain start method above ends here. with(bundle) attaches the extras, and
        // navigation(context, callback) starts the destination through the given Context.
        ARouter.getInstance().build(path).with(bundle).navigation(context, new NavigationCallback() {
            @Override
            public void onFound(Postcard postcard) {

            }

            // These callbacks do nothing, so a route that cannot be found or is interrupted
            // produces no action or signal from this method.
            @Override
            public void onLost(Postcard postcard) {

            }

            @Override
            public void onArrival(Postcard postcard) {
                // Only an Activity can be finished. With an Application or other non-Activity
                // Context, the caller stays open even when finishSelf is true.
                if (finishSelf && context != null && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }

            @Override
            public void onInterrupt(Postcard postcard) {

            }
        });
    }

    public void startActivityForResult(final Activity  activity, int requestCode,String path, Bundle bundle, final boolean finishSelf) {
        // Passing requestCode makes ARouter start the destination for a result, so the result is
        // delivered to this activity's onActivityResult.
        ARouter.getInstance().build(path).with(bundle).navigation(activity,requestCode, new NavigationCallback() {
            @Override
            public void onFound(Postcard postcard) {

            }

            @Override
            public void onLost(Postcard postcard) {

            }

            @Override
            public void onArrival(Postcard postcard) {
                // Every start method here passes false, so this branch runs only for outside
                // callers that ask to close the starting Activity on arrival.
                if (finishSelf && activity != null && activity instanceof Activity) {
                    activity.finish();
                }
            }

            @Override
            public void onInterrupt(Postcard postcard) {

            }
        });
    }

}
