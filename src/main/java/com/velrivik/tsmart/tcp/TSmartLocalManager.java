/*
 * Singleton that tracks directly connected devices in a map keyed by "ip_port" and turns each
 * request into a command submitted to the command factory's manager. init must come first. It
 * stores the application context and registers this object once for device-pushed data, which
 * onServerReceiveData forwards to the pipe callbacks. connectLocalDevice records the device, sends
 * a query, fills uid and productId from the reply and reports status on the main thread. Every
 * later send goes through newCommand, which targets the device's ip and port and adds its uid,
 * then through submit. Both WiFi scans, by the device and by the phone, write the shared
 * mWifiInfos list.
 */
package com.velrivik.tsmart.tcp;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrivik.lib.itv.ITVTools;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.lib.mina.socket.TcpConnectCallback;
import com.velrivik.tsmart.interfaces.CommandCallback;
import com.velrivik.tsmart.interfaces.DeviceLocalConnectCallback;
import com.velrivik.tsmart.interfaces.ICommand;
import com.velrivik.tsmart.interfaces.ICommandReceive;
import com.velrivik.tsmart.interfaces.ITSmartLocalManager;
import com.velrivik.tsmart.interfaces.PipeDataCallback;
import com.velrivik.tsmart.interfaces.ScanWifiListCallback;
import com.velrivik.tsmart.interfaces.ServerDataCallback;
import com.velrivik.tsmart.tcp.constant.Cmd;
import com.velrivik.tsmart.tcp.entity.ApWifiInfo;
import com.velrivik.tsmart.tcp.entity.Command;
import com.velrivik.tsmart.tcp.entity.RequestConfig;
import com.velrivik.tsmart.tcp.entity.TBLocalDevice;
import com.velrivik.tsmart.tcp.receive.WifiScanResultReceiver;
import com.velrivik.tsmart.utils.MyLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 本地（AP/局域网）TCP 设备管理：连接设备、下发数据点、AP 配网、扫描 WiFi。
 * 命令经 CommandFactory 的 CommandManager 加密后通过 Mina 发送，会话（cmd 0）由 CommandManager 自动申请。
 * <p>
 * 连接：申请会话后发送查询指令（cmd 27），设备应答中的 uid、productId 写入 TBLocalDevice。
 * 数据点：cmd 60（JSON 数组）或 cmd 57（Base64 的 ITV 字节）。
 * 配网：cmd 82 {ssid, password, auth, bssid}；设备扫描 WiFi：cmd 80，应答 {wifiList:[ApWifiInfo]}。
 * 设备主动上报（cmd 51/52）交给 PipeDataCallback。
 */
public class TSmartLocalManager implements ITSmartLocalManager, ServerDataCallback {

    /**
     * Volatile, so the double-checked creation in instance() publishes a fully built object to
     * other threads.
     */
    private static volatile TSmartLocalManager mInstance;

    private Context mContext;
    /**
     * Bound to the main looper, so status notices posted through it run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Gson mGson = new Gson();
    /**
     * Guards the one-time callback registration. release does not reset it.
     */
    private boolean init;

    /** 已连接（或正在连接）的设备，key 为 ip_port */
    private final Map<String, TBLocalDevice> mDevices = new ConcurrentHashMap<>();
    private DeviceLocalConnectCallback mConnectCallback;
    /**
     * Copy-on-write list, so callbacks may add or remove themselves while pushed data is being
     * dispatched.
     */
    private final List<PipeDataCallback> mPipeDataCallbacks = new CopyOnWriteArrayList<>();

    /** 设备端扫描到的 WiFi 回调 */
    private ScanWifiListCallback mScanWifiListCallback;
    /** 手机端扫描 WiFi */
    private WifiScanResultReceiver mWifiScanReceiver;
    /**
     * Shared by both scan paths. The latest completed scan replaces its contents.
     */
    private final List<ApWifiInfo> mWifiInfos = new ArrayList<>();

