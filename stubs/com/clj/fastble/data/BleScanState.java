// Stand-in for FastBle (com.clj.fastble:FastBleLib, not on Maven Central):
// whether a scan is running.
package com.clj.fastble.data;

public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}
