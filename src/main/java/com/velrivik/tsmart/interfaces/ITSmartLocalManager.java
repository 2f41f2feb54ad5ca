package com.velrivik.tsmart.interfaces;

import android.content.Context;

import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.tsmart.tcp.entity.ApWifiInfo;
import com.velrivik.tsmart.tcp.entity.TBLocalDevice;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface ITSmartLocalManager {

    /**
     * 初始化
     *
     * @param context
     */
    void init(Context context);

    /**
     * 释放
     */
    void release();

    /**
     * 本地连接设备
     *
     */
    void connectLocalDevice(String ip, int port, DeviceLocalConnectCallback callback);

    /**
     * 主动断开
     *
     * @param device
     */
    void disconnectDevice(TBLocalDevice device);

    /**
     * 获取wifi扫描列表
     *
     * @return
     */
    List<ApWifiInfo> getWifiInfos();

    /**
     * 设置连接回调
     *
     * @param callback 连接回调
     */
    void setConnectCallback(DeviceLocalConnectCallback callback);

    /**
     * 发送数据点指令
     *
     * @param device     设备对象
     * @param attributes 数据点列表
     * @param broadcast  是否广播
     * @param callback   回调
     */
    void sendDataPoint(TBLocalDevice device, List<TBAttribute> attributes, boolean broadcast, CommandCallback callback);

    /**
     * 数据透传
     *
     * @param device         设备对象
     * @param attributes     数据点列表
     * @param broadcast      是否广播
     * @param commandCallback 回调
     */
    void sendBase64DataPoint(TBLocalDevice device, List<TBAttribute> attributes, boolean broadcast, CommandCallback commandCallback);

    /**
     * 发送Json指令
     *
     * @param device         设备对象
     * @param params         上传数据
     * @param type           类型
     * @param commandCallback 回调
     */
    ICommand sendLocalCommand(TBLocalDevice device, JSONObject params, int type, CommandCallback commandCallback);

    /**
     * 发送Json指令
     *
     * @param device         设备对象
     * @param params         上传数据
     * @param broadcast      是否广播
     * @param commandCallback 回调
     */
    ICommand sendLocalCommand(TBLocalDevice device, Map<String, Object> params, int broadcast, CommandCallback commandCallback);

    /**
     * 通过Uid获取设备
     *
     * @param uid 设备Uid
     */
    TBLocalDevice getDeviceByUid(String uid);

    /**
     * 添加透传数据回调
     *
     * @param callback 透传数据回调
     */
    void addPipeDataCallback(PipeDataCallback callback);

    /**
     * 移除透传数据回调
     *
     * @param callback 透传数据回调
     */
    void removePipeDataCallback(PipeDataCallback callback);

    /**
     * 启动配网
     *
     * @param xdconnect    xdconnect
     * @param info         配网wifi信息
     * @param commandCallback 回调
     */
    void startSetupNet(TBLocalDevice xdconnect, ApWifiInfo info, CommandCallback commandCallback);

    void startScanWifiList(TBLocalDevice device, ScanWifiListCallback callback);

    void setScanWifiListCallback(ScanWifiListCallback callback);

    /**
     * 停止wifi扫描
     */
    void stopScanWifi();

    void startScanWifiList2(ScanWifiListCallback callback);

    void stopScanWifi2();

    void clearWifiInfos();
}