    private TSmartLocalManager() {
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static TSmartLocalManager instance() {
        if (mInstance == null) {
            synchronized (TSmartLocalManager.class) {
                if (mInstance == null) {
                    mInstance = new TSmartLocalManager();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void init(Context context) {
        // Keeping the application context means the singleton holds no activity. Repeated calls
        // just refresh it.
        mContext = context.getApplicationContext();
        // Only the first call registers, so each push reaches onServerReceiveData once.
        if (!init) {
            init = true;
            CommandFactory.getCommandManager().addDataCallback(this);
        }
    }

    @Override
    public void release() {
        // Unregisters the phone-scan receiver first, then drops callbacks and cached state.
        // Devices leave the map without a disconnect call, and the data-callback registration
        // stays in place.
        stopScanWifi2();
        mScanWifiListCallback = null;
        mConnectCallback = null;
        mPipeDataCallbacks.clear();
        mDevices.clear();
        mWifiInfos.clear();
    }

    private static String key(String ip, int port) {
        return ip + "_" + port;
    }

    @Override
    public void connectLocalDevice(final String ip, final int port, final DeviceLocalConnectCallback callback) {
        // A new device object replaces any earlier entry for the same ip and port.
        final TBLocalDevice device = new TBLocalDevice();
        device.setLocalIp(ip);
        device.setLocalPort(port);
        mDevices.put(key(ip, port), device);
        // The link callback is registered for this address before the query is submitted.
        CommandFactory.getCommandManager().setTcpConnectCallback(ip, port, new TcpConnectCallback() {
            @Override
            public void onTcpConnect(String ip, int port) {
                MyLogger.commLog().i("local device tcp connect:" + ip + ":" + port);
            }

            @Override
            public void onTcpDisConnect(String ip, int port) {
                // Looks the device up again by key, so it acts on whichever object holds that
                // address now. A disconnect is reported only when the device was marked connected,
                // and only to the global callback.
                TBLocalDevice d = mDevices.get(key(ip, port));
                if (d != null && d.isConnect()) {
                    d.setConnect(false);
                    notifyStatus(d, null);
                }
            }
        });
        // The query starts with an empty body. The new device has no uid yet, so no uid is added.
        // Type 0 waits for the device's reply.
        ICommand command = newCommand(device, Cmd.VIHOME_QUERY_DATA, new JSONObject(), 0);
        command.setPayloadCallback(new CommandCallback() {
            @Override
            public void onProgressMessage(ICommandReceive payload) {
                // Result 0 with a JSON body marks the device connected. Any other reply marks it
                // not connected, and the caller is notified either way.
                if (payload.getResult() == 0 && payload.getJsonObject() != null) {
                    JSONObject json = payload.getJsonObject();
                    device.setUid(json.optString("uid"));
                    device.setProductId(json.optString("productId"));
                    device.setConnect(true);
                    // The heartbeat starts with the uid just read, which is an empty string if the
                    // reply lacks one.
                    CommandFactory.getHeartbeatManager().start(device.getUid());
                } else {
                    device.setConnect(false);
                }
                notifyStatus(device, callback);
            }
        });
        CommandFactory.getCommandManager().submitCommand(command);
    }

    private void notifyStatus(final TBLocalDevice device, final DeviceLocalConnectCallback callback) {
        // Runs on the main thread and reads mConnectCallback when it runs, not when it is posted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStatusChanged(device);
                }
                // Skips the global callback when it is the same object as the per-call one, so no
                // listener hears one change twice.
                if (mConnectCallback != null && mConnectCallback != callback) {
                    mConnectCallback.onStatusChanged(device);
                }
            }
        });
    }

    @Override
    public void disconnectDevice(TBLocalDevice device) {
        if (device == null) {
            return;
        }
        // The entry is removed first, so if the link callback fires afterwards it finds no device
        // and sends no status notice for this explicit disconnect.
        mDevices.remove(key(device.getLocalIp(), device.getLocalPort()));
        device.setConnect(false);
        CommandFactory.getCommandManager().disconnect(device.getLocalIp(), device.getLocalPort());
    }

    @Override
    public List<ApWifiInfo> getWifiInfos() {
        // Returns a copy so callers cannot change the shared list.
        return new ArrayList<>(mWifiInfos);
    }

    @Override
    public void setConnectCallback(DeviceLocalConnectCallback callback) {
        mConnectCallback = callback;
    }

    /**
     * @param cmdType 0：等待设备应答后回调；1：发送完成即回调
     */
    private ICommand newCommand(TBLocalDevice device, int cmd, JSONObject json, int cmdType) {
        // Each command gets a fresh config pointed at this device's ip and port.
        RequestConfig config = RequestConfig.getOnlyLocalConfig();
        config.setServerIp(device.getLocalIp());
        config.setServerPort(device.getLocalPort());
        try {
            // The uid is added only when the device has one and the body has no uid of its own.
            // The caller's JSONObject is modified in place.
            if (device.getUid() != null && !json.has("uid")) {
                json.put("uid", device.getUid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ICommand command = new Command();
        command.setCmd(cmd);
        command.setJsonObject(json);
        command.setCmdType(cmdType);
        command.setRequestConfig(config);
        return command;
    }

    @Override
    public void sendDataPoint(TBLocalDevice device, List<TBAttribute> attributes, boolean broadcast, CommandCallback callback) {
        JSONObject json = new JSONObject();
        try {
            // Attributes are serialized with Gson and parsed back as a JSON array. If the text is
            // not an array (a null list gives "null"), the error is only logged and the command
            // goes out without a command field.
            json.put("command", new JSONArray(mGson.toJson(attributes)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // broadcast true maps to type 1, which calls back once the command is sent instead of
        // waiting for a reply.
        submit(newCommand(device, Cmd.VIHOME_DATA_TO_DEVICE, json, broadcast ? 1 : 0), callback);
    }

    @Override
    public void sendBase64DataPoint(TBLocalDevice device, List<TBAttribute> attributes, boolean broadcast, CommandCallback commandCallback) {
        JSONObject json = new JSONObject();
        try {
            json.put("command", ITVTools.parseBase64(attributes));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        submit(newCommand(device, Cmd.VIHOME_DATA_BASE64_TO_DEVICE, json, broadcast ? 1 : 0), commandCallback);
    }

    /**
     * @param type 指令号（cmd）
     */
    @Override
    public ICommand sendLocalCommand(TBLocalDevice device, JSONObject params, int type, CommandCallback commandCallback) {
        // A null body becomes an empty object. This overload always waits for the reply and
        // returns the command so the caller can keep it.
        ICommand command = newCommand(device, type, params == null ? new JSONObject() : params, 0);
        return submit(command, commandCallback);
    }

    /**
     * @param params    指令内容，指令号在 "cmd"
     * @param broadcast 1：不等待设备应答
     */
    @Override
    public ICommand sendLocalCommand(TBLocalDevice device, Map<String, Object> params, int broadcast, CommandCallback commandCallback) {
        JSONObject json = new JSONObject();
        // Stays 0 when params is null or has no numeric "cmd" entry. For example, {"cmd": 5, "a":
        // 1} sends cmd 5 with body {"a": 1} plus the uid. A "cmd" given as a string is not taken
        // as the number and is copied into the body instead.
        int cmd = 0;
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if ("cmd".equals(entry.getKey()) && entry.getValue() instanceof Number) {
                    cmd = ((Number) entry.getValue()).intValue();
                    continue;
                }
                try {
                    // A null value removes the key instead of storing it.
                    json.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only exactly 1 skips waiting for the reply. Any other value waits.
        return submit(newCommand(device, cmd, json, broadcast == 1 ? 1 : 0), commandCallback);
    }

    private ICommand submit(ICommand command, CommandCallback callback) {
        // Overwrites any callback already set on the command, so the callback passed here is the
        // one that fires.
        command.setPayloadCallback(callback);
        CommandFactory.getCommandManager().submitCommand(command);
        return command;
    }

    @Override
    public TBLocalDevice getDeviceByUid(String uid) {
        if (uid == null) {
            return null;
        }
        // Devices whose query reply has not arrived have no uid and never match. When uids repeat,
        // the first device found is returned.
        for (TBLocalDevice device : mDevices.values()) {
            if (uid.equals(device.getUid())) {
                return device;
            }
        }
        return null;
    }

    @Override
    public void addPipeDataCallback(PipeDataCallback callback) {
        // Null callbacks and callbacks already registered are ignored.
        if (callback != null && !mPipeDataCallbacks.contains(callback)) {
            mPipeDataCallbacks.add(callback);
        }
    }

    @Override
    public void removePipeDataCallback(PipeDataCallback callback) {
        mPipeDataCallbacks.remove(callback);
    }

    /**
     * 设备主动上报的数据
     */
    @Override
    public void onServerReceiveData(ICommandReceive command) {
        // Only the two data-point push commands are forwarded. All other pushes are dropped here.
        if (command.getCmd() == Cmd.VIHOME_PUSH_DATA_POINT_UPDATE || command.getCmd() == Cmd.VIHOME_PUSH_DATA_POINT_BASE64_UPDATE) {
            // The body is re-encoded as JSON text in the platform default charset, or is an empty
            // array when the push has no JSON. Every callback receives the same array instance.
            byte[] data = command.getJsonObject() == null ? new byte[0] : command.getJsonObject().toString().getBytes();
            for (PipeDataCallback callback : mPipeDataCallbacks) {
                callback.onPipeData(data);
            }
        }
    }

    /**
     * AP 配网：把路由器的 WiFi 信息发给设备
     */
    @Override
    public void startSetupNet(TBLocalDevice xdconnect, ApWifiInfo info, CommandCallback commandCallback) {
        JSONObject json = new JSONObject();
        try {
            json.put("ssid", info.getSsid());
            // A null password is sent as an empty string. The other fields go in as given, and a
            // null among them drops its key.
            json.put("password", info.getPwd() == null ? "" : info.getPwd());
            json.put("auth", info.getAuth());
            json.put("bssid", info.getBssid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Type 0, so the callback fires on the device's reply.
        submit(newCommand(xdconnect, Cmd.VIHOME_AP_STEUP_NET, json, 0), commandCallback);
    }

    /**
     * 让设备扫描周围的 WiFi
     */
    @Override
    public void startScanWifiList(TBLocalDevice device, ScanWifiListCallback callback) {
        // The callback lives in a field, so a later call or stopScanWifi replaces or clears it
        // while a reply is pending.
        mScanWifiListCallback = callback;
        submit(newCommand(device, Cmd.VIHOME_AP_SCAN_WIFI_LIST, new JSONObject(), 0), new CommandCallback() {
            @Override
            public void onProgressMessage(ICommandReceive payload) {
                // Read at reply time. After stopScanWifi the reply is dropped, and after a newer
                // request it goes to the newer callback.
                ScanWifiListCallback cb = mScanWifiListCallback;
                if (cb == null) {
                    return;
                }
                if (payload.getResult() != 0 || payload.getJsonObject() == null) {
                    // The reply's result code is passed through as the error code.
                    cb.scanWifiFailed(payload.getResult(), "scan wifi list failed");
                    return;
                }
                // optString also returns the text of a JSON array value. A missing key becomes an
                // empty list.
                String list = payload.getJsonObject().optString("wifiList", "[]");
                List<ApWifiInfo> infos = mGson.fromJson(list, new TypeToken<List<ApWifiInfo>>() {
                }.getType());
                // Replaces the shared cache, then hands the callback a copy of it.
                mWifiInfos.clear();
                if (infos != null) {
                    mWifiInfos.addAll(infos);
                }
                cb.scanWifiResult(getWifiInfos());
            }
        });
    }

    @Override
    public void setScanWifiListCallback(ScanWifiListCallback callback) {
        mScanWifiListCallback = callback;
    }

    @Override
    public void stopScanWifi() {
        mScanWifiListCallback = null;
    }

    /**
     * 手机扫描周围的 WiFi
     */
    @Override
    public void startScanWifiList2(final ScanWifiListCallback callback) {
        // Needs the context set by init. Without it, the caller gets an immediate failure and
        // nothing is registered.
        if (mContext == null) {
            if (callback != null) {
                callback.scanWifiFailed(262, "TSmartLocalManager not initialized");
            }
            return;
        }
        // Drops any previous receiver, so only one is registered at a time.
        stopScanWifi2();
        mWifiScanReceiver = new WifiScanResultReceiver();
        mWifiScanReceiver.setScanWifiListCallback(new ScanWifiListCallback() {
            @Override
            public void scanWifiResult(List<ApWifiInfo> wifiList) {
                // Caches the phone's results and passes the original list on to the caller.
                mWifiInfos.clear();
                if (wifiList != null) {
                    mWifiInfos.addAll(wifiList);
                }
                if (callback != null) {
                    callback.scanWifiResult(wifiList);
                }
            }

            @Override
            public void scanWifiFailed(int errCode, String msg) {
                if (callback != null) {
                    callback.scanWifiFailed(errCode, msg);
                }
            }
        });
        mContext.registerReceiver(mWifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // A refused or impossible scan is only logged. The receiver stays registered and reports
        // the next scan results the system broadcasts, with no timeout.
        if (wifiManager == null || !wifiManager.startScan()) {
            MyLogger.commLog().i("startScan not started, waiting for the system scan results");
        }
    }

    @Override
    public void stopScanWifi2() {
        // Can be called repeatedly. The exception for a receiver that is not registered is caught
        // and logged, and the field is cleared either way.
        if (mWifiScanReceiver != null && mContext != null) {
            try {
                mContext.unregisterReceiver(mWifiScanReceiver);
            } catch (IllegalArgumentException e) {
                MyLogger.commLog().i("wifi scan receiver not registered");
            }
        }
        mWifiScanReceiver = null;
    }

    @Override
    public void clearWifiInfos() {
        mWifiInfos.clear();
    }
}
