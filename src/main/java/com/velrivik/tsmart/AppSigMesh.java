/*
 * Runs a Bluetooth mesh network through the MeshService singleton, one family at a time.
 * initMeshInfo loads or creates the stored MeshInfo for a family id, rebuilds its node list from
 * the cloud device list, and posts a network setup and auto-connect. Provisioning, group, scene,
 * attribute, version, network-info and OTA requests store their callback in a map keyed by the
 * callback, with the target address as the value; most also post a timeout runnable on mHandler.
 * Replies come in through onEventHandle, which routes them by event class or type string, finds
 * callbacks whose address equals the reply's source, cancels their timeout and removes them. Flags
 * for a running join and a running OTA stop disconnect and Bluetooth-on events from reconnecting,
 * and the call order is init, then setCloudDeviceManager, then initMeshInfo, before joinMesh or
 * autoConnect go ahead.
 */
package com.velrivik.tsmart;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.core.message.StatusMessage;
import com.telink.ble.mesh.core.message.config.ConfigStatus;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionSetMessage;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionStatusMessage;
import com.telink.ble.mesh.core.message.config.NodeResetMessage;
import com.telink.ble.mesh.core.message.generic.OnOffGetMessage;
import com.telink.ble.mesh.entity.BindingDevice;
import com.telink.ble.mesh.entity.CompositionData;
import com.telink.ble.mesh.entity.OnlineStatusInfo;
import com.telink.ble.mesh.entity.ProvisioningDevice;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventHandler;
import com.telink.ble.mesh.foundation.MeshConfiguration;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.BindingEvent;
import com.telink.ble.mesh.foundation.event.BluetoothEvent;
import com.telink.ble.mesh.foundation.event.GattOtaEvent;
import com.telink.ble.mesh.foundation.event.MeshEvent;
import com.telink.ble.mesh.foundation.event.NetworkInfoUpdateEvent;
import com.telink.ble.mesh.foundation.event.OnlineStatusEvent;
import com.telink.ble.mesh.foundation.event.ProvisioningEvent;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;
import com.telink.ble.mesh.foundation.parameter.BindingParameters;
import com.telink.ble.mesh.foundation.parameter.GattOtaParameters;
import com.telink.ble.mesh.foundation.parameter.ProvisioningParameters;
import com.telink.ble.mesh.util.Arrays;
import com.telink.ble.mesh.util.FileSystem;
import com.velrivik.lib.itv.DataTypeEnum;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.lib.itv.Tools;
import com.velrivik.tsmart.entity.ActionParam;
import com.velrivik.tsmart.entity.SLParam;
import com.velrivik.tsmart.interfaces.IAppSigMesh;
import com.velrivik.tsmart.interfaces.ICloudDeviceManager;
import com.velrivik.tsmart.interfaces.INodeInfo;
import com.velrivik.tsmart.interfaces.ITBDevice;
import com.velrivik.tsmart.interfaces.MeshOnlineStatusListener;
import com.velrivik.tsmart.interfaces.NodeAttributeUpdateCallback;
import com.velrivik.tsmart.interfaces.OnAddrListCallback;
import com.velrivik.tsmart.interfaces.OnBaseCallback;
import com.velrivik.tsmart.interfaces.OnBindDeviceCallback;
import com.velrivik.tsmart.interfaces.OnDeviceVersionCallback;
import com.velrivik.tsmart.interfaces.OnKickOutCallback;
import com.velrivik.tsmart.interfaces.OnOTACallback;
import com.velrivik.tsmart.interfaces.OnSetGroupCallback;
import com.velrivik.tsmart.interfaces.OnSetNetworkInfoCallback;
import com.velrivik.tsmart.interfaces.OnSetSceneCallback;
import com.velrivik.tsmart.mesh.AppSettings;
import com.velrivik.tsmart.mesh.MeshInfo;
import com.velrivik.tsmart.mesh.NodeInfo;
import com.velrivik.tsmart.mesh.PrivateDevice;
import com.velrivik.tsmart.utils.ItvUtils;
import com.velrivik.tsmart.utils.SharedPreferenceHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the app-facing IAppSigMesh API and the library's EventHandler, so the same instance
 * sends requests and also receives every library event through onEventHandle.
 */
public class AppSigMesh implements IAppSigMesh, EventHandler {

    private Context mContext;
    /**
     * Supplies the device list used by initMeshInfo; it must be set before initMeshInfo, which
     * calls getDevices on it without a null check.
     */
    private ICloudDeviceManager mCloudDevice;
    /**
     * Created lazily by instance(); release() clears its state but keeps the object, so init can
     * run on it again.
     */
    private static AppSigMesh mesh;
    /**
     * Backed by the "offline check thread" HandlerThread started in init; this class only creates
     * it and hands it out through getOfflineCheckHandler.
     */
    private Handler mOfflineCheckHandler;
    /**
     * Created in init on the calling thread's Looper. It runs setupMeshNetwork, the kick-out
     * completion and every request timeout, and release() drops all its pending runnables and sets
     * it to null.
     */
    private Handler mHandler;
    /**
     * Key of the active mesh in mMeshInfoMap; getMeshInfo() returns null while it is null.
     */
    private String mFamilyId;

    /**
     * One MeshInfo per family id; the request and event methods only read the entry for mFamilyId.
     */
    private Map<String, MeshInfo> mMeshInfoMap;

    /**
     * Set by init and cleared by release; it guards repeated init, initMeshInfo and the listener
     * register methods.
     */
    private boolean init = false;
    /**
     * True once initMeshInfo has set up a family; joinMesh, autoConnect, startProvisioning and
     * startBinding return early without it.
     */
    private boolean isInitMeshInfo = false;
    /**
     * True from startProvisioning until joinMeshSuccess or joinMeshFail. While it is set, a
     * disconnect or Bluetooth-on event does not start autoConnect, and a second join without a
     * device UUID fails at once.
     */
    private boolean isNodeInfoBinding = false;
    /**
     * True from startGattOta until an OTA success or fail event; like isNodeInfoBinding, it stops
     * automatic reconnects.
     */
    private boolean isNodeInfoUpdating = false;
    /**
     * Nodes being provisioned, keyed by unicast address; startProvisioning fills it and the
     * provisioning and binding events look nodes up in it, and entries stay until release.
     */
    private Map<Integer, NodeInfo> mMapProvisioning;

    /**
     * Each listener gets the full node list after every online-status event or disconnect.
     */
    private List<MeshOnlineStatusListener> mMeshOnlineStatusListeners;
    /**
     * Kept without duplicates; each callback gets every attribute report, whatever its source
     * address.
     */
    private List<NodeAttributeUpdateCallback> mNodeAttributeUpdateCallbacks;
    /**
     * Pending join requests, mapping each callback to the unicast address its result must match;
     * an entry leaves on success, on failure or when its timeout fires.
     */
    private Map<OnBindDeviceCallback, Integer> mOnBindDeviceCallbacks;
    /**
     * This and the maps below follow the same scheme: the value is the address whose reply or
     * event completes the callback, and onStatusNotificationEvent or dispatchEvent removes the
     * entry once it is answered.
     */
    private Map<OnSetGroupCallback, Integer> mOnSetGroupCallbacks;
    private Map<OnSetSceneCallback, Integer> mOnSetSceneCallbacks;
    private Map<OnAddrListCallback, Integer> mOnAddrListCallbacks;
    private Map<OnDeviceVersionCallback, Integer> mOnDeviceVersionCallbacks;
    private Map<OnSetNetworkInfoCallback, Integer> mOnSetNetworkInfoCallbacks;
    private Map<OnOTACallback, Integer> mOnOTACallbacks;
    /**
     * Pending timeout runnable per callback, written by getTimeoutRunnable; because it holds one
     * runnable per callback, the latest request's timer is the one a reply cancels.
     */
    private Map<OnBaseCallback, Runnable> mOnTimeoutCallbacks;

    /**
     * Private, so the only instance comes from instance().
     */
    private AppSigMesh() {

    }

    /**
     * Double-checked lazy creation of the single instance, returned typed as IAppSigMesh.
     */
    public static IAppSigMesh instance() {
        if (mesh == null) {
            synchronized (AppSigMesh.class) {
                if (mesh == null) {
                    mesh = new AppSigMesh();
                }
            }
        }
        return mesh;
    }

