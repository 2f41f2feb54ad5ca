/*
 * Drives Wi-Fi provisioning of a device over BLE, then binds it to a family over HTTP, and reports
 * each stage to the UI through LiveData. startConnectDevice starts a 60-second countdown whose
 * first tick opens the GATT connection. After the MTU is raised, notifications are enabled on the
 * ffe0/ffe1 characteristic and the cloud URL packet is written. Device replies are read from byte
 * 7: 13 sends the Wi-Fi packet and 'y' reports success. bindDevice then retries certain server
 * errors until the countdown ends or release runs. One retryTimes budget is shared by all BLE
 * retry paths.
 */
package com.velrivik.setupnet.vm

import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleMtuChangedCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.data.BleScanState
import com.clj.fastble.exception.BleException
import com.clj.fastble.utils.HexUtil
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.interfaces.TSmartEnvironment
import com.velrivik.tsmart.tcp.entity.ApWifiInfo
import com.velrivik.tsmart.utils.MD5
import com.velrivik.tsmart.utils.MyLogger
import java.util.Locale
import kotlin.math.roundToInt

class BleNetConnectingVM : BaseNetViewModel() {
    private var mLongitude: Double? = null
    private var mLatitude: Double? = null
    private var mContext: Context? = null
    private var mRoomId: String? = null
    private lateinit var apWifiInfo: ApWifiInfo
    private var mTimer: CountDownTimer? = null
    /**
     * Sequence number put big-endian into bytes 4–5 of each outgoing packet. It is incremented in
     * every write-success callback, so the next packet built carries the new value.
     */
    var serNum = 0
    /**
     * The same service/characteristic pair is used both to write packets and to receive
     * notifications.
     */
    val UUID_WRITE_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb"
    val UUID_WRITE_CHARACTERISTIC = "0000ffe1-0000-1000-8000-00805f9b34fb"

    private var mac = ""
    private var productId = ""

    /**
     * Set by the countdown's onFinish and by release; once true, pending bind retries stop.
     */
    private var isTimeOut = false
    private var mFamilyId: String = ""
    /**
     * Percentage from 0 to 100, posted once per countdown tick and forced to 100 on finish.
     */
    val mConnectProgress = MutableLiveData<Float>()
    /**
     * Receives the connected device on success, or null once connect retries are used up.
     */
    val mConnectState = MutableLiveData<BleDevice>()
    val mConnectTimeOutLiveData = MutableLiveData<Boolean>()
    /**
     * true when the device answers with command byte 'y'; false when an MTU, notify or write retry
     * runs out.
     */
    val mSetupNetState = MutableLiveData<Boolean>()
    /**
     * Holds the server reply on success, an empty JsonObject for code 200215, or null for unlisted
     * failure codes.
     */
    val mBindDeviceResult = MutableLiveData<JsonObject>()
    val mBindDeviceErrorResult = MutableLiveData<String>()

    /**
     * Countdown length in seconds; it sets the timer duration and the denominator of the progress
     * formula.
     */
    private val timeOut = 60f

