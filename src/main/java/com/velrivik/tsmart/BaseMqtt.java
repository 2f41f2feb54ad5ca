/*
 * Wraps an MQTT client for one cloud connection. initMqttClient builds the client once from
 * InitOptions and registers this object for connect and receive events, and release tears it down
 * so it can be built again. Connection changes go to a listener, and after a disconnect a
 * subclass-supplied reconnect runnable is posted on a main-looper Handler after autoReconnectDelay
 * milliseconds. Outgoing data points are wrapped in a JSON envelope with a timestamp and serial
 * before publishing. Incoming messages are routed by topic to either a notice callback or a
 * pass-through callback.
 */
package com.velrivik.tsmart;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.lib.mqtt.MqttClientImpl;
import com.velrivik.lib.mqtt.MqttCommand;
import com.velrivik.lib.mqtt.MqttConnectCallback;
import com.velrivik.lib.mqtt.MqttReceiveCallback;
import com.velrivik.lib.mqtt.MqttSendCallback;
import com.velrivik.lib.mqtt.utils.MqttSerialManager;
import com.velrivik.tsmart.entity.MqttCommon;
import com.velrivik.tsmart.entity.MqttData;
import com.velrivik.tsmart.entity.MqttResponse;
import com.velrivik.tsmart.entity.NoticeMessage;
import com.velrivik.tsmart.interfaces.DeviceAttribueUpdateCallback;
import com.velrivik.tsmart.interfaces.IBaseMqttLight;
import com.velrivik.tsmart.interfaces.InitOptions;
import com.velrivik.tsmart.interfaces.NoticesPushCallback;
import com.velrivik.tsmart.interfaces.PassDataCallback;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;
import com.velrivik.tsmart.utils.MyLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

public abstract class BaseMqtt implements MqttConnectCallback, MqttReceiveCallback, IBaseMqttLight {

    /**
     * Guards initMqttClient against running twice; only release clears it.
     */
    boolean init;
    Context mContext;
    MqttClientImpl mqttClient;
    MqttConnectCallback connectCallback;
    String clientId;
    /**
     * Created in initMqttClient and nulled in release; while it is null, postDelayedRunnable and
     * removeRunnable do nothing, so no reconnect can be queued before init or after release.
     */
    private Handler mHandler;
    /**
     * Milliseconds, handed straight to Handler.postDelayed.
     */
    int autoReconnectDelay = 5000;//设备自动重连间隔
    PassDataCallback passDataCallback;
    private NoticesPushCallback noticesPushCallback;//设备通知或事件

    /**
     * Registers GsonTypeAdapter.FACTORY; the same instance serializes outgoing envelopes and
     * parses incoming notices.
     */
    Gson mGson = buildGson();
    //设备属性和命令回调
    List<DeviceAttribueUpdateCallback> mDeviceAttribueUpdateCallbacks = new ArrayList<>();

    /**
     * Later calls are ignored until release runs; null options fall back to a default InitOptions.
     */
    void initMqttClient(Context context, InitOptions options) {
        if (init) {
            return;
        }
        init = true;
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        if (options == null) {
            options = new InitOptions();
        }
        SSLSocketFactory factory = null;
        // TLS is used only when requested and an SSL context exists; otherwise a null factory is
        // passed to the builder.
        if (options.useTLS && TSmartEnvironment.getSslContext(mContext) != null) {
            factory = TSmartEnvironment.getSslContext(mContext).getSocketFactory();
        }
        int connectionTimeout = options.connectTimeout;
        // Clamps the timeout to at least 10, so 3 becomes 10 while 30 stays 30.
        if (connectionTimeout < 10) {
            connectionTimeout = 10;
        }
        // Must run before the builder, which reads the host and port from TSmartEnvironment.
        changeHostAndPort(options);
        mqttClient = new MqttClientImpl.Builder().setConnectionTimeout(connectionTimeout).setCleanSession(options.cleanSession)
                .setSendDelay(options.sendDelay).setServerHost(TSmartEnvironment.getMqttHostPort()).setSocketFactory(factory)
                .setAliveInterval(options.aliveIntervalTimeout).openLog(TSmartEnvironment.openLog).build();
        // Routes the client's events back into onConnectChange and onMqttReceive.
        mqttClient.setConnectCallback(this);
        mqttClient.setReceiveCallback(this);
    }

