/*
 * Writes one BleData order to its GATT characteristic and reports the outcome as an MSG_SEND
 * message on the manager's handler. run rejects empty data or a lost connection before writing,
 * then pauses for the manager's send delay, posts the result and, if the write succeeded and the
 * order asks for it, reads the characteristic back.
 */
package com.velrivik.lib.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;

import com.velrivik.lib.ble.entity.BleData;
import com.velrivik.lib.ble.util.BleLog;

/**
 * 发送数据
 */
public class SendRunnable implements Runnable {
    private BleData order;
    private BleManager mService;

    SendRunnable(BleData order, BleManager mService) {
        this.order = order;
        this.mService = mService;
    }

    @Override
    public void run() {
        BluetoothGattCharacteristic gattCharacteristic = BleManager.instance().
                getGattCharacteristic(order.getUuidServices(), order.getUuidCharacteristic());
        gattCharacteristic.setValue(order.getData());
        if (order.isEmpty()) {
            order.setSendResult(false);
            order.setErrorDes("data null");
            sendResult();
            BleLog.i("write Characteristic error: data null");
            return;
        }
        if (!mService.isConnected()) {
            order.setSendResult(false);
            order.setErrorDes("write failure disconnected");
            sendResult();
            BleLog.i("write Characteristic error:disconnected");
            return;
        }
        if (!mService.getGatt().writeCharacteristic(gattCharacteristic)) {
            order.setErrorDes("write Characteristic error");
            order.setSendResult(false);
            BleLog.i("write Characteristic error:writeCharacteristic return false");
        } else {
            order.setSendResult(true);
            BleLog.i("write Characteristic success");
        }
        try {
            // The pause spaces out writes and comes before the result is posted, so the handler
            // learns the outcome only after the delay; an interrupt is logged and the result is
            // still sent.
            Thread.sleep(mService.getSendDelay());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        sendResult();
        BleLog.i("write Characteristic needReadCharacteristic:"  + (order.getSendResult() && order.isNeedReadCharacteristic()));
        // The read-back result arrives later through the GATT read callback.
        if (order.getSendResult() && order.isNeedReadCharacteristic()) {
            BleManager.instance().readCharacteristic(gattCharacteristic);
        }
    }

    /**
     * The order object itself is the message payload, so its result and error fields are set
     * before every call.
     */
    private void sendResult() {
        Message message = mService.getHandler().obtainMessage(BleManager.MSG_SEND);
        message.obj = order;
        mService.getHandler().sendMessage(message);
    }
}
