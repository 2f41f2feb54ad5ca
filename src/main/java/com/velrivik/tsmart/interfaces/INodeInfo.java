/*
 * Mesh node that exposes its address and its on/off state.
 */
package com.velrivik.tsmart.interfaces;

public interface INodeInfo {

    int ON_OFF_STATE_ON = 1;
    int ON_OFF_STATE_OFF = 0;
    /**
     * -1 marks a node as offline, alongside 1 for on and 0 for off.
     */
    int ON_OFF_STATE_OFFLINE = -1;

    int getMeshAddress();

    int getOnOff();
}
