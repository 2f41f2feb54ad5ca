package com.velrivik.lib.mqtt;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.SocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClientImpl implements MqttCallback {
    private final String TAG = "Mqtt";
    private String mServerHost;     /*mqtt服务器地址*/
    private String mUserName;      /*用户名*/
    private String mPassword;      /*密码*/
    private String mClientId;     /*clientID*/
    private MqttAsyncClient client;                  /*MQTT client*/
    private MqttConnectOptions options;                 /*MQTT的参数选项*/
    private MqttConnectCallback connectCallback;        /*连接MQTT服务器的状态回调*/
    private MqttReceiveCallback receiveCallback;        /*MQTT 接收消息回调*/
    private SocketFactory socketFactory;                /*SSL socket 工厂*/
    private boolean openLog = false;                    /*打开调试日志*/
    private String willTopic = "test";                  /*MQTT 遇外断线，发布信息的主题*/
    private boolean connting;                           /*正在判断联网连接状态*/
    private int connectionTimeout = 15;                 /*MQTT 连接服务器的超时时间*/
    private int originalMqttVersion = 4;                /*MQTT的版本*/
    private boolean cleanSession = true;                /*MQTT 是否以clean_session模式连接*/
    private boolean automaticReconnect = false;         /*是否自动来连接模式*/
    private int aliveInterval = 30;                     /*心跳间隔时间*/
    /**
     * Commands not yet handed to the client, keyed by serial. The synchronized LinkedHashMap keeps
     * insertion order, so doNext always takes the oldest command first.
     */
    private Map<String, MqttCommand> sendQueue = Collections.synchronizedMap(new LinkedHashMap<String, MqttCommand>());
    /**
     * Commands already passed to client.publish, or already failed, keyed by serial and waiting
     * for a MSG_SEND result. Ack commands stay here after a zero result until a later result or
     * removeWaitCommand takes them out.
     */
    private Map<String, MqttCommand> waitQueue = new ConcurrentHashMap<>(0);
    /**
     * Remembered topic-to-QoS pairs, replayed after every successful connect. The subscribe
     * methods add to it even while disconnected.
     */
    private Map<String, Integer> subscribTopics = new Hashtable<>(0);   /*已订阅的Topic List<topic,qos>*/
    /**
     * A value of zero or less makes doNext call itself at once instead of posting sendRunnable
     * after this many milliseconds.
     */
    private long sendDelay = 100L;                      /*连续发送指令时 的缓冲延迟时间*/

    /**
     * 判断消息从发送到返回回执是否超时，
     * 每隔3000ms判断一次
     */
    void checkTimeout() {
        // Removing the pending post before reposting keeps at most one queued mTimeoutRunnable, so
        // repeated calls don't stack checks.
        mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler.postDelayed(mTimeoutRunnable, 3000);
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public void setServerHost(String mServerHost) {
        this.mServerHost = mServerHost;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public void setClientId(String mClientId) {
        this.mClientId = mClientId;
    }

    public void setConnectCallback(MqttConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    public void setReceiveCallback(MqttReceiveCallback receiveCallback) {
        this.receiveCallback = receiveCallback;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getmPassword() {
        return mPassword;
    }

    public String getmServerHost() {
        return mServerHost;
    }

    MqttAsyncClient getClient() {
        return client;
    }

    public void clearCacheTops() {
        subscribTopics.clear();
    }

    public MqttConnectOptions getOptions() {
        return options;
    }

    public void setSendDelay(long delay) {
        this.sendDelay = delay;
    }

    /**
     * Private, so instances come only from Builder.
     */
    private MqttClientImpl() {
    }

    public boolean isConnected() {
        // Returns false before connect() has created any client.
        if (client != null && client.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * 开始连接mqtt服务器
     */
    public void connect() {
        // connting blocks a second connect while one is pending; the success path and connectFail
        // clear it again.
        if (connting) return;
        connting = true;
        try {
            // With no host, no client is created and the connect callback receives code 1 through
            // the Handler.
            if (TextUtils.isEmpty(mServerHost)) {
                connting = false;
                Message connectMsg = mHandler.obtainMessage(MSG_CONNECT, 1, 0, "");
                mHandler.sendMessage(connectMsg);
                return;
            }

            if (mClientId == null || "".equals(mClientId)) {
                // The generated id is stored back, so later reconnects reuse it.
                mClientId = MqttClient.generateClientId();
            }
            // Options are rebuilt on every connect, so setting changes made since the last attempt
            // take effect.
            setOptions();

            if (socketFactory != null) {
                client = new MqttAsyncClient("ssl://" + mServerHost, mClientId, new MemoryPersistence());
                printLog("serverHost:" + "ssl://" + mServerHost + "  ;userName:" + mUserName + "  ;password:"
                        + "******" + "  ;clientId:" + mClientId);
            } else {
                client = new MqttAsyncClient("tcp://" + mServerHost, mClientId, new MemoryPersistence());
                printLog("serverHost:" + "tcp://" + mServerHost + "  ;userName:" + mUserName + "  ;password:"
                        + "******" + "  ;clientId:" + mClientId);
            }
            // Routes connectionLost, messageArrived and deliveryComplete to this instance.
            client.setCallback(this);
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    printLog("连接成功:" + mServerHost + "==" + mClientId);
                    connting = false;
                        // arg1 0 marks success; the MSG_CONNECT case then resubscribes the
                        // remembered topics.
                        Message connectMsg = mHandler.obtainMessage(MSG_CONNECT, 0, 0, "");
                        mHandler.sendMessage(connectMsg);
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    connectFail(throwable);
                }
            });
        } catch (MqttException e) {
            connectFail(e);
        }
    }

    private void connectFail(Throwable throwable) {
        printLog("连接失败,mServerHost:" + mServerHost + ";mClientId:" + mClientId + ";" + throwable.toString());
        connting = false;
        Message connectMsg = mHandler.obtainMessage(MSG_CONNECT);
        if (throwable instanceof MqttException) {
            MqttException ex = (MqttException) throwable;
            // Reason code 0 is mapped to 1 so a failure can never look like success (arg1 0).
            // Example: reason code 4 gives arg1 4, which equals MqttErrorCode.PASSWORD_ERROR;
            // reason code 0 gives 1.
            connectMsg.arg1 = ex.getReasonCode() == 0 ? 1 : ex.getReasonCode();
        } else {
            connectMsg.arg1 = 1;
        }
        // This text reaches onConnectChange as its msg argument.
        connectMsg.obj = throwable.toString();
        mHandler.sendMessage(connectMsg);
    }

    /**
     * 设置mqtt服务器的相关参数选项
     */
    private void setOptions() {
        options = new MqttConnectOptions();
        options.setCleanSession(cleanSession);
        options.setUserName(mUserName);
        if (mPassword != null)
            options.setPassword(mPassword.toCharArray());
        options.setConnectionTimeout(connectionTimeout);
        options.setKeepAliveInterval(aliveInterval);
        options.setAutomaticReconnect(automaticReconnect);
        // Raises Paho's limit on outstanding messages so the paced publishing in doNext can keep
        // many commands in flight.
        options.setMaxInflight(10000);
        // In Paho, 4 selects MQTT 3.1.1.
        options.setMqttVersion(originalMqttVersion);
        if (socketFactory != null)
            options.setSocketFactory(socketFactory);
    }

    /*订阅topic*/
    public IMqttToken subscribeTopics(Map<String, Integer> topics) {
        return subscribeTopics(topics, null);
    }

    /*订阅topic*/
    public IMqttToken subscribeTopics(Map<String, Integer> topics, IMqttActionListener listener) {
        // Topics and QoS values are built in the same key order, so qos[i] belongs to
        // toptArray[i].
        String[] toptArray = new String[topics.size()];
        topics.keySet().toArray(toptArray);
        int[] qos = new int[topics.size()];
        for (int i = 0; i < toptArray.length; i++) {
            qos[i] = topics.get(toptArray[i]);
            // Recorded before the connection check, so a topic requested while offline is
            // subscribed on the next successful connect. The method returns null when offline or
            // when subscribe throws.
            subscribTopics.put(toptArray[i], qos[i]);
        }
        IMqttToken result = null;
        if (isConnected()) {
            try {
                result = client.subscribe(toptArray, qos, null, listener);
                printLog("开始订阅topic");
            } catch (MqttException e) {
                e.printStackTrace();
                printLog("订阅失败");
            }
        }
        return result;
    }

    /*订阅Topic*/
    public IMqttToken subscribeTopic(String topic, int qos) {
        return subscribeTopic(topic, qos, null);
    }

    /*订阅Topic*/
    public IMqttToken subscribeTopic(String topic, int qos, IMqttActionListener listener) {
        // Same remember-first rule as the map variant: while disconnected, the topic is only
        // recorded and null is returned.
        subscribTopics.put(topic, qos);
        IMqttToken result = null;
        if (isConnected()) {
            try {
                result = client.subscribe(topic, qos, null, listener);
                printLog("开始订阅topic=" + topic);
            } catch (MqttException e) {
                e.printStackTrace();
                printLog("订阅失败:" + topic);
            }
        }
        return result;
    }

    /*取消指定Topic 的订阅*/
    @Deprecated
    public void unsubscribeMsg(String topic) {
        unsubscribeTopic(topic);
    }

    /*取消指定Topic 的订阅*/
    public void unsubscribeTopic(String topic) {
        // While disconnected, nothing happens and the topic stays in subscribTopics, so it is
        // subscribed again on the next connect.
        if (isConnected()) {
            try {
                printLog("取消订阅topic=" + topic);
                subscribTopics.remove(topic);
                client.unsubscribe(topic);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /*根据Topic列表中的 关键字，取消订阅*/
    public void unsubscribeByKey(String key) {
        // Iterates a copy because unsubscribeTopic removes entries; iterating the live Hashtable
        // key set would throw ConcurrentModificationException.
        for (String topic : new ArrayList<>(subscribTopics.keySet())) {
            if (topic != null && topic.contains(key)) {
                unsubscribeTopic(topic);
                // Removes the topic even when unsubscribeTopic skipped it while offline, so it is
                // not replayed on reconnect.
                subscribTopics.remove(topic);
            }
        }
    }

    public void release() {
        // Callbacks are dropped and the client callback is detached before disconnecting, so no
        // later event reaches caller code.
        connectCallback = null;
        receiveCallback = null;
        if (client != null) {
            client.setCallback(null);
        }
        disconnect();
    }

    public void disconnect() {
        // Discards pending connect, receive and send messages as well as queued sendRunnable and
        // mTimeoutRunnable posts.
        mHandler.removeCallbacksAndMessages(null);
        subscribTopics.clear();
        // The queues are cleared only when the client was connected; otherwise they keep their
        // contents.
        if (client != null && client.isConnected()) {
            try {
                client.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            } finally {
                // The finally block clears both queues even when disconnect throws.
                sendQueue.clear();
                waitQueue.clear();
            }
        }
    }


    /*发送指令到服务器*/
    public void publish(MqttCommand command) {
        if (command == null) return;
        if (TextUtils.isEmpty(command.getSerial())) {
            // The serial starts from the current milliseconds and is bumped until unique across
            // both queues. Example: 5000 with "5000" already queued gives "5001".
            long serial = System.currentTimeMillis();
            while (sendQueue.containsKey("" + serial) || waitQueue.containsKey("" + serial)) {
                serial++;
            }
            command.setSerial("" + serial);
        }
        // Empty and offline commands complete synchronously on the caller's thread and never enter
        // a queue.
        if (command.isEmpty()) {
            command.setResult(MqttErrorCode.ARGUMENT_EMPTY);
            if (command.getCallback() != null) {
                command.getCallback().onSendComplete(command);
            }
            return;
        }
        if (!isConnected()) {
            command.setResult(MqttErrorCode.DISCONNCECT);
            if (command.getCallback() != null) {
                command.getCallback().onSendComplete(command);
            }
            return;
        }
        sendQueue.put(command.getSerial(), command);
        // Only a put that brings the queue to one entry starts draining; later puts are picked up
        // by the running chain of doNext calls.
        if (sendQueue.size() == 1) {
            doNext();
        }
    }

    private void doNext() {
        printLog("sendQueue:" + sendQueue.size());
        if (!sendQueue.isEmpty() && sendQueue.values().iterator().hasNext()) {
            MqttCommand command;
            synchronized (sendQueue) {
                // Iterating a view of a synchronizedMap requires holding the map's own lock.
                command = sendQueue.values().iterator().next();
            }
            // Moved into waitQueue before sendResult, so the MSG_SEND case finds it and reports
            // DISCONNCECT to its callback.
            if (!isConnected()) {
                sendQueue.remove(command.getSerial());
                waitQueue.put(command.getSerial(), command);
                sendResult(command.getSerial(), MqttErrorCode.DISCONNCECT);
                if (sendDelay <= 0) {
                    doNext();
                } else {
                    mHandler.postDelayed(sendRunnable, sendDelay);
                }
                return;
            }
            // Stamps the moment the command is actually sent, not when it was queued.
            command.setCreateTime(System.currentTimeMillis());
            try {
                Log.i(TAG, "publish start:" + new String(command.getPayload()));
                // Moved into waitQueue before publish, so even a fast completion from sendCallback
                // finds the command.
                sendQueue.remove(command.getSerial());
                waitQueue.put(command.getSerial(), command);
                // The command itself is the MqttMessage, and its serial is the user context that
                // sendCallback reads back to route the result.
                client.publish(command.getTopic(), command, command.getSerial(), sendCallback);
                Log.i(TAG, "publish end");
            } catch (MqttException e) {
                e.printStackTrace();
                Log.i(TAG, "publish MqttException:" + new String(command.getPayload()));
                sendResult(command.getSerial(), MqttErrorCode.EXCEPTION);
            } finally {
                // Schedules the next command whether publish succeeded or threw, spacing
                // consecutive sends by sendDelay.
                if (sendDelay <= 0) {
                    doNext();
                } else {
                    mHandler.postDelayed(sendRunnable, sendDelay);
                }
            }
        }
    }

    Map<String, MqttCommand> getWaitQueue() {
        return waitQueue;
    }

    void sendResult(String serial, int errCode) {
        // obj carries the serial and arg2 the result code; the main-looper Handler applies it to
        // the waiting command.
        Message sendMsg = mHandler.obtainMessage(MSG_SEND, serial);
        sendMsg.arg2 = errCode;
        mHandler.sendMessage(sendMsg);
    }


    /**
     * Same path as sendResult with TIMEOUT. Because the code is non-zero, it also settles an ack
     * command still held in waitQueue.
     */
    void sendTimeout(String serial) {
        Message sendMsg = mHandler.obtainMessage(MSG_SEND, serial);
        sendMsg.arg2 = MqttErrorCode.TIMEOUT;
        mHandler.sendMessage(sendMsg);
    }

    public MqttCommand removeWaitCommand(String serial) {
        return waitQueue.remove(serial);
    }

    private void printLog(String msg) {
        if (openLog) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Message kinds for mHandler: send results, received messages and connection changes.
     */
    private final int MSG_SEND = 1;
    private final int MSG_REC = 2;
    private final int MSG_CONNECT = 3;

    /**
     * Every result, received message and connection change is handled here, one at a time on the
     * main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND:
                    if (msg.obj == null)
                        break;
                    // Results for serials that are no longer waiting, for example after disconnect
                    // cleared the queues, are ignored.
                    MqttCommand command = waitQueue.get(msg.obj.toString());
                    if (command != null) {
                        command.setResult(msg.arg2);
                        // A successful ack command stays in waitQueue and fires only its ack
                        // callback. A later non-zero result for the same serial, or
                        // removeWaitCommand, finishes it.
                        if (msg.arg2 == 0 && command.isAck()) {
                            printLog("wait ack---:" + command);
                            if (command.getAckCallback() != null)
                                command.getAckCallback().onSendComplete(command);
                        } else {
                            printLog("sendResult---:" + command);
                            waitQueue.remove(msg.obj.toString());
                            if (command.getCallback() != null)
                                command.getCallback().onSendComplete(command);
                        }
                    }
                    break;

                case MSG_REC:
                    if (msg.obj instanceof MqttReceive) {
                        if (receiveCallback != null) {
                            MqttReceive receive = (MqttReceive) msg.obj;
                            receiveCallback.onMqttReceive(receive.getTopicName(), receive.getPayload());
                        }
                    }
                    break;

                case MSG_CONNECT:
                    printLog("连接状态变化=" + isConnected());
                    if (msg.arg1 == 0) {//连接成功后在订阅消息
                        // Replays every remembered topic, including ones requested while
                        // disconnected.
                        subscribeTopics(subscribTopics);
                        // Starts the periodic timeout check once connected.
                        mHandler.postDelayed(mTimeoutRunnable, 3000);
                    }
                    if (connectCallback != null) {
                        // Code 0 means connected. Failures and lost connections arrive here with
                        // the reason code, or 1 when none is available.
                        connectCallback.onConnectChange(msg.arg1, String.valueOf(msg.obj));
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /*删除超时的发送指令*/
    private CheckoutTimeoutRunnable mTimeoutRunnable = new CheckoutTimeoutRunnable(this);

    private Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            doNext();
        }
    };

    @Override
    public void connectionLost(Throwable throwable) {
        printLog("connectionLost：" + throwable);
        // 1 is the fallback when the throwable carries no reason code, or a zero one.
        int errorCode = 1;
        if (throwable instanceof MqttException) {
            MqttException ex = (MqttException) throwable;
            errorCode = ex.getReasonCode() == 0 ? errorCode : ex.getReasonCode();
        }

        Message connectMsg = mHandler.obtainMessage(MSG_CONNECT, errorCode, 0, throwable.toString());
        mHandler.sendMessage(connectMsg);
    }

    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) {
        printLog("messageArrived==" + topic + ":" + new String(mqttMessage.getPayload()));
        MqttReceive receive = new MqttReceive();
        receive.setTopicName(topic);
        receive.setPayload(mqttMessage.getPayload());
        // Delivered through the Handler so receiveCallback runs on the main thread; the message is
        // dropped if no receive callback is set when it is handled.
        Message msg = mHandler.obtainMessage(MSG_REC);
        msg.obj = receive;
        mHandler.sendMessage(msg);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
        printLog("deliveryComplete==" + iMqttDeliveryToken);
    }


    /*发送指令的结果回调*/
    private IMqttActionListener sendCallback = new IMqttActionListener() {

        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            // A success whose token is not complete is reported as FAIL rather than 0.
            if (iMqttToken.isComplete()) {
                // The user context is the serial that doNext passed to client.publish.
                sendResult(iMqttToken.getUserContext().toString(), 0);
            } else {
                sendResult(iMqttToken.getUserContext().toString(), MqttErrorCode.FAIL);
            }
        }

        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
            sendResult(iMqttToken.getUserContext().toString(), MqttErrorCode.EXCEPTION);
        }
    };


    /**
     * Writes settings straight into one instance created up front. build returns that same
     * instance, so setters called after build still change it.
     */
    public static class Builder {
        private MqttClientImpl client;

        public Builder() {
            this.client = new MqttClientImpl();
        }


        public Builder setServerHost(String serverHost) {
            this.client.mServerHost = serverHost;
            return this;
        }

        public Builder setPassword(String password) {
            this.client.mPassword = password;
            return this;
        }

        public Builder setUserName(String userName) {
            this.client.mUserName = userName;
            return this;
        }

        public Builder setClient(String clientId) {
            this.client.mClientId = clientId;
            return this;
        }

        public Builder setReceiveCallback(MqttReceiveCallback callback) {
            this.client.receiveCallback = callback;
            return this;
        }

        public Builder setConnectCallback(MqttConnectCallback callback) {
            this.client.connectCallback = callback;
            return this;
        }

        public Builder setSocketFactory(SocketFactory socketFactory) {
            this.client.socketFactory = socketFactory;
            return this;
        }

        public Builder setConnectionTimeout(int timeout) {
            this.client.connectionTimeout = timeout;
            return this;
        }

        public Builder openLog(boolean open) {
            this.client.openLog = open;
            return this;
        }

        public Builder setAutomaticReconnect(boolean auto) {
            this.client.automaticReconnect = auto;
            return this;
        }

        public Builder setCleanSession(boolean session) {
            this.client.cleanSession = session;
            return this;
        }

        public Builder setWillTopic(String topic) {
            this.client.willTopic = topic;
            return this;
        }

        public Builder setSendDelay(long delay) {
            this.client.sendDelay = delay;
            return this;
        }

        public Builder setAliveInterval(int aliveInterval) {
            this.client.aliveInterval = aliveInterval;
            return this;
        }

        public Builder setServerMqttVersion(int version) {
            this.client.originalMqttVersion = version;
            return this;
        }

        /**
         * No values are checked here; a missing host is reported only when connect() runs.
         */
        public MqttClientImpl build() {
            return client;
        }

    }
}
