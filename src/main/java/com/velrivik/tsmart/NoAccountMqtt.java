/*
 * Connects an MQTT client to the cloud without a user account, using a caller-supplied client id
 * and account, then waits for a login result sent back on a per-client topic. init derives a key
 * from AppInfoUtils.getSingInfo for the app's own package and sets up the inherited client.
 * connectCloud stores the ids and runs cloudLogin, which builds a time-stamped user name and an
 * encrypted password before connecting. After connecting, subscribeCommonTopic adds the
 * clientId/business/response topic, and onMqttReceive passes each "loginScan" message to the
 * registered login callback as an HttpToken.
 */
package com.velrivik.tsmart;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velrivik.lib.itv.Tools;
import com.velrivik.tsmart.entity.MqttResponse;
import com.velrivik.tsmart.interfaces.ICloudDeviceManager;
import com.velrivik.tsmart.interfaces.ICloudUserManager;
import com.velrivik.tsmart.interfaces.INoAccountLoginCallback;
import com.velrivik.tsmart.interfaces.INoAccountMqtt;
import com.velrivik.tsmart.interfaces.ITBDevice;
import com.velrivik.tsmart.interfaces.InitOptions;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;
import com.velrivik.tsmart.utils.AppInfoUtils;
import com.velrivik.tsmart.utils.EncryptUtil;
import com.velrivik.tsmart.utils.HttpToken;
import com.velrivik.tsmart.utils.MyLogger;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public class NoAccountMqtt extends BaseMqtt implements INoAccountMqtt{

    /**
     * Lazily created singleton; release clears it when a client exists, so a later instance()
     * builds a new object.
     */
    private static NoAccountMqtt noAccountMqtt;
    /**
     * account is kept so the reconnect runnable can log in again with the same values.
     */
    private String aesKey,account;
    private INoAccountLoginCallback mILoginCallback;

    private NoAccountMqtt() {
    }

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static INoAccountMqtt instance() {
        if (noAccountMqtt == null) {
            synchronized (NoAccountMqtt.class) {
                if (noAccountMqtt == null) {
                    noAccountMqtt = new NoAccountMqtt();
                }
            }
        }
        return noAccountMqtt;
    }

    @Override
    public void init(Context context) {
        init(context,null);
    }

    @Override
    public void init(Context context, InitOptions options) {
        EncryptUtil.init();
        // Upper-casing fixes the letter case, so the same signing info always yields the same key
        // for the login signature.
        aesKey = AppInfoUtils.getSingInfo(context,context.getPackageName(),"SHA1").toUpperCase();
        initMqttClient(context,options);
    }

    @Override
    public void connectCloud(String clientId, String account) {
        // The values are stored before logging in, so later reconnect attempts reuse them.
        this.clientId = clientId;
        this.account = account;
        cloudLogin();
    }

    private void cloudLogin(){
        // Without a client, clientId or account, the failure is reported as -1 through
        // connectCallback and no connect is attempted.
        if (mqttClient == null || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(account)){
            if (connectCallback != null){
                connectCallback.onConnectChange(-1,"account:"+account+";clientId:"+clientId+";mqttClient:"+mqttClient);
            }
            return;
        }
        // Skips a new login when already connected and the client's stored password equals this
        // account.
        if (isCloudConnect() && account.equals(mqttClient.getmPassword())){
            return;
        }
        // The host is read from TSmartEnvironment on each attempt, so a reconnect uses the current
        // environment.
        mqttClient.setServerHost(TSmartEnvironment.getMqttHostPort());
        long currentTimeMillis = System.currentTimeMillis();

        // For example, account "abc" at time 1000 gives the user name "any/abc/1000".
        String userName = String.format("any/%s/%s",account ,currentTimeMillis);
        // The same timestamp feeds the user name, the signature and the password, so all three
        // come from one instant.
        String sign = getSHA1(account, aesKey, String.valueOf(currentTimeMillis), userName);
        byte[] passwordByte = String.valueOf(currentTimeMillis).getBytes();
        //以签名作为密钥对时间戳加密，结果作为MQTT连接 password
        byte[] hash = EncryptUtil.encrypt(passwordByte, sign.getBytes());
        mqttClient.setClientId(clientId);
        mqttClient.setUserName(userName);
        // The encrypted bytes are sent as a hex string, two characters per byte.
        mqttClient.setPassword(Tools.bytesToHexString(hash));
        mqttClient.connect();
    }


    @Override
    protected Runnable getReConnectRunnable() {
        return mReConnectRunnable;
    }
    /**
     * Removes any pending posting of itself before logging in again with the stored clientId and
     * account.
     */
    private Runnable mReConnectRunnable =new Runnable() {
        @Override
        public void run() {
            removeRunnable(mReConnectRunnable);
            cloudLogin();
        }
    };

    @Override
    public void subscribeCommonTopic() {
        // The base class subscriptions run first, then this client's response topic is added at
        // QoS 1.
        super.subscribeCommonTopic();
        if (mqttClient == null){
            return;
        }
        Map<String, Integer> mQos = new HashMap<>(0);
        // Without a clientId no response topic can be named, so nothing extra is subscribed.
        if (!TextUtils.isEmpty(clientId)){
            String topic = clientId + "/business/response";
            mqttClient.subscribeTopic(topic, 1, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    int[] grantedQos = asyncActionToken.getGrantedQos();
                    for (int value : grantedQos) {
                        Log.i("NoAccountMqtt", "订阅结果 =" + value);
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.i("NoAccountMqtt", "订阅失败");
                }
            });
        }
    }

    @Override
    public void onMqttReceive(String topic, byte[] data) {
        Type type = new TypeToken<MqttResponse<JsonObject>>() {
        }.getType();
        // The payload is decoded with the platform charset, and its data part stays a raw
        // JsonObject until the method is known.
        MqttResponse<JsonObject> response = mGson.fromJson(new String(data),type);
        // Only "loginScan" is handled; other methods are ignored.
        switch (response.method){
            case "loginScan":
                onLoginResult(response.data);
                break;
        }
    }

    /**
     * The manager hooks and device-data subscriptions below are left empty for this client.
     */
    @Override
    public void setCloudDeviceManager(ICloudDeviceManager mCloudDevice) {

    }

    @Override
    public void setCloudUser(ICloudUserManager cloudUser) {

    }

    @Override
    public void setLoginCallback(INoAccountLoginCallback mILoginCallback) {
        this.mILoginCallback = mILoginCallback;
    }

    @Override
    public void subscribeDeviceDataTopic(ITBDevice device, int qos) {

    }

    @Override
    public void subscribeDeviceDataTopic(String productId, String uid, int qos) {

    }

    @Override
    public void unSubscribeDeviceDataTopic(ITBDevice device) {

    }

    @Override
    public void unSubscribeDeviceDataTopic(String plfProductId, String plfUId) {

    }

    @Override
    public void release() {
        // Base resources are released first; the singleton is cleared only when a client existed.
        super.release();
        if (mqttClient!=null){
            mqttClient.release();
            noAccountMqtt = null;
        }
    }

    private void onLoginResult(JsonObject jsonObject){
        // With no callback registered, the login data is dropped without being parsed.
        if (mILoginCallback != null){
            Type type = new TypeToken<HttpToken>() {}.getType();
            HttpToken httpToken = mGson.fromJson(jsonObject, type);
            mILoginCallback.loginSuccess(httpToken);
        }
    }


    /**
     * 排序+拼接 => sha1加密 => 转为小写
     *
     * @return sha1结果的十六进制字符串
     */
    private String getSHA1(String appId,String authenId,String timestamp,String userName) {
        // Sorts the four strings in natural String order, concatenates them, hashes the result
        // with SHA-1 and hex-encodes the 20-byte digest as 40 lower-case characters. Sorting makes
        // the result independent of argument order: ("b","a","d","c") hashes "abcd". On any
        // exception it logs and returns an empty string.
        try {
            String[] strings = {appId,authenId,timestamp,userName};
            StringBuffer sb = new StringBuffer();
            // 字符串排序
            Arrays.sort(strings);
            for (int i = 0; i < 4; i++) {
                sb.append(strings[i]);
            }
            String str = sb.toString();
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(str.getBytes());
            byte[] digest = md.digest();
            StringBuffer hexStr = new StringBuffer();
            String shaHex;
            for (int i = 0; i < digest.length; i++) {
                // & 0xFF maps the signed byte to 0..255. A byte of 10 gives "a", which is padded
                // to "0a" below, so each byte always takes two characters.
                shaHex = Integer.toHexString(digest[i] & 0xFF);
                if (shaHex.length() < 2) {
                    hexStr.append(0);
                }
                hexStr.append(shaHex);
            }
            return hexStr.toString();
        } catch (Exception e) {
            e.printStackTrace();
            MyLogger.commLog().e("SHA1 Exception");
        }
        return "";
    }
}
