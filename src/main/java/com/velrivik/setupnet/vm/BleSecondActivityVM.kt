/*
 * Scans for Bluetooth LE devices during network setup, filters them by advertised name and
 * manufacturer data, and publishes each match as a BleEntity through scanBleResultLiveData.
 * scanBleData reports 0 when a scan starts and 1 when it finishes. init sets a ten-second scan
 * rule, and startScan adds its own ten-second timer that cancels the scan. stopScan clears
 * isResult so that callbacks still arriving are dropped, and release also tears down the
 * BleManager. A separate call fetches a setup help URL into helpLiveData.
 */
package com.velrivik.setupnet.vm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.provider.Settings
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.data.BleScanState
import com.clj.fastble.scan.BleScanRuleConfig
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.ble.entity.ParsedUuid
import com.velrivik.lib.ble.util.BleBaseUtil
import com.velrivik.setupnet.entity.BleEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class BleSecondActivityVM : BaseViewModel(){

    /**
     * Gate for scan callbacks: startScan sets it true and stopScan sets it false, so results that
     * arrive after a stop are ignored.
     */
    private var isResult: Boolean = true
    val helpLiveData = MutableLiveData<String>()
    val scanBleData = MutableLiveData<Int>()
    val scanBleResultLiveData = MutableLiveData<BleEntity>()
    private var mTimer: CountDownTimer? = null

    fun init(context: Context) {
        val scanRuleConfig: BleScanRuleConfig = BleScanRuleConfig.Builder()
            .setScanTimeOut(10000)
            .build()
        BleManager.getInstance().initScanRule(scanRuleConfig)
    }

    fun getNetHelpUrl(productId: String) {
        showLoading(true)
        // Nothing is requested when TSmartUser() returns null; otherwise the callback delivers the
        // result through helpLiveData.
        TSmartApi.TSmartUser()?.setupNetHelp(productId,object : HttpUICallback<String>(helpLiveData){})
    }


    /**
     * 扫描蓝牙，展示结果
     */
    fun startScan() {
        isResult = true
        scanBleData.postValue(0)
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {}
            override fun onScanFinished(scanResultList: List<BleDevice>) {
                if (!isResult) return
                scanBleData.postValue(1)
            }
            override fun onScanning(bleDevice: BleDevice?) {
                if (!isResult) return
                if (bleDevice == null) return
                val bytes: ParsedUuid = BleBaseUtil.parseData(bleDevice.scanRecord)
                if (!TextUtils.isEmpty(bytes.localName) && bytes.localName.startsWith("NORITZ_")) {
                    val manufacturer = bytes.manufacturer
                    // Needs at least 12 bytes (2 head bytes, 4 product-code bytes and 6 MAC bytes)
                    // so the copies below stay in range.
                    if (manufacturer == null || manufacturer.size < 2 + 4 + 6) return
                    val head = ByteArray(2)
                    System.arraycopy(bytes.manufacturer, 0, head, 0, 2)

                    val mac = ByteArray(6)
                    // The MAC comes from offsets 6 to 11. When the manufacturer data is longer
                    // than 12 bytes, productCode below overlaps these bytes, but only its first
                    // four bytes are read.
                    System.arraycopy(bytes.manufacturer, 6, mac, 0, 6)

                    val productCode = ByteArray(bytes.manufacturer.size - 2 - 6)
                    System.arraycopy(bytes.manufacturer, 2, productCode, 0, productCode.size)

                    val entity = BleEntity()
                    entity.bluetoothName = bytes.localName
                    entity.head = head.toString(charset("utf-8"))
                    // Bytes 2 to 5 form a big-endian Int, so 00 00 01 02 gives "258". A first byte
                    // of 0x80 or more yields a negative number.
                    entity.productCode = ((productCode[0].toInt() and 0xFF shl 24
                            or (productCode[1].toInt() and 0xFF shl 16)
                            or (productCode[2].toInt() and 0xFF shl 8)
                            or (productCode[3].toInt() and 0xFF)).toString())
                    entity.mac = BleBaseUtil.bytes2HexString(mac).lowercase()
                    entity.bleMac = bleDevice.device.address
                    // Only entities whose two head bytes decode to "TB" are published.
                    if(entity.head == "TB"){
                        scanBleResultLiveData.postValue(entity)
                    }
                }
            }
        })

        // Ends the scan after ten seconds whatever the scan rule does; stopScan cancels this
        // timer.
        mTimer = object : CountDownTimer(10 * 1000L, 1000) {
            override fun onFinish() {
                BleManager.getInstance().cancelScan()
            }

            override fun onTick(millisUntilFinished: Long) {

            }

        }
        mTimer?.start()
    }

    fun isScaning(): Boolean {
        return BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING
    }

    /**
     * Opens the system app-details screen for the calling activity's own package.
     */
    fun starAppSetting(activity: Activity) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri: Uri = Uri.parse("package:" + activity.packageName)
        intent.data = uri
        activity.startActivity(intent)
    }

    fun stopScan() {
        isResult = false
        mTimer?.cancel()
        BleManager.getInstance().cancelScan()
    }

    fun release() {
        stopScan()
        BleManager.getInstance().destroy()
    }
}
