/*
 * Holds one family's mesh network state: keys, IV index, sequence number, addresses, provisioned
 * nodes and static OOB values. It is stored as a Java-serialized object. createNewMesh builds it
 * from hex key strings. insertDevice and removeDeviceByMeshAddress keep one node per unicast
 * address. convertToConfiguration turns the state into the mesh library's MeshConfiguration, with
 * a device key for each node. Changes live only in memory until saveOrUpdate writes the whole
 * object under a per-family name.
 */
package com.velrivik.tsmart.mesh;

import android.content.Context;

import com.telink.ble.mesh.foundation.MeshConfiguration;
import com.telink.ble.mesh.util.FileSystem;
import com.velrivik.lib.itv.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个家庭的 mesh 网络信息，按家庭保存在文件 com.velrivik.tsmart.app.mesh.STORAGE.&lt;familyId&gt;
 */
public class MeshInfo implements Serializable {

    /**
     * Fixed class version id. Java serialization refuses to read saved files whose class id
     * differs, so changing it makes existing per-family files unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The family id is appended directly, so family 42 is stored as
     * com.velrivik.tsmart.app.mesh.STORAGE.42.
     */
    private static final String STORAGE_NAME = "com.velrivik.tsmart.app.mesh.STORAGE.";

    public String meshUUID;
    public byte[] networkKey;
    public int netKeyIndex;
    public byte[] appKey;
    public int appKeyIndex;
    public int ivIndex;
    public int sequenceNumber;
    /** 手机（provisioner）的单播地址 */
    public int localAddress;
    /** 下一个可分配的单播地址 */
    public int provisionIndex;
    /**
     * Holds at most one node per meshAddress when filled through insertDevice. The list is
     * persisted with this object, so every node and its fields must stay serializable.
     */
    public List<NodeInfo> nodes = new ArrayList<>();
    /** 设备 UUID（十六进制）→ static OOB */
    public Map<String, byte[]> oobMap = new HashMap<>();

    /**
     * 用云端返回的 mesh 网络信息创建
     *
     * @param unicastAddr 云端分配给本手机的单播地址
     */
    public static MeshInfo createNewMesh(Context context, String meshUUID, String appKey, String netKey, int unicastAddr) {
        MeshInfo info = new MeshInfo();
        info.meshUUID = meshUUID;
        // Keys arrive as hex strings and are stored as raw bytes.
        info.networkKey = Tools.hexStringToBytes(netKey);
        info.netKeyIndex = 0;
        info.appKey = Tools.hexStringToBytes(appKey);
        info.appKeyIndex = 0;
        info.ivIndex = 0;
        info.sequenceNumber = 0;
        info.localAddress = unicastAddr;
        // The next assignable address starts right after the phone's own: unicastAddr 0x0001 gives
        // provisionIndex 0x0002.
        info.provisionIndex = unicastAddr + 1;
        return info;
    }

    public void saveOrUpdate(Context context, String familyId) {
        // Writes the whole object, nodes and OOB map included. Nothing is persisted between calls.
        FileSystem.writeAsObject(context, STORAGE_NAME + familyId, this);
    }

    public MeshConfiguration convertToConfiguration() {
        MeshConfiguration configuration = new MeshConfiguration();
        configuration.netKeyIndex = netKeyIndex;
        configuration.networkKey = networkKey;
        // Only the single app key is registered, under appKeyIndex.
        configuration.appKeyMap.put(appKeyIndex, appKey);
        configuration.ivIndex = ivIndex;
        configuration.sequenceNumber = sequenceNumber;
        configuration.localAddress = localAddress;
        // Each node adds its device key under its unicast address. If two nodes share an address,
        // the later one in the list wins.
        for (NodeInfo node : nodes) {
            configuration.deviceKeyMap.put(node.meshAddress, node.deviceKey);
        }
        return configuration;
    }

    public void insertDevice(NodeInfo deviceInfo) {
        // Removing first keeps addresses unique. Re-inserting a node with an existing address
        // replaces the old entry and moves it to the end of the list.
        removeDeviceByMeshAddress(deviceInfo.meshAddress);
        nodes.add(deviceInfo);
    }

    public boolean removeDeviceByMeshAddress(int address) {
        // Scans from the end and stops at the first match. Only one node is removed, even if
        // duplicates were added straight to the public list.
        for (int i = nodes.size() - 1; i >= 0; i--) {
            if (nodes.get(i).meshAddress == address) {
                nodes.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search that returns the first node with this address, or null if none has it.
     */
    public NodeInfo getDeviceByMeshAddress(int meshAddress) {
        for (NodeInfo info : nodes) {
            if (info.meshAddress == meshAddress) {
                return info;
            }
        }
        return null;
    }

    public int getDefaultAppKeyIndex() {
        return appKeyIndex;
    }

    public byte[] getOOBByDeviceUUID(byte[] deviceUUID) {
        if (deviceUUID == null) {
            return null;
        }
        // Each hex key is decoded and compared with the UUID by byte content, so every entry costs
        // one decode. Returns null when no entry matches.
        for (Map.Entry<String, byte[]> entry : oobMap.entrySet()) {
            if (Arrays.equals(Tools.hexStringToBytes(entry.getKey()), deviceUUID)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