    @Override
    public void init(Context context) {
        // A second init without a release is ignored, so the maps and handlers below are built
        // once per init/release cycle.
        if (init) return;
        init = true;
        isInitMeshInfo = false;
        isNodeInfoBinding = false;
        isNodeInfoUpdating = false;
        // The shared online flag starts false; it becomes true only in the login event, or when
        // autoConnect or queryOnlineStatus copy the service's status.
        AppSettings.ONLINE_STATUS_ENABLE = false;

        mContext = context;
        // new Handler() binds to the calling thread's Looper, so init must be called on a thread
        // that has one, such as the main thread.
        mHandler = new Handler();
        mMeshInfoMap = new HashMap<>();
        mMapProvisioning = new HashMap<>();
        mMeshOnlineStatusListeners = new ArrayList<>();
        mNodeAttributeUpdateCallbacks = new ArrayList<>();
        mOnBindDeviceCallbacks = new HashMap<>();
        mOnSetGroupCallbacks = new HashMap<>();
        mOnSetSceneCallbacks = new HashMap<>();
        mOnAddrListCallbacks = new HashMap<>();
        mOnDeviceVersionCallbacks = new HashMap<>();
        mOnSetNetworkInfoCallbacks = new HashMap<>();
        mOnOTACallbacks = new HashMap<>();
        mOnTimeoutCallbacks = new HashMap<>();

        // A separate background thread backs the handler exposed by getOfflineCheckHandler.
        HandlerThread thread = new HandlerThread("offline check thread");
        thread.start();
        mOfflineCheckHandler = new Handler(thread.getLooper());

        // Registers this object as the library's event handler; setupMeshNetwork later clears and
        // re-inits the service in the same way.
        MeshService.getInstance().init(mContext, this);
    }

