/*
 * One provisioned mesh node, stored inside MeshInfo and serialized with it. Its mesh address and
 * on/off state are exposed through INodeInfo.
 */
package com.velrivik.tsmart.mesh;

import com.telink.ble.mesh.entity.CompositionData;
import com.velrivik.tsmart.interfaces.INodeInfo;

import java.io.Serializable;

/**
 * mesh 网络中的一个节点（设备）
 */
public class NodeInfo implements Serializable, INodeInfo {

    private static final long serialVersionUID = 1L;

    /** 单播地址 */
    public int meshAddress;
    public byte[] deviceKey;
    public byte[] deviceUUID;
    public String macAddress;
    /** 入网状态 0：配网中 1：绑定中 2：完成 -1：配网失败 -2：绑定失败 */
    public int state;
    public String stateDesc;
    /**
     * Serialized together with the node. When it is set, its type must be serializable or
     * MeshInfo.saveOrUpdate fails.
     */
    public CompositionData compositionData;
    /** element 数量 */
    public int elementCnt;
    /** 开关状态 1：开 0：关 -1：离线 */
    private int onOff = ON_OFF_STATE_OFFLINE;
    /** 私有模式下设备已默认绑定 */
    private boolean defaultBind;

    @Override
    public int getMeshAddress() {
        return meshAddress;
    }

    @Override
    public int getOnOff() {
        return onOff;
    }

    /**
     * Accepts any int. The field starts at ON_OFF_STATE_OFFLINE until a state is set.
     */
    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public boolean isDefaultBind() {
        return defaultBind;
    }

    public void setDefaultBind(boolean defaultBind) {
        this.defaultBind = defaultBind;
    }
}