    /*******************************************************************连接蓝牙*********************************************************************************/
    fun startConnectDevice(context: Context, mac: String, appInfo: ApWifiInfo) {
        // Stored for getWifiInfoPkg, which builds the packet later when the device asks for
        // credentials.
        apWifiInfo = appInfo
        mContext = context
        // Stops any earlier countdown so that two timers never post progress or time out together.
        cancelCountdown()
        // 60 × 1000 ms total, with a tick every 1000 ms.
        mTimer = object : CountDownTimer((timeOut).toInt() * 1000.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds left, rounded down by integer division: 59 400 ms gives 59.
                val time = millisUntilFinished / 1000
                val curTime = time.toFloat()
                // Only the first tick or two have 59 or more whole seconds left, so the connection
                // is started right after start() rather than on every tick.
                if (curTime >= timeOut - 1) {
                    connectDevice(mac)
                }
                // Elapsed share of the timeout, rounded. Example: 30 s left gives (60−30)/60×100 =
                // 50.
                val progress = (((timeOut - curTime) / timeOut) * 100).roundToInt().toFloat()
                mConnectProgress.postValue(progress)
            }

            override fun onFinish() {
                mConnectProgress.postValue(100f)
                // Marks the timeout before notifying observers, so a bind retry already queued
                // returns without calling the server.
                isTimeOut = true
                mConnectTimeOutLiveData.postValue(true)
            }
        }
        mTimer!!.start()
    }

    fun connectDevice(mac: String) {
        BleManager.getInstance().connect(mac, object : BleGattCallback() {
            override fun onStartConnect() {
            }

            // Every failed connect is retried through the shared retry budget.
            override fun onConnectFail(bleDevice: BleDevice, exception: BleException) {
                retryConnectDevice(mac)
            }

            // Only publishes the device; the shown code starts no MTU or notify step here.
            override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {
                MyLogger.debugLog().d("onConnectSuccess：")
                mConnectState.postValue(bleDevice)
            }

            override fun onDisConnected(
                isActiveDisConnected: Boolean,
                device: BleDevice,
                gatt: BluetoothGatt,
                status: Int
            ) {
            }
        })
    }

    /**
     * One counter for connect, MTU, notify and write retries, and nothing shown resets it. Each
     * path retries while the value is ≥ 0, so at most 21 retries are allowed in total.
     */
    private var retryTimes = 20
    private fun retryConnectDevice(mac: String) {
        if (retryTimes >= 0) {
            retryTimes--
            Handler().postDelayed({ connectDevice(mac) }, 500)
        } else {
            // Null tells observers that the connection could not be made.
            mConnectState.postValue(null)
        }
    }

    /*******************************************************************配网*********************************************************************************/
    /**
     * 配置Mtu。
     */
    fun setBleMtu(bleDevice: BleDevice) {
        // Asks for an MTU of 240 bytes. Notifications are enabled only after the MTU change
        // succeeds, so the order is MTU, then notify, then URL.
        BleManager.getInstance().setMtu(
            bleDevice, 240,
            object : BleMtuChangedCallback() {
                override fun onSetMTUFailure(exception: BleException) {
                    MyLogger.debugLog().d("onSetMTUFailure：")
                    // A failed MTU request is retried after 100 ms while the shared budget lasts.
                    resetMtu(bleDevice)
                }

                // Notifications are enabled before anything is written, so the device's reply to
                // the URL packet can be received.
                override fun onMtuChanged(mtu: Int) {
                    bleDataNotify(bleDevice)
                    MyLogger.debugLog().d("onMtuChanged：" + mtu)
                }
            })
    }

    fun resetMtu(bleDevice: BleDevice) {
        // The check comes before the decrement, so a counter at 0 still allows one more attempt
        // before it goes negative.
        if (retryTimes >= 0) {
            retryTimes--
            Handler().postDelayed({ setBleMtu(bleDevice) }, 100)
        } else {
            // Once the budget is spent, provisioning is reported as failed rather than retried
            // again.
            mSetupNetState.postValue(false)
        }
    }

    /**
     * 监听蓝牙的数据。
     *
     * @param bleDevice
     */
    fun bleDataNotify(bleDevice: BleDevice) {
        // Subscribes to the same characteristic that sendData writes to; every notification is
        // passed to parseDate.
        BleManager.getInstance().notify(
            bleDevice,
            UUID_WRITE_SERVICE,
            UUID_WRITE_CHARACTERISTIC,
            object : BleNotifyCallback() {
                override fun onNotifySuccess() {
                    MyLogger.debugLog().d("onNotifySuccess：")
                    // The URL packet is the first write, and it waits until the subscription is in
                    // place.
                    setUrl(bleDevice, "mqtt.iot-cloud.example:8883")

                }

                override fun onNotifyFailure(exception: BleException) {
                    reNotify(bleDevice)
                }

                override fun onCharacteristicChanged(data: ByteArray) {
                    MyLogger.debugLog().d(" onCharacteristicChanged ：" + HexUtil.encodeHexStr(data))
                    parseDate(data, bleDevice)
                }
            }
        )
    }

    /**
     * Retries the subscription after 100 ms, using the same counter as the connect and MTU
     * retries.
     */
    fun reNotify(bleDevice: BleDevice) {
        if (retryTimes >= 0) {
            retryTimes--
            Handler().postDelayed({ bleDataNotify(bleDevice) }, 100)
        } else {
            mSetupNetState.postValue(false)
        }
    }

    //发送数据
    private fun sendData(bleDevice: BleDevice, data: ByteArray) {
        // Writes the whole packet and counts a success only through the callback.
        BleManager.getInstance().write(
            bleDevice,
            UUID_WRITE_SERVICE,
            UUID_WRITE_CHARACTERISTIC,
            data,
            object : BleWriteCallback() {
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
                    MyLogger.debugLog().d("send  onWriteSuccess ：" + HexUtil.encodeHexStr(data) + "   " + data.size)
                    // Advancing the sequence number here means a packet built after this write
                    // uses the next number.
                    serNum++
                }

                override fun onWriteFailure(exception: BleException) {
                    MyLogger.debugLog().d("send  onWriteFailure ：")
                    // The same byte array, with its old sequence number, is written again after
                    // 200 ms.
                    reSend(bleDevice, data)
                }
            })
    }

    /**
     * Retries a failed write after 200 ms; a spent budget reports setup failure instead of writing
     * again.
     */
    private fun reSend(bleDevice: BleDevice, data: ByteArray) {
        if (retryTimes >= 0) {
            retryTimes--
            Handler().postDelayed({ sendData(bleDevice, data) }, 200)
        } else {
            mSetupNetState.postValue(false)
        }
    }

    /**
     * 解析设备返回的数据。
     *
     * @param justWrite
     */
    private fun parseDate(justWrite: ByteArray?, bleDevice: BleDevice) {
        MyLogger.debugLog().d("parseDate：" + HexUtil.encodeHexStr(justWrite))
        // 命令字在第 8 个字节，过短的数据包忽略
        if (justWrite == null || justWrite.size < 8) {
            // Packets of fewer than 8 bytes have no command byte and are dropped.
            return
        }
        // Byte 7 matches the command bytes used in the outgoing packets: 13 (0x0D) is the URL
        // command and 'y' (0x79) is the Wi-Fi command. A reply to the URL step triggers the
        // credential write, and a reply to the credential step ends setup successfully. Any other
        // value is ignored.
        when (justWrite[7]) {
            ('y'.code).toByte() -> {
                mSetupNetState.postValue(true)
            }

            (13).toByte() -> {
                setHotspot(bleDevice)
            }
        }
    }

    /*
     * 设置云端 url
     */
    fun setUrl(bleDevice: BleDevice, url: String) {
        MyLogger.debugLog().d("setUrl")
        // The packet is built now, so it takes the current serNum.
        sendData(bleDevice, getUrlPkg(url))
    }

    fun setHotspot(bleDevice: BleDevice) {
        MyLogger.debugLog().d("setHotspot")
        // Uses the apWifiInfo stored by startConnectDevice, which must have run before this point.
        sendData(bleDevice, getWifiInfoPkg())
    }

    /**************************************************************** 绑定到设备 *******************************************************************/
    fun bindDevice(
        familyId: String,
        roomId: String?,
        productId: String,
        mac: String,
        latitude: Double?,
        longitude: Double?
    ) {
        // Every argument is saved to a field so that retryBindDevice can repeat the call with the
        // same values.
        MyLogger.debugLog().d("bindDevice()")
        mFamilyId = familyId
        mRoomId = roomId
        this.mLongitude = longitude
        this.mLatitude = latitude
        this.productId = productId
        this.mac = mac

        Log.d("xxx", "productId:$productId  mac:$mac")

        // Outside host type 3, simulated coordinates saved in preferences replace the ones passed
        // in. This happens only when both values are nonzero, so the default "0.0" leaves the real
        // location in place.
        if (TSmartEnvironment.getHostType() != 3) {
            val simLongitude = SPHelper.getString("SIMULATION_LONGITUDE", "0.0").toDouble()
            val simLatitude = SPHelper.getString("SIMULATION_LATITUDE", "0.0").toDouble()
            if (simLongitude != 0.0 && simLatitude != 0.0) {
                this.mLongitude = simLongitude
                this.mLatitude = simLatitude
            }
        }

        // The device id is the MD5 of the lowercased productId followed by the lowercased mac. The
        // same id is saved locally when the bind succeeds.
        TSmartApi.TSmartDevice().familyDeviceBind(familyId, roomId, MD5.encryptMD5(productId.lowercase(Locale.getDefault()) + mac.lowercase(Locale.getDefault())), this.mLongitude, this.mLatitude, 1,
            object : HttpFormatCallback<JsonObject>() {
                override fun onSuccess(action: IHttpBaseTask, data: JsonObject?) {
                    MyLogger.debugLog().d("bindDevice()  onSuccess")
                    saveDeviceUid(MD5.encryptMD5(productId.lowercase(Locale.getDefault()) + mac.lowercase(Locale.getDefault())))
                    // Stopping the countdown here means onFinish never runs, so observers see no
                    // timeout after a successful bind.
                    cancelCountdown()
                    mBindDeviceResult.postValue(data)
                }

                override fun onFailure(iHttpBaseTask: IHttpBaseTask, i: Int, s: String) {
                    MyLogger.debugLog().d("bindDevice()  onFailure")
                    // Codes logged as device offline, network exception, timeout or request
                    // failure are retried after 5 s. Codes 200215, 200203 and unlisted codes end
                    // the attempt and close the loading dialog.
                    when (i) {
                        200215 -> {
                            // An empty JsonObject goes to the success LiveData, so observers get a
                            // non-null result for this code.
                            mBindDeviceResult.postValue(JsonObject())
                            DialogUtil.dismissLoading()
                        }

                        200221 -> {
                            MyLogger.debugLog().d("bindDevice ====== device not online")
                            retryBindDevice()
                        }

                        259 -> {
                            MyLogger.debugLog().d("bindDevice ====== net exception")
                            retryBindDevice()
                        }

                        260 -> {
                            MyLogger.debugLog().d("bindDevice ====== timeout")
                            retryBindDevice()
                        }

                        -2, 404, 405 -> {
                            MyLogger.debugLog().d("bindDevice ====== request fail/$i")
                            retryBindDevice()
                        }

                        200203 -> {
                            // The server message is passed on as text instead of a result object.
                            mBindDeviceErrorResult.postValue(s)
                            DialogUtil.dismissLoading()
                        }

                        else -> {
                            // Null tells observers that the bind failed for a code with no case of
                            // its own.
                            mBindDeviceResult.postValue(null)
                            DialogUtil.dismissLoading()
                        }
                    }
                }
            })
    }

    /**
     * Bind retries have no count limit; only the isTimeOut flag, set at countdown end or by
     * release, stops them.
     */
    private fun retryBindDevice() {
        Handler().postDelayed({
            // Checked when the delay expires, not when the retry is scheduled, so a timeout or
            // release during the 5 s wait still cancels it.
            if (isTimeOut) {
                return@postDelayed
            }
            // An empty family id means bindDevice never stored one, so there is nothing to retry.
            if (!TextUtils.isEmpty(mFamilyId)) {
                bindDevice(
                    mFamilyId,
                    this.mRoomId,
                    this.productId,
                    this.mac,
                    this.mLatitude,
                    this.mLongitude
                )
            }
        }, 5000)
    }

    /**
     * Safe to call many times; the null check makes later calls do nothing.
     */
    fun cancelCountdown() {
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
        }
    }

    fun release() {
        cancelCountdown()
        // Setting the flag stops any bind retry already queued on a Handler.
        isTimeOut = true
        if (BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan()
        }
        // All devices are disconnected and the BleManager instance is destroyed, so later BLE
        // calls need a new setup.
        BleManager.getInstance().disconnectAllDevice()
        BleManager.getInstance().destroy()
    }

    /**
     * Keeps bound device ids as one comma-joined string. Example: stored "a1" plus "b2" becomes
     * "a1,b2", and an empty store just takes "b2".
     */
    fun saveDeviceUid(uid: String?) {
        val deviceUid = SPHelper.getDeviceUid()
        if (!TextUtils.isEmpty(deviceUid)) {
            SPHelper.setDeviceUid(
                StringBuffer().append(deviceUid).append(",").append(uid).toString()
            )
        } else {
            SPHelper.setDeviceUid(uid)
        }
    }

    /**
     * 配置 ssid  password 数据包制作
     *
     * @return
     */
    private fun getWifiInfoPkg(): ByteArray {
        // String.toByteArray uses UTF-8, so the length byte counts encoded bytes, not characters.
        val WIFI_SSID: ByteArray = apWifiInfo.ssid.toByteArray()
        // Stored as a single byte, so lengths over 255 are truncated.
        val WIFI_lengthSSID = WIFI_SSID.size.toByte()

        val WIFI_PWD: ByteArray = apWifiInfo.pwd.toByteArray()
        val WIFI_lengthPWD = WIFI_PWD.size.toByte()

        // 8 header bytes + SSID length byte + PWD length byte + checksum byte + both payloads.
        // Example: a 4-byte SSID and an 8-byte password give 23.
        val LENGTH = 9 + 1 + 1 + WIFI_SSID.size + WIFI_PWD.size
        val dataNeedSend = ByteArray(LENGTH)
        var index = 0
        // Header layout shared with getUrlPkg: AA 55, total length (2 bytes), serNum (2 bytes),
        // then two command bytes.
        dataNeedSend[index++] = 0xAA.toByte()
        dataNeedSend[index++] = 0x55.toByte()
        dataNeedSend[index++] = shortToByte(LENGTH)[0]
        dataNeedSend[index++] = shortToByte(LENGTH)[1]
        dataNeedSend[index++] = shortToByte(serNum)[0]
        dataNeedSend[index++] = shortToByte(serNum)[1]
        dataNeedSend[index++] = 0x80.toByte()
        dataNeedSend[index++] = 0x79.toByte()
        // The SSID length byte sits at index 8; the SSID, the password length and the password
        // follow with no gaps.
        dataNeedSend[index++] = WIFI_lengthSSID
        System.arraycopy(WIFI_SSID, 0, dataNeedSend, index, WIFI_SSID.size)
        index += WIFI_SSID.size
        dataNeedSend[index++] = WIFI_lengthPWD
        System.arraycopy(WIFI_PWD, 0, dataNeedSend, index, WIFI_PWD.size)

        // The last byte is still 0 here, so adding it to the sum changes nothing.
        var sum = 0
        for (i in 0 until LENGTH) {
            sum += dataNeedSend[i]
        }
        // The bytes are summed as signed values, but keeping only the low 8 bits gives the same
        // result as an unsigned sum mod 256. That byte is then XORed with 0x33. Example: a low
        // byte of 0x5A gives 0x69.
        dataNeedSend[LENGTH - 1] = (sum.toByte().toInt() xor 0x33).toByte()
        return dataNeedSend
    }

    private fun getUrlPkg(url: String): ByteArray {
        // URL
        val mUrl = url.toByteArray()
        // 8 header bytes + URL + 1 checksum byte. The default 27-byte URL gives 36, sent as 00 24.
        val lenth = 9 + mUrl.size

        val dataNeedSend = ByteArray(lenth)
        var index = 0
        dataNeedSend[index++] = 0xAA.toByte()
        dataNeedSend[index++] = 0x55.toByte()
        dataNeedSend[index++] = shortToByte(lenth)[0]
        dataNeedSend[index++] = shortToByte(lenth)[1]
        dataNeedSend[index++] = shortToByte(serNum)[0]
        dataNeedSend[index++] = shortToByte(serNum)[1]
        dataNeedSend[index++] = '@'.code.toByte()
        dataNeedSend[index++] = 0x0D.toByte()
        // The URL fills indices 8 to 8+n−1 and leaves the last index for the checksum.
        System.arraycopy(mUrl, 0, dataNeedSend, index, mUrl.size)
        var sum = 0
        for (i in 0 until lenth) {
            sum += dataNeedSend[i]
        }
        // Same checksum rule as the Wi-Fi packet: low byte of the sum, XORed with 0x33.
        dataNeedSend[lenth - 1] = (sum.toByte().toInt() xor 0x33).toByte()
        return dataNeedSend
    }

    /**
     * 将short转成 byte[]
     */
    fun BaseViewModel.shortToByte(speed: Int): ByteArray {
        // Big-endian, low 16 bits only. Example: 300 gives 0x01, 0x2C; bits above 16 are dropped.
        return byteArrayOf((speed shr 8).toByte(), (speed and 0xff).toByte())
    }
}
