/*
 * App-side MQTT client kept as one shared instance. connectCloud stores a client id and token, and
 * cloudLogin points the base client at the configured host with those credentials. The reconnect
 * runnable later calls the same login with the stored values. Topic helpers subscribe to the
 * user's business response topic and to per-device upload topics, and the send helpers target the
 * matching download topics. Each incoming payload is parsed as JSON and routed on its "method"
 * field. Online-status, data-change and firmware-progress messages go to registered callbacks and
 * to device objects looked up through the cloud device manager. Unknown methods go to the base
 * class.
 */
package com.velrivik.tsmart;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.lib.mqtt.MqttSendCallback;
import com.velrivik.tsmart.entity.DeviceOnlineStatus;
import com.velrivik.tsmart.entity.FirmwareUpdateResult;
import com.velrivik.tsmart.entity.MqttData;
import com.velrivik.tsmart.entity.MqttDataRec;
import com.velrivik.tsmart.entity.MqttResponse;
import com.velrivik.tsmart.interfaces.DeviceAttribueUpdateCallback;
import com.velrivik.tsmart.interfaces.DeviceBindCallback;
import com.velrivik.tsmart.interfaces.DeviceOnlineStatusCallback;
import com.velrivik.tsmart.interfaces.FirmwareUpdateResultCallback;
import com.velrivik.tsmart.interfaces.IAppMqtt;
import com.velrivik.tsmart.interfaces.ICloudDeviceManager;
import com.velrivik.tsmart.interfaces.ICloudUserManager;
import com.velrivik.tsmart.interfaces.ITBDevice;
import com.velrivik.tsmart.interfaces.InitOptions;
import com.velrivik.tsmart.interfaces.ShareDevicePushCallback;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;
import com.velrivik.tsmart.interfaces.WarningPushCallback;
import com.velrivik.tsmart.utils.MyLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppMqtt extends BaseMqtt implements IAppMqtt {

    /**
     * Not volatile and cleared by release(), so the next instance() call after a release builds a
     * fresh object.
     */
    private static AppMqtt mManager = null;
    private String token;
    ICloudUserManager mCloudUser;
    ICloudDeviceManager mCloudDevice;
    private WarningPushCallback warningPushCallback;
    private FirmwareUpdateResultCallback mFirmwareUpdateResultCallback;
    private DeviceBindCallback mDeviceUnbindCallback;
    private ShareDevicePushCallback shareDevicePushCallback;
    /**
     * Registered online-status listeners, kept free of duplicates by registerOnlineStatusCallback.
     * Each "online" message is delivered to every listener in registration order.
     */
    private List<DeviceOnlineStatusCallback> mOnlineStatusCallbacks = new ArrayList<>();


    private AppMqtt() {
    }

    @Override
    public void release() {
        super.release();
        // Clears the shared reference after the base teardown. Callers still holding the old
        // object keep a released instance.
        mManager = null;
    }

    public static IAppMqtt instance() {
        if (mManager == null) {
            // Locks on BaseMqtt.class rather than on this class.
            synchronized (BaseMqtt.class) {
                if (mManager == null) {
                    mManager = new AppMqtt();
                }
            }
        }
        return mManager;
    }

    @Override
    public void init(Context context) {
        // With no options, null is passed on to the base client setup.
        initMqttClient(context, null);
    }

    @Override
    public void init(Context context, InitOptions options) {
        initMqttClient(context, options);
    }

    @Override
    public void connectCloud(String clientId, String token) {
        this.clientId = clientId;
        this.token = token;
        // Login runs at once. The stored clientId and token are also what the reconnect runnable
        // uses later.
        cloudLogin();
    }

    private void cloudLogin() {
        // If the client has not been created or either credential is empty, connectCallback (when
        // set) gets -1 with a diagnostic text and no connection is attempted.
        if (mqttClient == null || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(token)) {
            if (connectCallback != null) {
                connectCallback.onConnectChange(-1, "token:" + token + ";clientId:" + clientId + ";mqttClient:" + mqttClient);
            }
            return;
        }
        // Reconnects only when not connected or when the token differs from the client's current
        // password. A call with the same token while connected does nothing.
        if (!isCloudConnect() || !token.equals(mqttClient.getmPassword())) {
            mqttClient.setServerHost(TSmartEnvironment.getMqttHostPort());
            mqttClient.setClientId(clientId);
            // The user name is the token prefixed with "app/", and the password is the bare token.
            mqttClient.setUserName("app/" + token);
            mqttClient.setPassword(token);
            mqttClient.connect();
        }
    }

    @Override
    public void subscribeCommonTopic() {
        super.subscribeCommonTopic();
        if (mqttClient != null) {
            // Without a cloud user manager this map stays empty, so only the base class's common
            // topics get subscribed.
            Map<String, Integer> topicMap = new HashMap<>(0);
            if (mCloudUser != null) {
                // Topic is the user id plus "/business/response/v2" at QoS 0. For example, user id
                // "42" gives "42/business/response/v2".
                topicMap.put(mCloudUser.loginUser().getUserId() + "/business/response/v2", 0);
            }
            mqttClient.subscribeTopics(topicMap);
        }
    }

    @Override
    public void unSubscribeCommonTopic() {
        super.unSubscribeCommonTopic();
        if (mqttClient != null && mCloudUser != null) {
            // Must build the same string as subscribeCommonTopic, or the subscription stays
            // active.
            mqttClient.unsubscribeTopic(mCloudUser.loginUser().getUserId() + "/business/response/v2");
        }

    }

    @Override
    public void subscribeDeviceDataTopic(ITBDevice device, int qos) {
        if (device != null) {
            subscribeDeviceDataTopic(device.getProductId(), device.getDeviceUid(), qos);
        }

    }

    @Override
    public void subscribeDeviceDataTopic(String productId, String uid, int qos) {
        if (mqttClient != null) {
            Map<String, Integer> topicMap = new HashMap<>(0);
            // For example, product "p1" and uid "u9" give "p1/u9/upload/point/data" at the
            // caller's QoS.
            topicMap.put(productId + "/" + uid + "/upload/point/data", qos);
            mqttClient.subscribeTopics(topicMap);
        }
    }

    @Override
    public void unSubscribeDeviceDataTopic(ITBDevice device) {
        if (device != null) {
            unSubscribeDeviceDataTopic(device.getProductId(), device.getDeviceUid());
        }
    }

    @Override
    public void unSubscribeDeviceDataTopic(String productId, String uid) {
        if (mqttClient != null) {
            mqttClient.unsubscribeTopic(productId + "/" + uid + "/upload/point/data");
        }
    }


    @Override
    public void sendDataPoint(ITBDevice tbDevice, List<TBAttribute> dataPoints, MqttSendCallback callback) {
        // tbDevice is dereferenced without a check, so it must be non-null. Its external address
        // is sent as the mac.
        sendDataPoint(tbDevice.getProductId(), tbDevice.getDeviceUid(), tbDevice.getExtAddr(), dataPoints, callback);
    }

    @Override
    public void sendDataPoint(String cloudProductId, String cloudUid, List<TBAttribute> Attributes, MqttSendCallback callback) {
        // An empty mac is used when the caller gives none.
        sendDataPoint(cloudProductId, cloudUid, "", Attributes, callback);
    }

    @Override
    public void sendDataPoint(String cloudProductId, String cloudUid, String mac, List<TBAttribute> Attributes, MqttSendCallback callback) {
        // Hands the "/download/point/data" suffix to the base overload, which builds and sends the
        // message.
        sendDataPoint(cloudProductId, cloudUid, "/download/point/data", mac, Attributes, callback);
    }

    @Override
    public void sendDataPoint(String cloudProductId, String cloudUid, String mac, int cmd, List<TBAttribute> Attributes, MqttSendCallback callback) {
        // Same as the overload above, but the caller's cmd value is passed through.
        sendDataPoint(cloudProductId, cloudUid, "/download/point/data", mac, cmd, Attributes, callback);
    }

    @Override
    public void sendSubDataPoint(String gatewayProductId, String gatewayUid, List<MqttData> mqttDatas, MqttSendCallback callback) {
        // Sub-device data is sent under the gateway's product id and uid.
        sendSubDataPoint(gatewayProductId, gatewayUid, "/download/point/data", mqttDatas, callback);
    }

    @Override
    public void sendPassData(ITBDevice tbDevice, byte[] bytes, MqttSendCallback sendCallback) {
        sendPassData(tbDevice.getProductId(), tbDevice.getDeviceUid(), bytes, sendCallback);
    }

    @Override
    public void sendPassData(String productId, String uid, byte[] bytes, MqttSendCallback sendCallback) {
        // Raw bytes go to productId/uid/download/passdata, with an empty string and 0 as the base
        // method's extra arguments.
        sendMqttData(productId + "/" + uid + "/download/passdata", bytes, "", 0, sendCallback);
    }

    @Override
    protected void handelMqttDisconnect(int connect) {
        // For codes 4, 5, 6 and 32109, when a cloud user manager is set, it is asked to recheck
        // the HTTP token and the base disconnect handling is skipped. Without a manager, or for
        // any other code, the base class handles the disconnect.
        if (4 == connect ||
                5 == connect ||
                6 == connect ||
                32109 == connect) {
            if (mCloudUser != null) {
                mCloudUser.needCheckHttpToken();
                return;
            }
        }
        super.handelMqttDisconnect(connect);
    }

    @Override
    protected Runnable getReConnectRunnable() {
        // Returns the same field each time, so removeRunnable in the base class can cancel a
        // pending reconnect by identity.
        return mReConnectRunnable;
    }

    private Runnable mReConnectRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes any still-queued copy of itself before logging in, so a pending reconnect
            // does not fire a second login.
            removeRunnable(getReConnectRunnable());
            cloudLogin();

        }
    };

    /**
     * 设置云用户实例
     */
    @Override
    public void setCloudUser(ICloudUserManager manager) {
        mCloudUser = manager;
    }

    /**
     * 云设备管理类
     */
    @Override
    public void setCloudDeviceManager(ICloudDeviceManager manager) {
        mCloudDevice = manager;
    }

    /**
     * 设置设备告警推送
     */
    @Override
    public void setWarningPushCallback(WarningPushCallback callback) {
        warningPushCallback = callback;
    }

    /**
     * 设置设备共享相关推送
     */
    @Override
    public void setShareDevicePushCallback(ShareDevicePushCallback callback) {
        shareDevicePushCallback = callback;
    }

    /**
     * 注册设备在线状态回调（在线离线）
     */
    @Override
    public void registerOnlineStatusCallback(DeviceOnlineStatusCallback callback) {
        // The contains check keeps a listener from being added twice and being notified twice per
        // message.
        if (!mOnlineStatusCallbacks.contains(callback)) {
            mOnlineStatusCallbacks.add(callback);
        }
    }

    /**
     * 设备在线状态解除注册
     */
    @Override
    public void unregisterOnlineStatusCallback(DeviceOnlineStatusCallback callback) {
        // Matching uses equals, as in registration.
        if (mOnlineStatusCallbacks.contains(callback)) {
            mOnlineStatusCallbacks.remove(callback);
        }
    }

    /**
     * 设置固件更新结果回调
     */
    @Override
    public void setFirmwareUpdateResultCallback(FirmwareUpdateResultCallback callback) {
        mFirmwareUpdateResultCallback = callback;
    }

    /**
     * 设置设备解绑回调
     */
    @Override
    public void setDeviceUnbindCallback(DeviceBindCallback callback) {
        mDeviceUnbindCallback = callback;
    }

    @Override
    public void onMqttReceive(String topic, byte[] payload) {
        // The first parse reads only the method name, with data left untyped. Each handler then
        // parses the same payload again with its own typed data shape. The bytes are decoded with
        // the platform default charset.
        Type type = new TypeToken<MqttResponse<Object>>() {
        }.getType();
        MqttResponse<Object> response = mGson.fromJson(new String(payload), type);
        switch (response.method) {
            // These five methods are only logged and produce no callbacks.
            case "appointment": //预约单次下发
                MyLogger.commLog().i("MqttCommonMethod.APPOINTMENT");
                break;
            case "area": //行政区域下发
                MyLogger.commLog().i("MqttCommonMethod.AREA");
                break;
            case "version": //协议版本下发
                MyLogger.commLog().i("MqttCommonMethod.VERSION");
                break;
            case "bind"://基础绑定指令
                MyLogger.commLog().i("MqttCommonMethod.BIND");
                break;
            case "syncTime"://时间同步
                MyLogger.commLog().i("MqttCommonMethod.SYNC_TIME");
                break;
            case "online"://在离线状态更新
                deviceOnlineStatue(payload);
                break;
            case "command"://数据变更下发
                updateDataPoint(payload);
                break;
            case "upgradeProgress"://固件更新结果
                firmwareUpdateResult(payload);
                break;
            default:
                super.onMqttReceive(topic, payload);
                break;
        }

    }

    private void updateDataPoint(byte[] payload) {
        Type type = new TypeToken<MqttResponse<List<MqttDataRec>>>() {
        }.getType();
        MqttResponse<List<MqttDataRec>> response = mGson.fromJson(new String(payload), type);
        // A message without data reaches no callbacks and updates no devices.
        if (response.data == null) {
            return;
        }

        // Listeners from the base class get the whole response first. Individual devices are
        // notified afterwards.
        for (DeviceAttribueUpdateCallback callback : mDeviceAttribueUpdateCallbacks) {
            callback.onDeviceAttributeUpdate(response);
        }
        for (MqttDataRec statue : response.data) {
            if (mCloudDevice != null) {
                // Each entry is matched by the message's common uid together with the entry's mac.
                // Entries with no matching device are skipped.
                ITBDevice device = mCloudDevice.findDeviceByDeviceMac(response.common.uid, statue.mac);
                if (device != null) {
                    device.notifyDataPointUpdate(statue.command);
                    MyLogger.commLog().i(device.getExtAddr() + ";updateDataPoint:" + statue.command);
                }

            }
        }
    }


    private void firmwareUpdateResult(byte[] payload) {
        Type type = new TypeToken<MqttResponse<List<FirmwareUpdateResult>>>() {
        }.getType();
        MqttResponse<List<FirmwareUpdateResult>> response = mGson.fromJson(new String(payload), type);
        // data is dereferenced here, so a progress message must carry a data list. The callback
        // receives the entire list.
        MyLogger.debugLog().d("firmwareUpdateResult:" + response.data.toString());
        if (mFirmwareUpdateResultCallback != null) {
            mFirmwareUpdateResultCallback.onFirmwareUpdateResult(response.data);
        }
    }

    private void deviceOnlineStatue(byte[] payload) {
        Type type = new TypeToken<MqttResponse<List<DeviceOnlineStatus>>>() {
        }.getType();
        MqttResponse<List<DeviceOnlineStatus>> response = mGson.fromJson(new String(payload), type);
        // Listeners receive the full status list first. Then each entry's deviceId is looked up
        // and that device's online flag is set, and unknown ids are ignored.
        for (DeviceOnlineStatusCallback callback : mOnlineStatusCallbacks) {
            callback.onlineStatusChange(response.data);
        }
        if (mCloudDevice != null) {
            for (DeviceOnlineStatus statue : response.data) {
                ITBDevice device = mCloudDevice.findDeviceByDeviceId(statue.getDeviceId());
                if (device != null) {
                    device.setOnline(statue.isOnline());
                }
            }
        }
    }


}
