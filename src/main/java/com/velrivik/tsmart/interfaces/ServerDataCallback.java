/*
 * Single-method hook that hands an ICommandReceive object to the implementer.
 */
package com.velrivik.tsmart.interfaces;

public interface ServerDataCallback {
    void onServerReceiveData(ICommandReceive command);
}