    @Override
    public void release() {
        // Removing the pending runnables first stops queued timeouts or kick-out completions from
        // running against the maps that are set to null below.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mMeshInfoMap != null) {
            mMeshInfoMap.clear();
            mMeshInfoMap = null;
        }
        if (mMapProvisioning != null) {
            mMapProvisioning.clear();
            mMapProvisioning = null;
        }
        if (mMeshOnlineStatusListeners != null) {
            mMeshOnlineStatusListeners.clear();
            mMeshOnlineStatusListeners = null;
        }
        if (mNodeAttributeUpdateCallbacks != null) {
            mNodeAttributeUpdateCallbacks.clear();
            mNodeAttributeUpdateCallbacks = null;
        }
        if (mOnBindDeviceCallbacks != null) {
            mOnBindDeviceCallbacks.clear();
            mOnBindDeviceCallbacks = null;
        }
        if (mOnSetGroupCallbacks != null) {
            mOnSetGroupCallbacks.clear();
            mOnSetGroupCallbacks = null;
        }
        if (mOnSetSceneCallbacks != null) {
            mOnSetSceneCallbacks.clear();
            mOnSetSceneCallbacks = null;
        }
        if (mOnAddrListCallbacks != null) {
            mOnAddrListCallbacks.clear();
            mOnAddrListCallbacks = null;
        }
        if (mOnDeviceVersionCallbacks != null) {
            mOnDeviceVersionCallbacks.clear();
            mOnDeviceVersionCallbacks = null;
        }
        if (mOnSetNetworkInfoCallbacks != null) {
            mOnSetNetworkInfoCallbacks.clear();
            mOnSetNetworkInfoCallbacks = null;
        }
        if (mOnOTACallbacks != null) {
            mOnOTACallbacks.clear();
            mOnOTACallbacks = null;
        }
        if (mOnTimeoutCallbacks != null) {
            mOnTimeoutCallbacks.clear();
            mOnTimeoutCallbacks = null;
        }
        // Resetting the flags and mFamilyId lets a later init and initMeshInfo with the same
        // family id start over instead of being skipped.
        init = false;
        isInitMeshInfo = false;
        isNodeInfoBinding = false;
        isNodeInfoUpdating = false;
        mFamilyId = null;
        AppSettings.ONLINE_STATUS_ENABLE = false;
        // Clears the library service last, after the local state has been dropped.
        MeshService.getInstance().clear();
    }

    @Override
    public Handler getOfflineCheckHandler() {
        return mOfflineCheckHandler;
    }

    @Override
    public MeshInfo getMeshInfo(String familyId) {
        if (mMeshInfoMap.containsKey(familyId)) {
            return mMeshInfoMap.get(familyId);
        }
        return null;
    }

    @Override
    public MeshInfo getMeshInfo() {
        // Looks up the active family. Before initMeshInfo, mFamilyId is null, and since no null
        // key is ever stored, the result is null.
        if (mMeshInfoMap.containsKey(mFamilyId)) {
            return mMeshInfoMap.get(mFamilyId);
        }
        return null;
    }

    @Override
    public Map<String, MeshInfo> getMeshInfoMap() {
        // Returns the live map rather than a copy, so changes made by callers affect this object.
        return mMeshInfoMap;
    }

    @Override
    public List<INodeInfo> getNodeInfo() {
        // Copies the active mesh's nodes into a new list; with no active mesh the list is empty.
        List<INodeInfo> nodeList = new ArrayList<>();
        MeshInfo info = getMeshInfo();
        if (info != null) {
            for (INodeInfo node : info.nodes) {
                nodeList.add(node);
            }
        }
        return nodeList;
    }

    @Override
    public void setCloudDeviceManager(ICloudDeviceManager tSmartDevice) {
        this.mCloudDevice = tSmartDevice;
    }

    @Override
    public void initMeshInfo(final String familyId, final String meshUUID, final String appKey, final String netKey, int unicastAddr) {
        // Ignored before init and when the family is already active, so repeated calls for one
        // family neither reload nor reconnect.
        if (!init) return;
        if (familyId.equals(mFamilyId)) return;
        mFamilyId = familyId;
        final MeshInfo meshInfo;
        // Each family stores its MeshInfo under its own name, built from the family id.
        String pathname = "com.velrivik.tsmart.app.mesh.STORAGE." + mFamilyId;
        Object object = FileSystem.readAsObject(mContext, pathname);
        if (object == null) {
            // With no stored mesh, one is created from the given keys and unicast address and
            // saved at once, so later calls find it.
            meshInfo = MeshInfo.createNewMesh(mContext, meshUUID, appKey, netKey, unicastAddr);
            meshInfo.saveOrUpdate(mContext, mFamilyId);
        } else {
            meshInfo = (MeshInfo) object;
        }
        // Stored nodes are thrown away and the list is rebuilt from the cloud device list in
        // resetMeshNode, so node addresses and keys always come from that list.
        meshInfo.nodes.clear();
        mMeshInfoMap.put(mFamilyId, meshInfo);
        // mCloudDevice must already be set through setCloudDeviceManager.
        resetMeshNode(mCloudDevice.getDevices());
        // The setup runs later on mHandler, but isInitMeshInfo turns true straight away, so
        // callers can see the flag before the network is set up.
        setupMeshNetwork();
        isInitMeshInfo = true;
    }

    private void setupMeshNetwork() {
        // Posted rather than run inline, so the service reset happens on mHandler's thread after
        // the caller's current work.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A freshly set-up network has no join or OTA running, so both busy flags are
                // cleared.
                isNodeInfoBinding = false;
                isNodeInfoUpdating = false;
                // Clearing and re-initialising the service drops its previous network before the
                // active MeshInfo's configuration is applied.
                MeshService.getInstance().clear();
                MeshService.getInstance().init(mContext, AppSigMesh.this);

                // Reads the active MeshInfo when the runnable runs, not when it was posted.
                MeshInfo info = getMeshInfo();
                MeshConfiguration configuration = info.convertToConfiguration();
                MeshService.getInstance().setupMeshNetwork(configuration);
                // Starts auto-connect with default parameters; its login event later marks the
                // mesh online in dispatchEvent.
                MeshService.getInstance().autoConnect((new AutoConnectParameters()));
            }
        });
    }

    @Override
    public void autoConnect(List<ITBDevice> devices, boolean isClear) {
        // Does nothing until a family mesh exists.
        if (!isInitMeshInfo) return;
        // isClear drops every stored node before the device list is merged, so only the given
        // devices remain; with isClear and a null or empty list, the in-memory node list ends up
        // empty.
        if (isClear) getMeshInfo().nodes.clear();
        resetMeshNode(devices);
        // Refreshes the cached online flag from the service before choosing between a key refresh
        // and a full network setup.
        AppSettings.ONLINE_STATUS_ENABLE = MeshService.getInstance().getOnlineStatus();
        if (isMeshOnline()) {
            /**
             * 更新全部设备密钥
             */
            for (NodeInfo node : getMeshInfo().nodes) {
                MeshService.getInstance().updateDeviceKeyMap(node.meshAddress, node.deviceKey);
            }
            // A second check of the service status: if it reports offline, only an auto-connect is
            // started, not a full setup.
            if (!MeshService.getInstance().getOnlineStatus()) {
                MeshService.getInstance().autoConnect((new AutoConnectParameters()));
            }
        } else {
            // When offline, the whole network configuration is rebuilt and reconnected through
            // setupMeshNetwork.
            setupMeshNetwork();
        }
    }

    @Override
    public void autoConnect() {
        // Reconnects without changing the node list, since resetMeshNode ignores a null device
        // list.
        autoConnect(null, false);
    }

    /**
     * Merges a device list into the active MeshInfo and saves it; a null or empty list leaves both
     * the nodes and the stored copy unchanged.
     */
    private void resetMeshNode(List<ITBDevice> devices) {
        if (devices == null || devices.isEmpty()) return;
        MeshInfo info = getMeshInfo();
        Map<Integer, NodeInfo> nodeInfoMap = new HashMap<>();
        // Walks backwards so that removing by index does not shift nodes not yet visited, and
        // drops nodes whose address is 0 or below or repeats. Example: addresses [5, 0, 5] keep
        // index 2, remove index 1 (address 0), then remove index 0 (duplicate 5), leaving only the
        // last 5.
        for (int i = info.nodes.size() - 1; i >= 0; i--) {
            NodeInfo nodeInfo = info.nodes.get(i);
            if (nodeInfo.meshAddress <= 0
                    || nodeInfoMap.containsKey(nodeInfo.meshAddress)) {
                info.nodes.remove(i);
            } else {
                nodeInfoMap.put(nodeInfo.meshAddress, nodeInfo);
            }
        }

        // Devices without a positive unicast address or a UUID are skipped and never become nodes.
        for (ITBDevice device : devices) {
            if (device.getUnicastAddr() <= 0
                    || TextUtils.isEmpty(device.getDeviceUuid())) {
                continue;
            }
            NodeInfo nodeInfo;
            // A known address reuses its NodeInfo: the node is taken out of the list, its fields
            // are refreshed, and insertDevice puts it back, so no duplicate remains.
            if (nodeInfoMap.containsKey(device.getUnicastAddr())) {
                nodeInfo = nodeInfoMap.get(device.getUnicastAddr());
                info.removeDeviceByMeshAddress(device.getUnicastAddr());
            } else {
                nodeInfo = new NodeInfo();
            }
            nodeInfo.macAddress = device.getExtAddr();
            // Adds colons to a bare hex address: the regex puts a colon after every two word
            // characters that are not at the end, so a1b2c3d4e5f6 becomes A1:B2:C3:D4:E5:F6. An
            // address that already has a colon is kept as given, case included.
            if (!nodeInfo.macAddress.contains(":")) {
                nodeInfo.macAddress = nodeInfo.macAddress
                        .replaceAll("(\\w{2})(?!$)", "$1:").toUpperCase();
            }
            nodeInfo.meshAddress = device.getUnicastAddr();
            // The device key and UUID arrive as hex strings and are stored as raw bytes.
            nodeInfo.deviceKey = Tools.hexStringToBytes(device.getDeviceKey());
            nodeInfo.deviceUUID = Tools.hexStringToBytes(device.getDeviceUuid());
            info.insertDevice(nodeInfo);
        }
        // Saves the merged list under the active family.
        info.saveOrUpdate(mContext, mFamilyId);
    }

    @Override
    public boolean isMeshOnline() {
        // Reads the shared AppSettings flag, which the event handlers and autoConnect update; it
        // is not a live query of the service.
        return AppSettings.ONLINE_STATUS_ENABLE;
    }

    @Override
    public void joinMesh(String macAddress, int unicastAddress, byte[] serviceData, final OnBindDeviceCallback callback) {
        // Fails at once with code -3 before a mesh exists. Throughout, -3 means not ready or
        // offline, -2 means timeout and -1 means a reported failure.
        if (!isInitMeshInfo) {
            callback.onFail(unicastAddress, -3);
            return;
        }
        // A callback that is already waiting keeps its first address.
        if (!mOnBindDeviceCallbacks.containsKey(callback)) {
            mOnBindDeviceCallbacks.put(callback, unicastAddress);
        }
        // Provisioning and binding together get 60 seconds before the timeout runnable reports -2
        // and drops the callback.
        mHandler.postDelayed(getTimeoutRunnable(callback, unicastAddress), 60 * 1000);
        // The current connection is idled before provisioning; joinMeshSuccess or joinMeshFail
        // start autoConnect again if the mesh is offline.
        disconnectGatt();

        BluetoothManager manager = (BluetoothManager) mContext
                .getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = manager.getAdapter();
        // Uses the same colon normalisation as resetMeshNode, because getRemoteDevice accepts only
        // colon-separated upper-case addresses and throws IllegalArgumentException otherwise.
        if (!macAddress.contains(":")) {
            macAddress = macAddress.replaceAll("(\\w{2})(?!$)", "$1:").toUpperCase();
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(macAddress);
        startProvisioning(device, unicastAddress, serviceData);
    }

    @Override
    public void joinMesh(BluetoothDevice bluetoothDevice, int unicastAddress, byte[] serviceData, OnBindDeviceCallback callback) {
        if (!isInitMeshInfo) {
            callback.onFail(unicastAddress, -3);
            return;
        }
        if (!mOnBindDeviceCallbacks.containsKey(callback)) {
            mOnBindDeviceCallbacks.put(callback, unicastAddress);
        }
        mHandler.postDelayed(getTimeoutRunnable(callback, unicastAddress), 60 * 1000);
        disconnectGatt();
        startProvisioning(bluetoothDevice, unicastAddress, serviceData);
    }

    @Override
    public void disconnectGatt() {
        // idle(true) serves as the disconnect; the login event later calls idle(false).
        MeshService.getInstance().idle(true);
    }

    @Override
    public void kickOut(int unicastAddress, OnKickOutCallback kickOutCallback) {
        // Nothing happens, and the callback is never called, when the mesh is offline or the
        // service refuses the reset message.
        if (!isMeshOnline()) return;
        if (!MeshService.getInstance().sendMeshMessage(new NodeResetMessage(unicastAddress))) {
            return;
        }
        // The node is dropped locally three seconds after the reset is sent, without waiting for a
        // reply.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears every pending runnable on mHandler, including the timeout runnables of
                // other open requests, before the removal.
                mHandler.removeCallbacksAndMessages(null);
                MeshInfo info = getMeshInfo();
                MeshService.getInstance().removeDevice(unicastAddress);
                info.removeDeviceByMeshAddress(unicastAddress);
                // The removal is saved before the callback runs.
                info.saveOrUpdate(mContext, mFamilyId);
                if (kickOutCallback != null) {
                    kickOutCallback.onKickOut();
                }
            }
        }, 3000);
    }

    @Deprecated
    private void queryOnlineStatus() {
        if (!isInitMeshInfo) return;
        MeshInfo meshInfo = getMeshInfo();
        for (MeshOnlineStatusListener onlineStatusListener : mMeshOnlineStatusListeners) {
            onlineStatusListener.onlineMeshStatusChange(meshInfo.nodes);
        }
        AppSettings.ONLINE_STATUS_ENABLE = MeshService.getInstance().getOnlineStatus();
        if (!AppSettings.ONLINE_STATUS_ENABLE) {
            MeshService.getInstance().getOnlineStatus();
            int appKeyIndex = meshInfo.getDefaultAppKeyIndex();
            int deviceSize = getMeshInfo().nodes.size();
            final OnOffGetMessage message = OnOffGetMessage.getSimple(
                    65535, appKeyIndex, deviceSize);
            message.setRetryCnt(0);
            MeshService.getInstance().sendMeshMessage(message);
        }
    }

    @Override
    public boolean getAttribute(int unicastAddress, List<TBAttribute> list) {
        if (!isMeshOnline()) return false;
        // Two bytes per attribute id, in list order: three attributes make a six-byte payload,
        // with id i at offset 2*i.
        byte[] data = new byte[list.size() * 2];
        for (int i = 0; i < list.size(); i++) {
            byte[] id = Tools.itoReverseB(list.get(i).getI(), 2);
            System.arraycopy(id, 0, data, i * 2, 2);
        }
        // Response opcode 5522163 is the attribute report that onStatusNotificationEvent forwards
        // to the attribute callbacks; the return value only says whether the service accepted the
        // send.
        MeshMessage mm = createVendorMessage(unicastAddress, 5522160, 5522163, data);
        return MeshService.getInstance().sendMeshMessage(mm);
    }

    @Override
    public boolean setAttribute(int unicastAddress, List<TBAttribute> list) {
        if (!isMeshOnline()) return false;
        // Items are appended one at a time, so the payload length is the sum of the item lengths.
        byte[] data = new byte[0];
        for (int i = 0; i < list.size(); i++) {
            TBAttribute attribute = list.get(i);
            byte[] id = Tools.itoReverseB(attribute.getI(), 2);
            byte[] type = Tools.itoReverseB(attribute.getT(), 1);
            byte[] value = ItvUtils.getValueByte(attribute);
            byte[] len = null;
            // item: id(2) + type(1) + [len(2)] + value(n)
            int itemLength = id.length + 1 + value.length;
            // Only VARCHAR and BYTE_ARRAY values carry the two-byte length. Example: a VARCHAR
            // with a 3-byte value makes an 8-byte item (2 + 1 + 2 + 3) with the value at offset 5,
            // while a fixed type with a 4-byte value makes a 7-byte item with the value at offset
            // 3.
            if (DataTypeEnum.VARCHAR.getValue() == attribute.getT() ||
                    DataTypeEnum.BYTE_ARRAY.getValue() == attribute.getT()) {
                len = Tools.itoReverseB(value.length, 2);
                itemLength += len.length;
            }
            byte[] item = new byte[itemLength];
            System.arraycopy(id, 0, item, 0, id.length);
            System.arraycopy(type, 0, item, id.length, 1);
            if (len == null) {
                System.arraycopy(value, 0, item, id.length + 1, value.length);
            } else {
                System.arraycopy(len, 0, item, id.length + 1, len.length);
                System.arraycopy(value, 0, item, id.length + 1 + len.length, value.length);
            }
            data = Tools.concat(data, item);
        }
        // Uses the same response opcode as getAttribute, so the answer to a set also arrives
        // through the attribute update callbacks.
        MeshMessage mm = createVendorMessage(unicastAddress, 5522161, 5522163, data);
        return MeshService.getInstance().sendMeshMessage(mm);
    }

    @Override
    public boolean setGroup(int groupAddress, int meshAddress, int type, OnSetGroupCallback callback) {
        // Offline requests fail at once with -3 and return false without registering anything.
        if (!isMeshOnline()) {
            callback.onFail(meshAddress, -3);
            return false;
        }
        if (!mOnSetGroupCallbacks.containsKey(callback)) {
            mOnSetGroupCallbacks.put(callback, meshAddress);
        }
        // The 30-second timeout is cancelled when a subscription status from meshAddress arrives
        // in onStatusNotificationEvent.
        mHandler.postDelayed(getTimeoutRunnable(callback, meshAddress), 30 * 1000);
        ModelSubscriptionSetMessage message = ModelSubscriptionSetMessage
                .getSimple(meshAddress, type, meshAddress, groupAddress,
                        4096, true);
        // Returns whether the send was accepted; success or failure arrives later through the
        // callback.
        return MeshService.getInstance().sendMeshMessage(message);
    }

    @Override
    public boolean setScene(int unicastAddress, SLParam slParam, OnSetSceneCallback callback) {
        if (!isMeshOnline()) {
            callback.onFail(unicastAddress, -3);
            return false;
        }
        if (!mOnSetSceneCallbacks.containsKey(callback)) {
            mOnSetSceneCallbacks.put(callback, unicastAddress);
        }
        mHandler.postDelayed(getTimeoutRunnable(callback, unicastAddress), 30 * 1000);
        // The header is two bytes of custom id, one opcmd byte and one type byte, four bytes in
        // all.
        byte[] customByte = Tools.itoReverseB(slParam.getCustomID(), 2);
        byte[] opcmdByte = Tools.itoReverseB(slParam.getOpcmd(), 1);
        byte[] typeByte = Tools.itoReverseB(slParam.getType(), 1);
        byte[] actionByte = new byte[0];
        // All action params are joined in list order; only opcmd 1 and 3 use them.
        if (slParam.getActionParams() != null && !slParam.getActionParams().isEmpty()) {
            for (ActionParam param : slParam.getActionParams()) {
                actionByte = Tools.concat(actionByte, param.getParam());
            }
        }

        // opcmd 0 and 2 send the header only, 1 and 3 append the action params
        byte[] data;
        switch (slParam.getOpcmd()) {
            case 0:
            case 2:
                data = new byte[customByte.length + opcmdByte.length + typeByte.length];
                System.arraycopy(customByte, 0, data, 0, customByte.length);
                System.arraycopy(opcmdByte, 0, data, customByte.length, opcmdByte.length);
                System.arraycopy(typeByte, 0, data, customByte.length + opcmdByte.length, typeByte.length);
                break;
            case 1:
            case 3:
                data = new byte[customByte.length + opcmdByte.length + typeByte.length + actionByte.length];
                System.arraycopy(customByte, 0, data, 0, customByte.length);
                System.arraycopy(opcmdByte, 0, data, customByte.length, opcmdByte.length);
                System.arraycopy(typeByte, 0, data, customByte.length + opcmdByte.length, typeByte.length);
                System.arraycopy(actionByte, 0, data, customByte.length + opcmdByte.length + typeByte.length, actionByte.length);
                break;
            // Any other opcmd sends an empty payload, which createVendorMessage still prefixes
            // with its leading byte. Example for opcmd 1 with two 3-byte actions: 4 + 6 = 10
            // bytes, or 11 after the prefix.
            default:
                data = new byte[0];
                break;
        }
        // The reply, opcode 5522170, is matched by source address: a two-byte reply with 0x01 in
        // its second byte completes the callback, and any other value there is passed to onFail.
        MeshMessage mm = createVendorMessage(unicastAddress, 5522169, 5522170, data);
        return MeshService.getInstance().sendMeshMessage(mm);
    }

    @Override
    public boolean executeScene(int opID) {
        if (!isMeshOnline()) return false;
        // The payload is a leading 0x01 followed by the two opID bytes; after the prefix byte, the
        // sent params are four bytes.
        byte[] opIdByte = {0x01};
        opIdByte = Tools.concat(opIdByte, Tools.itoReverseB(opID, 2));
        // Sent to 65535 with response opcode -1 and no callback, so the only result is whether the
        // send was accepted.
        MeshMessage mm = createVendorMessage(65535, 5522171, -1, opIdByte);
        return MeshService.getInstance().sendMeshMessage(mm);
    }

    @Override
    public boolean queryAddrList(int unicastAddress, int type, OnAddrListCallback callback) {
        if (!isMeshOnline()) {
            callback.onFail(unicastAddress, -3);
            return false;
        }
        if (!mOnAddrListCallbacks.containsValue(callback)) {
            mOnAddrListCallbacks.put(callback, unicastAddress);
        }
        // The address-list reply, opcode 5522175, is decoded in onStatusNotificationEvent into
        // 16-bit ids.
        mHandler.postDelayed(getTimeoutRunnable(callback, unicastAddress), 30 * 1000);
        byte typeBytes[] = Tools.itoReverseB(type, 1);
        MeshMessage mm = createVendorMessage(unicastAddress, 5522174, 5522175, typeBytes);
        return MeshService.getInstance().sendMeshMessage(mm);
    }

    @Override
    public void startGattOta(int unicastAddress, byte[] data, OnOTACallback callback) {
        if (!isMeshOnline()) {
            callback.onFail(unicastAddress, -3);
            return;
        }
        if (!mOnOTACallbacks.containsValue(callback)) {
            mOnOTACallbacks.put(callback, unicastAddress);
        }
        // Marks an update as running, so disconnects during the transfer do not start autoConnect;
        // OTA_SUCCESS or OTA_FAIL clears the flag. No timeout runnable is posted for OTA.
        isNodeInfoUpdating = true;
        GattOtaParameters parameters = new GattOtaParameters(unicastAddress, data);
        MeshService.getInstance().startGattOta(parameters);
    }

    @Override
    public void startGattOta(int unicastAddress, String fileName, OnOTACallback callback) throws IOException {
        if (!isMeshOnline()) {
            callback.onFail(unicastAddress, -3);
            return;
        }
        if (!mOnOTACallbacks.containsValue(callback)) {
            mOnOTACallbacks.put(callback, unicastAddress);
        }
        isNodeInfoUpdating = true;
        // Reads the whole file into memory, sizing the buffer from available() and filling it with
        // one read call; an IOException reaches the caller after the callback has already been
        // registered.
        InputStream inputStream = new FileInputStream(fileName);
        byte[] data = new byte[inputStream.available()];
        inputStream.read(data);
        inputStream.close();
        GattOtaParameters parameters = new GattOtaParameters(unicastAddress, data);
        MeshService.getInstance().startGattOta(parameters);
    }

    @Override
    public boolean queryDeviceVersion(int unicastAddress, OnDeviceVersionCallback callback) {
        if (!isMeshOnline()) {
            callback.onFail(unicastAddress, -3);
            return false;
        }
        if (!mOnDeviceVersionCallbacks.containsValue(callback)) {
            mOnDeviceVersionCallbacks.put(callback, unicastAddress);
        }
        // The version reply, opcode 5522167, is turned into a major.minor.code string when its
        // type byte is 0x01.
        mHandler.postDelayed(getTimeoutRunnable(callback, unicastAddress), 30 * 1000);
        byte typeBytes[] = {0x01};
        MeshMessage mm = createVendorMessage(unicastAddress, 5522166, 5522167, typeBytes);
        return MeshService.getInstance().sendMeshMessage(mm);
    }

    @Override
    public boolean setNetworkInfo(int unicastAddress, String ssid, String password, String domainUrl, OnSetNetworkInfoCallback callback) {
        if (!isMeshOnline()) {
            callback.onFail(unicastAddress, -3);
            return false;
        }
        if (!mOnSetNetworkInfoCallbacks.containsValue(callback)) {
            mOnSetNetworkInfoCallbacks.put(callback, unicastAddress);
        }
        mHandler.postDelayed(getTimeoutRunnable(callback, unicastAddress), 30 * 1000);
        //Proto: 类型1Byte + SSID长度1Byte + 密码长度1Byte + SSID + 密码 + 域名长度1Byte + 域名
        byte[] typeBytes = {0x00};
        byte[] ssidLenByte = new byte[1];
        // getBytes uses the platform default charset, and each length is cast to one byte, so a
        // field longer than 255 bytes keeps only the low 8 bits of its length.
        byte[] ssidByte = ssid.getBytes();
        byte[] pwdLenByte = new byte[1];
        byte[] pwdByte = password.getBytes();
        byte[] domainUrlByte = new byte[1];
        byte[] domainUrlByte1 = domainUrl.getBytes();
        ssidLenByte[0] = (byte) ssidByte.length;
        pwdLenByte[0] = (byte) pwdByte.length;
        domainUrlByte[0] = (byte) domainUrlByte1.length;
        // The size is 3 header bytes + SSID + password + 1 domain-length byte + domain. Example:
        // SSID "ab", password "xyz" and domain "d" give 3 + 2 + 3 + 1 + 1 = 10 bytes, with the
        // SSID at 3, the password at 5, the domain length at 8 and the domain at 9.
        byte[] params = new byte[2 + 1 + ssidByte.length + pwdByte.length + 1 + domainUrlByte1.length];
        System.arraycopy(typeBytes, 0, params, 0, 1);
        System.arraycopy(ssidLenByte, 0, params, 1, 1);
        System.arraycopy(pwdLenByte, 0, params, 2, 1);
        System.arraycopy(ssidByte, 0, params, 3, ssidByte.length);
        System.arraycopy(pwdByte, 0, params, 3 + ssidByte.length, pwdByte.length);
        System.arraycopy(domainUrlByte, 0, params, 3 + ssidByte.length + pwdByte.length, 1);
        System.arraycopy(domainUrlByte1, 0, params, 3 + ssidByte.length + pwdByte.length + 1, domainUrlByte1.length);
        // Reply 5522153 with type 0x00 carries a two-byte result: zero fails the callback with -1,
        // and any other value completes it.
        MeshMessage mm = createVendorMessage(unicastAddress, 5522152, 5522153, params);
        return MeshService.getInstance().sendMeshMessage(mm);
    }

    @Override
    public void registerOnlineStatusListener(MeshOnlineStatusListener listener) {
        // A registration before init is dropped silently, and duplicates are ignored.
        if (!init) return;
        if (!mMeshOnlineStatusListeners.contains(listener)) {
            mMeshOnlineStatusListeners.add(listener);
        }
    }

    @Override
    public void unregisterOnlineStatusListener(MeshOnlineStatusListener listener) {
        if (!init) return;
        if (mMeshOnlineStatusListeners.contains(listener)) {
            mMeshOnlineStatusListeners.remove(listener);
        }
    }

    @Override
    public void registerNodeAttributeUpdateCallback(NodeAttributeUpdateCallback listener) {
        if (!init) return;
        if (!mNodeAttributeUpdateCallbacks.contains(listener)) {
            mNodeAttributeUpdateCallbacks.add(listener);
        }
    }

    @Override
    public void unregisterNodeAttributeUpdateCallback(NodeAttributeUpdateCallback listener) {
        if (!init) return;
        if (mNodeAttributeUpdateCallbacks.contains(listener)) {
            mNodeAttributeUpdateCallbacks.remove(listener);
        }
    }

    @Override
    public void dispatchEvent(Event<String> event) {
        // Handles the events that onEventHandle did not route by class, switching on the event
        // type string.
        switch (event.getType()) {
            // Reached only by disconnect events that are not MeshEvent instances, since those go
            // to onMeshEvent; it reconnects unless a join or OTA is running.
            case "com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED":
                AppSettings.ONLINE_STATUS_ENABLE = false;
                if (!isNodeInfoBinding && !isNodeInfoUpdating) {
                    autoConnect();
                }
                break;
            case "com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN":
                // Leaves idle mode, asks for the online status and marks the mesh online, which
                // lets the request methods guarded by isMeshOnline go ahead.
                MeshService.getInstance().idle(false);
                MeshService.getInstance().getOnlineStatus();
                AppSettings.ONLINE_STATUS_ENABLE = true;
                break;
            case "com.telink.ble.mesh.EVENT_TYPE_PROVISION_FAIL":
                ProvisioningEvent providFailEvent = (ProvisioningEvent) event;
                ProvisioningDevice provisionFailDevice = providFailEvent.getProvisioningDevice();
                // Failure states are negative: -1 for provisioning and -2 for binding; the node in
                // mMapProvisioning keeps the library's description.
                NodeInfo info2 = mMapProvisioning.get(provisionFailDevice.getUnicastAddress());
                info2.state = -1;
                info2.stateDesc = providFailEvent.getDesc();
                joinMeshFail(info2.meshAddress);
                break;
            case "com.telink.ble.mesh.EVENT_TYPE_BIND_FAIL":
                BindingEvent bindFailEvent = (BindingEvent) event;
                BindingDevice bindingDevice = bindFailEvent.getBindingDevice();
                NodeInfo info1 = mMapProvisioning.get(bindingDevice.getMeshAddress());
                info1.state = -2;
                info1.stateDesc = bindFailEvent.getDesc();
                joinMeshFail(info1.meshAddress);
                break;
            case "com.telink.ble.mesh.EVENT_TYPE_BIND_SUCCESS":
                BindingEvent event3 = (BindingEvent) event;
                BindingDevice bindingDevice3 = event3.getBindingDevice();
                NodeInfo info3 = mMapProvisioning.get(bindingDevice3.getMeshAddress());
                // State 2 marks a bound node; the states run 0 (provisioning), 1 (binding), 2
                // (bound).
                info3.state = 2;
                info3.setOnOff(0);
                // For a default-bound device, startBinding has already set the composition data
                // from the private device table, so only a normal bind takes it from the event.
                if (!bindingDevice3.isDefaultBound()) {
                    info3.compositionData = bindingDevice3.getCompositionData();
                }
                // The bound node joins the active node list and is saved before the join callback
                // runs.
                getMeshInfo().nodes.add(info3);
                getMeshInfo().saveOrUpdate(mContext, mFamilyId);
                joinMeshSuccess(info3);
                break;
            case "com.telink.ble.mesh.EVENT_TYPE_PROVISION_SUCCESS":
                ProvisioningEvent providEvent = (ProvisioningEvent) event;
                ProvisioningDevice successProviDevice = providEvent.getProvisioningDevice();
                // Binding starts only for a node that startProvisioning recorded; an unknown
                // address fails the join instead.
                NodeInfo info = mMapProvisioning.get(successProviDevice.getUnicastAddress());
                if (info != null) {
                    startBinding(info, successProviDevice);
                } else {
                    joinMeshFail(successProviDevice.getUnicastAddress());
                }
                break;
            case "com.telink.sig.mesh.OTA_PROGRESS":
                GattOtaEvent progressOtaEvent = (GattOtaEvent) event;
                // Progress goes to every OTA callback registered for the event's address; the
                // entries stay until success or failure.
                for (Map.Entry<OnOTACallback, Integer> entry : mOnOTACallbacks.entrySet()) {
                    if (entry.getValue() == progressOtaEvent.getMeshAddress()) {
                        entry.getKey().onProgress(progressOtaEvent.getProgress(), progressOtaEvent.getMeshAddress());
                    }
                }
                break;
            case "com.telink.sig.mesh.OTA_SUCCESS":
                isNodeInfoUpdating = false;
                // Only the success path leaves idle mode here; both paths clear the update flag
                // and reconnect when offline.
                MeshService.getInstance().idle(false);
                GattOtaEvent successOtaEvent = (GattOtaEvent) event;
                // Matching callbacks are removed through the iterator, the only way to delete
                // entries inside this loop without a ConcurrentModificationException.
                Iterator<Map.Entry<OnOTACallback, Integer>> onOTAIterator = mOnOTACallbacks.entrySet().iterator();
                while (onOTAIterator.hasNext()) {
                    Map.Entry<OnOTACallback, Integer> entry = onOTAIterator.next();
                    if (entry.getValue() == successOtaEvent.getMeshAddress()) {
                        entry.getKey().onComplete(successOtaEvent.getMeshAddress());
                        onOTAIterator.remove();
                    }
                }
                if (!isMeshOnline()) {
                    autoConnect();
                }
                break;
            case "com.telink.sig.mesh.OTA_FAIL":
                isNodeInfoUpdating = false;
                GattOtaEvent failOtaEvent = (GattOtaEvent) event;
                Iterator<Map.Entry<OnOTACallback, Integer>> onOTAFailIterator = mOnOTACallbacks.entrySet().iterator();
                while (onOTAFailIterator.hasNext()) {
                    Map.Entry<OnOTACallback, Integer> entry = onOTAFailIterator.next();
                    if (entry.getValue() == failOtaEvent.getMeshAddress()) {
                        // Failure is reported with -1 and the callback is removed.
                        entry.getKey().onFail(failOtaEvent.getMeshAddress(), -1);
                        onOTAFailIterator.remove();
                    }
                }
                if (!isMeshOnline()) {
                    autoConnect();
                }
                break;
        }
    }

    @Override
    public void onEventHandle(Event<String> event) {
        // Routes by event class: the first matching check wins, and anything else goes to
        // dispatchEvent.
        if (event instanceof NetworkInfoUpdateEvent) {
            onNetworkInfoUpdate((NetworkInfoUpdateEvent) event);
        } else if (event instanceof StatusNotificationEvent) {
            onStatusNotificationEvent((StatusNotificationEvent) event);
        } else if (event instanceof OnlineStatusEvent) {
            onOnlineStatusEvent((OnlineStatusEvent) event);
        } else if (event instanceof MeshEvent) {
            onMeshEvent((MeshEvent) event);
        } else if (event instanceof BluetoothEvent) {
            onBluetoothEvent((BluetoothEvent) event);
        } else {
            dispatchEvent(event);
        }
    }

    /**
     * Takes the device UUID from the advertising service data, starts provisioning and records the
     * node in mMapProvisioning under the unicast address that the events later report.
     */
    private void startProvisioning(BluetoothDevice device, int unicastAddress, byte[] serviceData) {
        if (!isInitMeshInfo) return;
        MeshInfo info = getMeshInfo();
        byte[] deviceUuid = null;
        // A 16-byte block is the UUID itself; a block of 18 bytes or more gives bytes 2 to 17, so
        // an 18-byte block loses its first two bytes. Any other length, 17 included, leaves the
        // UUID null.
        if (serviceData.length == 16) {
            deviceUuid = new byte[16];
            System.arraycopy(serviceData, 0, deviceUuid, 0, 16);
        } else if (serviceData.length >= 18) {
            deviceUuid = new byte[16];
            System.arraycopy(serviceData, 2, deviceUuid, 0, 16);
        }
        // A null UUID fails at once only while another join is flagged as binding; otherwise
        // provisioning goes ahead with a null UUID.
        if (deviceUuid == null && isNodeInfoBinding) {
            joinMeshFail(unicastAddress);
            return;
        }
        // From here until joinMeshSuccess or joinMeshFail, disconnects do not start autoConnect.
        isNodeInfoBinding = true;
        ProvisioningDevice provisioningDevice = new ProvisioningDevice(device, deviceUuid, unicastAddress);
        /**
         * provision config
         */
        byte[] authValue = info.getOOBByDeviceUUID(deviceUuid);
        // A stored OOB value for this UUID is used as the auth value; without one, the No-OOB
        // preference is passed to setAutoUseNoOOB.
        if (authValue != null) {
            provisioningDevice.setAuthValue(authValue);
        } else {
            boolean noOOBEnable = SharedPreferenceHelper.isNoOOBEnable(mContext);
            provisioningDevice.setAutoUseNoOOB(noOOBEnable);
        }
        ProvisioningParameters provisioningParameters = new ProvisioningParameters(provisioningDevice);
        boolean success = MeshService.getInstance().startProvisioning(provisioningParameters);
        // Only a start the library accepts records the node; a refused start fails the join and
        // cancels its timeout.
        if (success) {
            NodeInfo newNodeInfo = new NodeInfo();
            newNodeInfo.meshAddress = unicastAddress;
            newNodeInfo.deviceUUID = deviceUuid;
            newNodeInfo.macAddress = device.getAddress();
            newNodeInfo.state = 0;
            mMapProvisioning.put(unicastAddress, newNodeInfo);
        } else {
            joinMeshFail(unicastAddress);
        }
    }

    private void startBinding(NodeInfo nodeInfo, ProvisioningDevice provisioningDevice) {
        if (!isInitMeshInfo) return;
        MeshInfo info = getMeshInfo();
        // State 1: provisioned, with binding under way.
        nodeInfo.state = 1;
        nodeInfo.elementCnt = provisioningDevice.getDeviceCapability().eleNum;
        nodeInfo.deviceKey = provisioningDevice.getDeviceKey();
        // The node is inserted, and provisionIndex moves up by its element count before binding;
        // for example, 3 elements move provisionIndex from 10 to 13.
        info.insertDevice(nodeInfo);
        info.provisionIndex += provisioningDevice.getDeviceCapability().eleNum;
        info.saveOrUpdate(mContext, mFamilyId);
        boolean defaultBound = false;
        // In private mode, a UUID found by PrivateDevice.filter marks the device as default-bound
        // and takes its composition data from the stored CPS data.
        if (SharedPreferenceHelper.isPrivateMode(mContext) && provisioningDevice.getDeviceUUID() != null) {
            PrivateDevice privateDevice = PrivateDevice.filter(provisioningDevice.getDeviceUUID());
            if (privateDevice != null) {
                defaultBound = true;
                nodeInfo.compositionData = CompositionData.from(privateDevice.getCpsData());
            }
        }
        nodeInfo.setDefaultBind(defaultBound);
        // Binds with the mesh's default app key index; the library answers with BIND_SUCCESS or
        // BIND_FAIL in dispatchEvent.
        BindingDevice bindingDevice = new BindingDevice(nodeInfo.meshAddress, nodeInfo.deviceUUID, info.getDefaultAppKeyIndex());
        bindingDevice.setDefaultBound(defaultBound);
        BindingParameters bindingParameters = new BindingParameters(bindingDevice);
        MeshService.getInstance().startBinding(bindingParameters);
    }

    /**
     * Ends the join for every callback waiting on this node's address: it clears the binding flag,
     * cancels each timeout, delivers the node and removes the entry, then reconnects if the mesh
     * is offline.
     */
    private void joinMeshSuccess(NodeInfo nodeInfo) {
        isNodeInfoBinding = false;
        Iterator<Map.Entry<OnBindDeviceCallback, Integer>> onBindIterator = mOnBindDeviceCallbacks.entrySet().iterator();
        while (onBindIterator.hasNext()) {
            Map.Entry<OnBindDeviceCallback, Integer> entry = onBindIterator.next();
            if (entry.getValue() == nodeInfo.meshAddress) {
                mHandler.removeCallbacks(mOnTimeoutCallbacks.get(entry.getKey()));
                mOnTimeoutCallbacks.remove(entry.getKey());
                entry.getKey().onComplete(nodeInfo);
                onBindIterator.remove();
            }
        }
        if (!isMeshOnline()) {
            autoConnect();
        }
    }

    /**
     * The counterpart of joinMeshSuccess, reporting -1; it also runs when provisioning cannot
     * start, so the binding flag is cleared on that path too.
     */
    private void joinMeshFail(int unicastAddress) {
        isNodeInfoBinding = false;
        Iterator<Map.Entry<OnBindDeviceCallback, Integer>> onBindIterator = mOnBindDeviceCallbacks.entrySet().iterator();
        while (onBindIterator.hasNext()) {
            Map.Entry<OnBindDeviceCallback, Integer> entry = onBindIterator.next();
            if (entry.getValue() == unicastAddress) {
                mHandler.removeCallbacks(mOnTimeoutCallbacks.get(entry.getKey()));
                mOnTimeoutCallbacks.remove(entry.getKey());
                entry.getKey().onFail(unicastAddress, -1);
                onBindIterator.remove();
            }
        }
        if (!isMeshOnline()) {
            autoConnect();
        }
    }

    /**
     * Saves each IV index and sequence number update at once, so the stored MeshInfo keeps the
     * latest values.
     */
    private void onNetworkInfoUpdate(NetworkInfoUpdateEvent event) {
        MeshInfo meshInfo = getMeshInfo();
        meshInfo.ivIndex = event.getIvIndex();
        meshInfo.sequenceNumber = event.getSequenceNumber();
        meshInfo.saveOrUpdate(mContext, mFamilyId);
    }

    private void onStatusNotificationEvent(StatusNotificationEvent notificationEvent) {
        NotificationMessage notificationMessage = notificationEvent.getNotificationMessage();
        StatusMessage statusMessage = notificationMessage.getStatusMessage();
        // Notifications of the unknown type carry the vendor replies and are decoded here by
        // opcode; each case skips params[0], matching the leading byte that createVendorMessage
        // puts in front of outgoing data.
        if (notificationEvent.getType().equals("com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN")) {
            String errorLog = String.format("Unknown status notify opcode:%04X", notificationMessage.getOpcode())
                    + " -- params:" + Arrays.bytesToHexString(notificationMessage.getParams());
            int opcode = notificationMessage.getOpcode();
            byte[] params = notificationMessage.getParams();
            int address = notificationMessage.getSrc();
            switch (opcode) {
                // Attribute report: the bytes after params[0] are parsed by ItvUtils.getPoints and
                // sent, keyed by source address, to every registered attribute callback.
                case 5522163:
                    if (params != null && params.length > 1) {
                        byte[] values = new byte[params.length - 1];
                        System.arraycopy(params, 1, values, 0, values.length);
                        Map<Integer, List<TBAttribute>> attributes = new HashMap<>();
                        attributes.put(notificationMessage.getSrc(), ItvUtils.getPoints(values));
                        for (NodeAttributeUpdateCallback callback : mNodeAttributeUpdateCallbacks) {
                            callback.onNodeAttributeUpdate(attributes);
                        }
                    }
                    break;
                case 5522162:
                    Log.i(AppSigMesh.class.getSimpleName(), "ATTRIBUTE_SET_UNACKNOWLEDGED");
                    break;
                // Handled the same way as 5522163.
                case 5522164:
                    if (params != null && params.length > 1) {
                        byte[] data = new byte[params.length - 1];
                        System.arraycopy(params, 1, data, 0, data.length);
                        Map<Integer, List<TBAttribute>> attributes = new HashMap<>();
                        attributes.put(notificationMessage.getSrc(), ItvUtils.getPoints(data));
                        for (NodeAttributeUpdateCallback callback : mNodeAttributeUpdateCallbacks) {
                            callback.onNodeAttributeUpdate(attributes);
                        }
                    }
                    break;
                case 5522170:
                    if (params != null && params.length > 1) {
                        // Only a two-byte reply resolves scene callbacks; longer replies are just
                        // logged.
                        if (params.length == 2) {
                            Iterator<Map.Entry<OnSetSceneCallback, Integer>> onSetSceneIterator = mOnSetSceneCallbacks.entrySet().iterator();
                            while (onSetSceneIterator.hasNext()) {
                                Map.Entry<OnSetSceneCallback, Integer> entry = onSetSceneIterator.next();
                                if (entry.getValue() == address) {
                                    mHandler.removeCallbacks(mOnTimeoutCallbacks.get(entry.getKey()));
                                    mOnTimeoutCallbacks.remove(entry.getKey());
                                    if (params[1] == 0x01) {
                                        entry.getKey().onComplete(address);
                                    } else {
                                        entry.getKey().onFail(address, params[1]);
                                    }
                                    onSetSceneIterator.remove();
                                }
                            }
                        } else {
                            Log.i(AppSigMesh.class.getSimpleName(), "---------------" + Tools.bytesToHexString(params));
                        }
                    }
                    break;
                case 5522175:
                    if (params != null && params.length > 1) {
                        // params[1] is the status, and the ids that follow are little-endian
                        // pairs: bytes 0x34 0x12 give 0x1234 = 4660.
                        byte status = params[1];
                        byte[] data = new byte[params.length - 2];
                        System.arraycopy(params, 2, data, 0, data.length);
                        List<Integer> list = new ArrayList<>();
                        for (int i = 0; i < data.length; i += 2) {
                            int id = (data[i + 1] & 0xFF) << 8;
                            id = id + (data[i] & 0xFF);
                            list.add(id);
                        }
                        Iterator<Map.Entry<OnAddrListCallback, Integer>> onAddrListIterator = mOnAddrListCallbacks.entrySet().iterator();
                        while (onAddrListIterator.hasNext()) {
                            Map.Entry<OnAddrListCallback, Integer> entry = onAddrListIterator.next();
                            if (entry.getValue() == address) {
                                mHandler.removeCallbacks(mOnTimeoutCallbacks.get(entry.getKey()));
                                mOnTimeoutCallbacks.remove(entry.getKey());
                                entry.getKey().onComplete(status, list, address);
                                onAddrListIterator.remove();
                            }
                        }
                    }
                    break;
                case 5522167:
                    if (params != null && params.length > 1) {
                        // Only type 0x01 is decoded. The remaining bytes are reversed and read as
                        // an int whose bits 16-23, 8-15 and 0-7 are major, minor and code; for
                        // example, val 0x010203 gives "1.2.3".
                        int type = params[1];
                        if (type == 0x01) {
                            byte[] data = new byte[params.length - 2];
                            System.arraycopy(params, 2, data, 0, data.length);
                            int val = Tools.bytes2Int21(ItvUtils.bytesReverseOrder(data), 0);
                            int major = (0x00FF0000 & val) >> 0x10;
                            int minor = (0x0000FF00 & val) >> 8;
                            int versionCode = (0x000000FF & val);
                            Iterator<Map.Entry<OnDeviceVersionCallback, Integer>> onDevVersionIterator = mOnDeviceVersionCallbacks.entrySet().iterator();
                            while (onDevVersionIterator.hasNext()) {
                                Map.Entry<OnDeviceVersionCallback, Integer> entry = onDevVersionIterator.next();
                                if (entry.getValue() == address) {
                                    mHandler.removeCallbacks(mOnTimeoutCallbacks.get(entry.getKey()));
                                    mOnTimeoutCallbacks.remove(entry.getKey());
                                    entry.getKey().onComplete(major + "." + minor + "." + versionCode, address);
                                    onDevVersionIterator.remove();
                                }
                            }
                        }
                    }
                    break;
                case 5522153:
                    if (params != null && params.length > 1) {
                        int type = params[1];
                        // Type 0x00 reads params[2] and params[3], reversed, as the result; a zero
                        // result counts as a failure.
                        if (type == 0x00) {
                            byte[] data = new byte[]{params[2], params[3]};
                            byte[] result = ItvUtils.bytesReverseOrder(data);
                            int val = Tools.byte2Int21(result, 0);
                            Iterator<Map.Entry<OnSetNetworkInfoCallback, Integer>> onSetNetworkInfoIterator = mOnSetNetworkInfoCallbacks.entrySet().iterator();
                            while (onSetNetworkInfoIterator.hasNext()) {
                                Map.Entry<OnSetNetworkInfoCallback, Integer> entry = onSetNetworkInfoIterator.next();
                                if (entry.getValue() == address) {
                                    mHandler.removeCallbacks(mOnTimeoutCallbacks.get(entry.getKey()));
                                    mOnTimeoutCallbacks.remove(entry.getKey());
                                    if (val == 0x00) {
                                        entry.getKey().onFail(address, -1);
                                    } else {
                                        entry.getKey().onComplete(address);
                                    }
                                    onSetNetworkInfoIterator.remove();
                                }
                            }
                        }
                    }
                    break;
            }
            // Logged for every unknown-type notification, whether it was handled or not.
            Log.i(AppSigMesh.class.getSimpleName(), errorLog);
        } else {
            // Of the other notifications, only subscription status is handled: it completes
            // setGroup callbacks whose address equals the source, and any status other than
            // SUCCESS fails them with -1.
            if (statusMessage instanceof ModelSubscriptionStatusMessage) {
                ModelSubscriptionStatusMessage subscriptionStatusMessage = (ModelSubscriptionStatusMessage) statusMessage;
                boolean success = subscriptionStatusMessage.getStatus() == ConfigStatus.SUCCESS.code;
                int address = notificationMessage.getSrc();
                Iterator<Map.Entry<OnSetGroupCallback, Integer>> onSetGroupIterator = mOnSetGroupCallbacks.entrySet().iterator();
                while (onSetGroupIterator.hasNext()) {
                    Map.Entry<OnSetGroupCallback, Integer> entry = onSetGroupIterator.next();
                    if (entry.getValue() == address) {
                        mHandler.removeCallbacks(mOnTimeoutCallbacks.get(entry.getKey()));
                        mOnTimeoutCallbacks.remove(entry.getKey());
                        if (success) {
                            entry.getKey().onComplete(address);
                        } else {
                            entry.getKey().onFail(address, -1);
                        }
                        onSetGroupIterator.remove();
                    }
                }
            }
        }
    }

    private void onOnlineStatusEvent(OnlineStatusEvent onlineStatusEvent) {
        List<OnlineStatusInfo> onlineStatusInfoList = onlineStatusEvent.getOnlineStatusInfoList();
        // Nothing is saved or reported without a list or an active mesh.
        if (onlineStatusInfoList == null) return;
        if (getMeshInfo() == null) return;
        for (OnlineStatusInfo statusInfo : onlineStatusInfoList) {
            // The first entry with a missing or short status ends the loop, so later entries are
            // not applied, though the save and listener calls below still run.
            if (statusInfo.status == null
                    || statusInfo.status.length < 3) {
                break;
            }
            // Status entries for addresses that are not in the active mesh are ignored.
            NodeInfo info = getMeshInfo().getDeviceByMeshAddress(statusInfo.address);
            if (info != null) {
                int onOff = 0;
                // sn 0 gives -1, the same value onMeshEvent sets on every node on disconnect;
                // otherwise a non-zero status[0] gives 1 and zero gives 0. Example: sn 5 with
                // status[0] equal to 0 gives 0.
                if (statusInfo.sn == 0) {
                    onOff = -1;
                } else {
                    if (statusInfo.status[0] != 0) {
                        onOff = 1;
                    }
                }
                info.setOnOff(onOff);
            }
        }
        // Saves and notifies listeners with the full node list once per event, not once per entry.
        getMeshInfo().saveOrUpdate(mContext, mFamilyId);
        for (MeshOnlineStatusListener listener : mMeshOnlineStatusListeners) {
            listener.onlineMeshStatusChange(getMeshInfo().nodes);
        }
    }

    private void onMeshEvent(MeshEvent meshStatusEvent) {
        String eventType = meshStatusEvent.getType();
        // On a disconnect, every node is set to -1, saved and reported to listeners; a reconnect
        // starts first unless a join or OTA is running.
        if ("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED".equals(eventType)) {
            AppSettings.ONLINE_STATUS_ENABLE = false;
            if (!isNodeInfoBinding && !isNodeInfoUpdating) {
                autoConnect();
            }
            for (NodeInfo info : getMeshInfo().nodes) {
                info.setOnOff(-1);
            }
            getMeshInfo().saveOrUpdate(mContext, mFamilyId);
            for (MeshOnlineStatusListener listener : mMeshOnlineStatusListeners) {
                listener.onlineMeshStatusChange(getMeshInfo().nodes);
            }
        }
    }

    private void onBluetoothEvent(BluetoothEvent event) {
        // Bluetooth off idles the service if it was online; Bluetooth on reconnects only when
        // offline and neither joining nor updating.
        if (event.getState() == BluetoothAdapter.STATE_OFF) {
            if (isMeshOnline()) {
                disconnectGatt();
            }
        } else if (event.getState() == BluetoothAdapter.STATE_ON) {
            if (!isMeshOnline() && !isNodeInfoBinding && !isNodeInfoUpdating) {
                autoConnect();
            }
        }
    }

    /**
     * Builds every vendor message: the data is prefixed with one zero byte at index 0, the
     * position also given to setTidPosition, and the message is sent with two retries and a
     * response max of 0. Example: a 2-byte payload goes out as 3 bytes of params.
     */
    private MeshMessage createVendorMessage(int unicastAddress, int opcode, int rspOpcode, byte[] data) {
        byte[] newData = new byte[1];
        newData = Tools.concat(newData, data);
        MeshMessage mm = new MeshMessage();
        mm.setDestinationAddress(unicastAddress);
        mm.setOpcode(opcode);
        mm.setParams(newData);
        mm.setResponseOpcode(rspOpcode);
        mm.setTidPosition(0);
        mm.setResponseMax(0);
        mm.setRetryCnt(2);
        return mm;
    }

    /**
     * Creates a timeout runnable and stores it in mOnTimeoutCallbacks under the callback,
     * replacing any earlier one; the request methods post it, and the reply handlers cancel it
     * with removeCallbacks.
     */
    private Runnable getTimeoutRunnable(final OnBaseCallback callback, final int unicastAddress) {
        Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // When it fires, it reports -2 and removes the callback from the timeout and join
                // maps.
                mHandler.removeCallbacks(this);
                callback.onFail(unicastAddress, -2);
                mOnTimeoutCallbacks.remove(callback);
                mOnBindDeviceCallbacks.remove(callback);
            }
        };
        mOnTimeoutCallbacks.put(callback, timeoutRunnable);
        return timeoutRunnable;
    }
}
