package com.velrivik.lib.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.velrivik.lib.ble.entity.BleData;
import com.velrivik.lib.ble.util.BleLog;

/**
 * {@link BluetoothGattCallback} that forwards GATT events to the {@link BleManager}.
 */
public class BluetoothConnectCallback extends BluetoothGattCallback {
    private BleManager mBleManager;

    private final String LOG = "BLE";

    public BluetoothConnectCallback(BleManager manager) {
        this.mBleManager = manager;
    }

    /**
     *
     * @param gatt {@link BluetoothGatt}
     * @param status The status of the operation to perform
     * @param newState New state of the GATT server
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        mBleManager.setGatt(gatt);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            gatt.discoverServices();
            Log.i(LOG ,"BLE onConnectionStateChange STATE_CONNECTED");
        }
        else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.i(LOG , "BLE onConnectionStateChange STATE_DISCONNECTED");
            mBleManager.close();
            mBleManager.connectStatusChange(false);
        }
    }

    /**
     *
     * @param gatt {@link BluetoothGatt}
     * @param status The status of the operation to perform
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BleLog.i("BLE onServicesDiscovered GATT_SUCCESS");
            mBleManager.setGatt(gatt);
            mBleManager.connectStatusChange(true);
        }
        else {
            BleLog.i("BLE onServicesDiscovered GATT_Fail：" + status);
            mBleManager.connectStatusChange(false);
            if (status == BluetoothGatt.GATT_FAILURE){
                mBleManager.disconnect();
            }
        }
    }

    /**
     *
     * @param gatt {@link BluetoothGatt}
     * @param characteristic {@link BluetoothGattCharacteristic}
     * @param status The status of the operation to perform
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        BleLog.i("onCharacteristicRead");
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (characteristic.getValue().length > 0){
                BleData data = new BleData();
                data.setUuidCharacteristic(characteristic.getUuid());
                data.setUuidServices(characteristic.getService().getUuid());
                data.setData(characteristic.getValue());
                data.setRead(true);
                mBleManager.onCharacteristicRead(data);
            }
        }
    }

    /**
     *
     * @param gatt {@link BluetoothGatt}
     * @param characteristic {@link BluetoothGattCharacteristic}
     * @param status The status of the operation to perform
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        BleLog.i("onCharacteristicWrite== " + status);
    }

    /**
     *
     * @param gatt {@link BluetoothGatt}
     * @param characteristic {@link BluetoothGattCharacteristic}
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        BleLog.i("onCharacteristicChanged");
        if (characteristic.getValue().length > 0){
            BleData data = new BleData();
            data.setRead(false);
            data.setUuidCharacteristic(characteristic.getUuid());
            data.setUuidServices(characteristic.getService().getUuid());
            data.setData(characteristic.getValue());
            mBleManager.onCharacteristicRead(data);
        }
    }

    /**
     *
     * @param gatt {@link BluetoothGatt}
     * @param mtu mtu
     * @param status The status of the operation to perform
     */
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        BleLog.i("onMtuChanged:");
        mBleManager.onMtuChanged(gatt, mtu, status);
    }
}