    private static Gson buildGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapterFactory(GsonTypeAdapter.FACTORY);
        return builder.create();
    }


    @Override
    public void release() {
        if (mHandler != null) {
            // Drops every pending callback, including any queued reconnect, before the handler is
            // discarded.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mqttClient != null) {
            // Runs the unsubscribe hook while the client still exists, then releases it.
            unSubscribeCommonTopic();
            mqttClient.release();
            mqttClient = null;
        }
        init = false;
    }

    /**
     * An empty host or port leaves the environment unchanged; the port gets a leading colon, so
     * "1883" becomes ":1883" and ":1883" stays as is.
     */
    private void changeHostAndPort(InitOptions options) {
        if (!TextUtils.isEmpty(options.mqttHost)) {
            TSmartEnvironment.setMqttHost(options.mqttHost);
        }
        if (!TextUtils.isEmpty(options.mqttPort)) {
            if (!options.mqttPort.startsWith(":")) {
                TSmartEnvironment.setMqttPort(":" + options.mqttPort);
            } else {
                TSmartEnvironment.setMqttPort(options.mqttPort);
            }
        }
    }


    @Override
    public void disConnectCloud() {
        // Cancels any queued reconnect before disconnecting.
        removeRunnable(getReConnectRunnable());
        if (mqttClient != null) {
            mqttClient.disconnect();
        }
    }

    @Override
    public boolean isCloudConnect() {
        return mqttClient != null && mqttClient.isConnected();
    }


    @Override
    public void setConnectCallback(MqttConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    @Override
    public void registerDeviceAttributeUpdateCallback(DeviceAttribueUpdateCallback callback) {
        // Duplicate registrations are ignored.
        if (!mDeviceAttribueUpdateCallbacks.contains(callback)) {
            mDeviceAttribueUpdateCallbacks.add(callback);
        }
    }

    @Override
    public void unregisterDeviceAttributeUpdateCallback(DeviceAttribueUpdateCallback callback) {
        if (mDeviceAttribueUpdateCallbacks.contains(callback)) {
            mDeviceAttribueUpdateCallbacks.remove(callback);
        }
    }

    @Override
    public void subscribeCommonTopic() {

    }

    @Override
    public void unSubscribeCommonTopic() {

    }


    @Override
    public void onConnectChange(final int connect, String disconnectReason) {
        // The listener is told first; removing the pending reconnect afterwards keeps at most one
        // queued.
        if (connectCallback != null) {
            connectCallback.onConnectChange(connect, disconnectReason);
        }
        removeRunnable(getReConnectRunnable());
        if (connect == 0) {
            subscribeCommonTopic();
        } else {
            // With no network a retry is always scheduled; with a network the overridable
            // handelMqttDisconnect decides.
            if (!isNetworkAvailable(mContext)) {
                postDelayedRunnable(getReConnectRunnable(), autoReconnectDelay);
            } else {
                handelMqttDisconnect(connect);
            }
        }
    }


    protected void handelMqttDisconnect(int connect) {
        // Default behaviour is the same delayed retry as the no-network case.
        postDelayedRunnable(getReConnectRunnable(), autoReconnectDelay);
    }

    /**
     * Handler.removeCallbacks matches by identity, so returning a new object on each call would
     * leave earlier posts uncancelled.
     */
    protected abstract Runnable getReConnectRunnable();

    @Override
    public void setAutoReconnectDelay(int delay) {
        autoReconnectDelay = delay;
    }

    /**
     * 检查网络是否可用
     */
    private boolean isNetworkAvailable(Context context) {
        // Reports false when the service or an active network is missing.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }


    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public boolean unSubscribeCustomTopic(String topic) {
        // Returns true whenever a client exists, whatever the unsubscribe outcome.
        if (mqttClient != null) {
            mqttClient.unsubscribeTopic(topic);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void subscribeCustomTopic(String topic, int qos) {
        if (mqttClient != null) {
            // Does nothing without a client; the value from getResponse is discarded.
            mqttClient.subscribeTopic(topic, qos).getResponse();
        }
    }

    @Override
    public void setPassDataCallback(PassDataCallback callback) {
        this.passDataCallback = callback;
    }

    @Override
    public void setNoticesPushCallback(NoticesPushCallback callback) {
        this.noticesPushCallback = callback;
    }


    /**
     * Commands go out without ack; with no client, result 2 is set and the callback runs at once
     * instead of publishing.
     */
    void sendMqttData(String topic, byte[] bytes, String serial, int qos, MqttSendCallback callback) {
        MqttCommand command = new MqttCommand();
        command.setAck(false);
        command.setTopic(topic);
        command.setQos(qos);
        command.setSerial(serial);
        command.setPayload(bytes);
        command.setCallback(callback);
        if (mqttClient == null) {
            command.setResult(2);
            if (callback != null) {
                callback.onSendComplete(command);
            }
        } else {
            mqttClient.publish(command);
        }

    }

    void sendSubDataPoint(String gatewayProductId, String gatewayUid, String methodType, List<MqttData> mqttDatas, MqttSendCallback callback) {
        // Gateway ids are used as the envelope's product id and uid.
        sendDataPoint(gatewayProductId, gatewayUid, methodType, mqttDatas, callback);
    }

    void sendDataPoint(String cloudProductId, String cloudUid, String methodType, String mac, List<TBAttribute> Attributes, MqttSendCallback callback) {
        List<MqttData> mqttDatas = new ArrayList<>();
        MqttData mqttData = new MqttData();
        mqttData.mac = mac;
        // This overload fixes cmd to 99; the next one takes cmd from the caller.
        mqttData.cmd = 99;
        mqttData.command = Attributes;
        mqttDatas.add(mqttData);
        sendDataPoint(cloudProductId, cloudUid, methodType, mqttDatas, callback);
    }

    void sendDataPoint(String cloudProductId, String cloudUid, String methodType, String mac, int cmd, List<TBAttribute> Attributes, MqttSendCallback callback) {
        List<MqttData> mqttDatas = new ArrayList<>();
        MqttData mqttData = new MqttData();
        mqttData.mac = mac;
        mqttData.cmd = cmd;
        mqttData.command = Attributes;
        mqttDatas.add(mqttData);
        sendDataPoint(cloudProductId, cloudUid, methodType, mqttDatas, callback);
    }

    private void sendDataPoint(String cloudProductId, String cloudUid, String methodType, List<MqttData> mqttDatas, MqttSendCallback callback) {
        // A missing product id or uid, or an empty data list, is reported as result 262 on a bare
        // command without publishing.
        if (TextUtils.isEmpty(cloudProductId) || TextUtils.isEmpty(cloudUid)
                || mqttDatas == null || mqttDatas.isEmpty()) {
            MqttCommand command = new MqttCommand();
            command.setResult(262);
            if (callback != null) {
                callback.onSendComplete(command);
            }
            return;
        }
        MqttResponse<List<MqttData>> mqttResponse = new MqttResponse<>();
        MyLogger.commLog().i("sendDataPoint:" + mqttDatas);
        MqttCommon common = new MqttCommon();
        mqttResponse.method = "command";
        common.timestamp = System.currentTimeMillis();
        // Taken from the shared MqttSerialManager and also passed to sendMqttData, so the command
        // and payload carry the same serial.
        common.serial = MqttSerialManager.getInstance().getSerial();
        common.productId = cloudProductId;
        common.uid = cloudUid;
        mqttResponse.common = common;
        mqttResponse.data = mqttDatas;
        // No separator is added before methodType, so "p1", "u1", "/cmd" gives topic "p1/u1/cmd";
        // publishes at qos 0 with the platform default charset.
        sendMqttData(common.productId + "/" + common.uid + methodType, mGson.toJson(mqttResponse).getBytes(), common.serial, 0, callback);
    }


    @Override
    public void onMqttReceive(String topic, byte[] payload) {
        // Topics ending in "/notice/release" are parsed as notices; all others go to the
        // pass-through callback as raw bytes.
        if (topic.endsWith("/notice/release")) {
            noticeMessage(payload);
        } else {
            if (passDataCallback != null) {
                passDataCallback.onReceivePassData(topic, payload);
            }
        }
    }

    private void noticeMessage(byte[] payload) {
        // Without a notice callback the payload is dropped unparsed.
        if (noticesPushCallback == null) {
            return;
        }
        Type type = new TypeToken<MqttResponse<NoticeMessage>>() {
        }.getType();
        // Decodes the bytes with the platform default charset before JSON parsing.
        MqttResponse<NoticeMessage> response = mGson.fromJson(new String(payload), type);
        noticesPushCallback.onNoticesPush(response);
    }

    void postDelayedRunnable(Runnable runnable, long delay) {
        if (mHandler != null) {
            mHandler.postDelayed(runnable, delay);
        }
    }

    void removeRunnable(Runnable runnable) {
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
    }
}
