/*
 * Reports a timed-out command along with a result code, and asks for another timeout check.
 */
package com.velrivik.tsmart.tcp.send;

import com.velrivik.tsmart.interfaces.ICommand;

public interface TimeoutCallback {
    void onTimeout(int result, ICommand icmd);

    void recheckTimeout();
}
