/*
 * Extends OnBaseCallback, so implementers also handle onFail; success delivers an integer list and
 * a count.
 */
package com.velrivik.tsmart.interfaces;

import java.util.List;

public interface OnAddrListCallback extends OnBaseCallback {
    void onComplete(int deviceAddr, List<Integer> addrList, int count);
}
