package com.velrivik.tsmart.interfaces;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.telink.ble.mesh.foundation.Event;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.tsmart.entity.SLParam;
import com.velrivik.tsmart.mesh.MeshInfo;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface IAppSigMesh extends ISigMeshManager {

    void init(Context context);

    void initMeshInfo(String meshIvIndex,String meshName,String meshPassword, String meshLtk,int sn);

    Map<String, MeshInfo> getMeshInfoMap();

    MeshInfo getMeshInfo();
    MeshInfo getMeshInfo(String meshId);

    /**
     * 连接到Mesh
     * @param deviceMac 设备Mac
     * @param address 设备单播地址
     * @param deviceKey DeviceKey
     * @param bindDeviceCallback 添加结果回调
     */
    void joinMesh(String deviceMac,int address, byte[] deviceKey,OnBindDeviceCallback bindDeviceCallback);

    void joinMesh(BluetoothDevice device,int address, byte[] deviceKey,OnBindDeviceCallback bindDeviceCallback);

    /**
     * 查询设备固件版本
     * @param nodeAddress 设备单播地址
     * @param callback 请求结果回调
     */
    boolean queryDeviceVersion(int nodeAddress, OnDeviceVersionCallback callback);

    /**
     * SIG Mesh OTA升级
     * @param address 设备单播地址
     * @param path OTA升级文件的路径
     * @param callback OTA出结果回调
     */
    void startGattOta(int address,String path, OnOTACallback callback) throws IOException;

    /**
     * SIG Mesh OTA升级
     * @param address 设备单播地址
     * @param firmwareData OTA升级文件的数据
     * @param callback OTA出结果回调
     */
    void startGattOta(int address,byte[] firmwareData, OnOTACallback callback);

    /**
     * 踢出Mesh网络
     * @param address 设备单播地址
     * @param callback 踢出结果回调
     */
    void kickOut(int address,OnKickOutCallback callback);

    /**
     * 查询设备属性
     * @param address  设备单播地址
     * @param itvLightList 需要查询的属性列表
     * @return 任务是否执行有效
     */
    boolean getAttribute(int address,List<TBAttribute> itvLightList);

    /**
     * 设置设备属性
     * @param address 设备单播地址
     * @param tbAttributes 需要设置的属性列表
     * @return 任务是否执行有效
     */
    boolean setAttribute(int address,List<TBAttribute> tbAttributes);

    /**
     * 设置设备组
     * @param address 设备单播地址
     * @param groupAddr 组播地址
     * @param type 操作类型
     * @param onSetGroupCallback 结果回调
     * @return 任务是否执行有效
     */
    boolean setGroup(int address, int groupAddr, int type, OnSetGroupCallback onSetGroupCallback);

    /**
     * 设置网络名称密码信息
     * @param address 设备单播地址
     * @param name mesh name
     * @param password mesh password
     * @param ltk mesh ltk
     * @param onSetNetworkInfoCallback 结果回调
     * @return 任务是否执行有效
     */
    boolean setNetworkInfo(int address,String name,String password,String ltk,OnSetNetworkInfoCallback onSetNetworkInfoCallback);

    /**
     * 设置scene
     * @param address 设备单播地址
     * @param sceneLightList sceneLightList
     * @param onSetSceneCallback 结果回调
     * @return 任务是否执行有效
     */
    boolean setScene(int address, SLParam sceneLightList, OnSetSceneCallback onSetSceneCallback);

    /**
     * 执行一个场景
     * @param sceneAddress 场景地址
     * @return 任务是否发起成功
     */
    boolean executeScene(int sceneAddress);

    /**
     * 查询节点
     * @param state 节点状态
     * @param callback 结果回调
     * @return 任务是否执行有效
     */
    boolean queryAddrList(int state, int position,OnAddrListCallback callback);

    /**
     * 执行app事件分发逻辑
     * @param event 事件
     */
    void dispatchEvent(Event<String> event);

    /**
     * 判断当前蓝牙连接的mesh是否属于已登录的账户
     * @return 结果
     */
    boolean isMeshOnline();

    void disconnectGatt();

    /**
     * 释放资源
     */
    void release();

    Handler getOfflineCheckHandler();

    /**
     * 注册节点属性变化回调，可以是属性，在线状态等
     * @param callback 结果回调
     */
    void registerNodeAttributeUpdateCallback(NodeAttributeUpdateCallback callback);

    /**
     * 注销节点属性变化回调
     * @param callback 结果回调
     */
    void unregisterNodeAttributeUpdateCallback(NodeAttributeUpdateCallback callback);

    void registerOnlineStatusListener(MeshOnlineStatusListener onlineStatusListener);

    void unregisterOnlineStatusListener(MeshOnlineStatusListener onlineStatusListener);
}
