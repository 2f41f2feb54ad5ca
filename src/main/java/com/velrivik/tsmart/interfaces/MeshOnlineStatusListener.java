/*
 * Listener interface that receives a list of NodeInfo mesh nodes.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.mesh.NodeInfo;

import java.util.List;

public interface MeshOnlineStatusListener {
    void onlineMeshStatusChange(List<NodeInfo> nodes);
}
