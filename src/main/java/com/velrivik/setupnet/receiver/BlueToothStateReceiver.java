/*
 * Turns Bluetooth adapter state-change broadcasts into an on/off callback for the one listener set
 * last.
 */
package com.velrivik.setupnet.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听手机蓝牙开关状态的Receiver（android.bluetooth.adapter.action.STATE_CHANGED）
 */
public class BlueToothStateReceiver extends BroadcastReceiver {

    private OnBlueToothStateListener mOnBlueToothStateListener;

    public void setOnBlueToothStateListener(OnBlueToothStateListener listener) {
        mOnBlueToothStateListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions, or no listener yet, drop the broadcast before the extra is read.
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()) || mOnBlueToothStateListener == null) {
            return;
        }
        // A missing extra reads as ERROR, and the turning-on and turning-off states are ignored,
        // so the listener hears only STATE_ON or STATE_OFF.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            mOnBlueToothStateListener.onState(true);
        } else if (state == BluetoothAdapter.STATE_OFF) {
            mOnBlueToothStateListener.onState(false);
        }
    }

    public interface OnBlueToothStateListener {
        void onState(boolean isOpen);
    }
}
