/*
 * Frames outgoing BLE commands and acknowledgements, rebuilds and checks incoming notification
 * bytes as BlePackage objects, and decodes advertisement records into BleEntity values. Each frame
 * holds a 0xAA55 header, a two-byte total length, a two-byte serial, a flag byte, a command byte,
 * the payload and one checksum byte. The checksum is the low byte of the sum of all earlier bytes
 * XORed with 0x33. Incoming chunks go to onParsePackage, which keeps unfinished bytes in temp
 * between calls and passes each frame with a matching checksum to every registered
 * BlePackageCallback. The companion object exposes one shared instance, so every caller of it
 * shares temp and the outgoing serial counter.
 */
package com.velrivik.tsmart.utils

import com.velrivik.lib.ble.entity.BleDevice
import com.velrivik.lib.ble.entity.ParsedUuid
import com.velrivik.lib.ble.util.BleBaseUtil
import com.velrivik.lib.itv.Tools
import com.velrivik.tsmart.entity.BleEntity
import com.velrivik.tsmart.entity.BlePackage
import java.util.Locale
import java.util.UUID
import kotlin.experimental.or

class BlePackageUtil {
    /**
     * Start code that onParsePackage searches for and onPacking writes.
     */
    private var headFrame = 0xAA55
    /**
     * Outgoing serial counter; onPacking writes only its low 16 bits and decrements it after each
     * frame.
     */
    private var serial = 0xFFFFF
    /**
     * Bytes left over from the previous onParsePackage call, placed before the next chunk; null
     * when nothing is pending.
     */
    private var temp: ByteArray? = null
    private val mBlePackageCallbackList = ArrayList<BlePackageCallback>()

    /**
     * Synchronized because temp carries state between calls; callbacks run on the calling thread
     * while the lock is held.
     */
    @Synchronized
    fun onParsePackage(data: ByteArray) {
        //粘包
        val len = if (temp == null) 0 + data.size else temp!!.size + data.size
        // Joins pending bytes and the new chunk, e.g. 3 pending plus 20 new gives a 23-byte
        // buffer.
        val newData = ByteArray(len)
        if (temp != null) System.arraycopy(temp!!, 0, newData, 0, temp!!.size)
        System.arraycopy(data, 0, newData, len - data.size, data.size)
        temp = null
        var headIndex = -1
        // Bytes before the first header are dropped; if no header is found the whole buffer,
        // pending bytes included, is discarded.
        for (i in newData.indices) {
            //2bytes : START_CODE
            if (i + 1 < newData.size
                &&
                ((newData[i].toInt() and 0xFF) shl 8 or (newData[i + 1].toInt() and 0xFF)) == headFrame
            ) {
                headIndex = i
                break
            }
        }
        if (headIndex <= -1) {
            return
        }
        var col = headIndex + 2
        // With fewer than five bytes from the header onward the frame is not decoded now; the
        // bytes after the two header bytes go into temp and are parsed again.
        if (headIndex + 4 >= newData.size) {
            if (newData.size > col) {
                val newLenth = newData.size - col
                temp = ByteArray(newLenth)
                System.arraycopy(newData, col, temp!!, 0, newLenth)
                temp?.let { onParsePackage(it) }
            }
            return
        }
        val head = (newData[headIndex].toInt() and 0xFF) shl 8 or (newData[headIndex + 1].toInt() and 0xFF)
        val length = (newData[col].toInt() and 0xFF) shl 8 or (newData[headIndex + 3].toInt() and 0xFF)
        var vcc = false
        // The length counts the whole frame, header and checksum included, so 9 means an empty
        // payload; a frame that is not yet fully buffered, or whose length is below 9, is not
        // decoded and col stays just after the header bytes.
        if (length in 9..(newData.size - headIndex)) {
            val serial = (newData[headIndex + 4].toInt() and 0xFF) shl 8 or (newData[headIndex + 5].toInt() and 0xFF)
            val flag = newData[headIndex + 6].toInt() and 0xFF
            val cmd = newData[headIndex + 7].toInt() and 0xFF
            val crc = newData[headIndex + length - 1].toInt() and 0xFF
            val payload = ByteArray(length - 9)
            System.arraycopy(newData, headIndex + 8, payload, 0, payload.size)
            var h = 0x00
            // The checksum covers every byte before the last one. For AA 55 00 09 FF FF 80 01 the
            // sum is 0x387, XOR 0x33 gives 0x3B4, and its low byte 0xB4 must equal crc.
            for (i in 0 until (length - 1)) {
                h += newData[headIndex + i].toInt() and 0xFF
            }
            if ((h xor 0x33) and 0xFF == crc) {
                vcc = true
            }
            // A frame whose checksum does not match reaches no callback, but col still moves past
            // it.
            if (vcc) {
                val pkg = BlePackage()
                pkg.head = head
                pkg.length = length
                pkg.serial = serial
                pkg.flag = flag
                pkg.cmd = cmd
                pkg.crc = crc
                pkg.payload = payload
                for (mBlePackageCallback in mBlePackageCallbackList) {
                    mBlePackageCallback.onPackage(pkg)
                }
            }
            col = headIndex + length
        }
        // Whatever follows col is parsed again by recursion, with temp cleared first, so several
        // frames in one chunk are handled one after another.
        if (newData.size > col) {
            val newLenth = newData.size - col
            temp = ByteArray(newLenth)
            System.arraycopy(newData, col, temp!!, 0, newLenth)
            temp?.let { temp = null; onParsePackage(it) }
        }
    }

    /**
     * 应答
     */
    fun onPackingAck(blePackage: BlePackage): ByteArray {
        // An acknowledgement has no payload, so its total length is fixed at 9; it copies the
        // header, serial and command from the received package.
        val len = 9
        val newData = ByteArray(len)
        //2bytes : START_CODE
        newData[0] = (blePackage.head shr 8 and 0XFF).toByte()
        newData[1] = (blePackage.head and 0XFF).toByte()
        //2bytes : SIZE
        newData[2] = (len shr 8 and 0XFF).toByte()
        newData[3] = (len and 0XFF).toByte()
        //2bytes : SERIAL
        newData[4] = (blePackage.serial shr 8 and 0XFF).toByte()
        newData[5] = (blePackage.serial and 0xff).toByte()
        //1bytes : FLAG
        newData[6] = 0x00.toByte() or 0x40.toByte()
        //1bytes : CMD
        newData[7] = (blePackage.cmd and 0XFF).toByte()
        //1bytes : CRC
        var h = 0x00
        for (i in 0 until (len - 1)) {
            h += newData[i].toInt() and 0xFF
        }
        newData[len - 1] = ((h xor 0x33) and 0xFF).toByte()
        return newData
    }

    /**
     * 应用报文
     */
    fun onPacking(cmd: Int, data: ByteArray): ByteArray {
        val head = headFrame
        // Total length is 8 leading bytes, the payload and one checksum byte; a 4-byte payload
        // gives 13.
        val len = 9 + data.size
        val newData = ByteArray(len)
        //2bytes : START_CODE
        newData[0] = ((head shr 8) and 0XFF).toByte()
        newData[1] = (head and 0XFF).toByte()
        //2bytes : SIZE
        newData[2] = ((len shr 8) and 0XFF).toByte()
        newData[3] = (len and 0XFF).toByte()
        //2bytes : SERIAL
        if (serial == 0)
            serial = 0xfffff
        newData[4] = ((serial shr 8) and 0XFF).toByte()
        newData[5] = (serial and 0xff).toByte()
        //1bytes : FLAG
        newData[6] = 0x80.toByte()
        //1bytes : CMD
        newData[7] = (cmd and 0XFF).toByte()
        System.arraycopy(data, 0, newData, 8, data.size)
        //1bytes : CRC
        var h = 0x00
        for (i in 0 until (len - 1)) {
            h += (newData[i].toInt() and 0xFF)
        }
        newData[len - 1] = ((h xor 0x33) and 0XFF).toByte()
        serial--
        return newData
    }

    /**
     * Tries manufacturer data first and falls back to service data; returns null when neither
     * yields a record whose first field bytes read TB.
     */
    fun parseScanRecord(bleDevice: BleDevice): BleEntity? {
        val parseData = BleBaseUtil.parseData(bleDevice.scanRecord)
        val entity = parseScanRecord(parseData, false)
        if (entity == null) {
            return parseScanRecord(parseData, true)
        }
        return entity
    }

    private fun parseScanRecord(parseData: ParsedUuid?, serviceData: Boolean): BleEntity? {
        // In service data every field starts two bytes later and is stored reversed, so it is
        // flipped after copying.
        val headSize = if (serviceData) 2 else 0
        val head = ByteArray(headSize)
        var version = ByteArray(2)
        var product_code = ByteArray(4)
        var mac = ByteArray(6)
        var displayNumber = ByteArray(4)
        val recordData: ByteArray? = if (serviceData) {
            parseData?.serviceData
        } else {
            parseData?.manufacturer
        }
        var entity: BleEntity? = null
        recordData?.let {
            // Each field is copied only when the record is long enough; fields past its end keep
            // their zero-filled initial bytes.
            if (it.size >= headSize) {
                System.arraycopy(it, 0, head, 0, headSize)
            }
            if (it.size >= headSize + 2) {
                System.arraycopy(it, headSize, version, 0, 2)
            }
            if (it.size >= headSize + 2 + 4) {
                System.arraycopy(it, headSize + 2, product_code, 0, 4)
            }
            if (it.size >= headSize + 2 + 4 + 6) {
                System.arraycopy(it, headSize + 2 + 4, mac, 0, 6)
            }
            if (it.size >= headSize + 2 + 4 + 6 + 4) {
                System.arraycopy(it, headSize + 2 + 4 + 6, displayNumber, 0, 4)
            }
            if (serviceData) {
                bytesReverseOrder(head)
                version = bytesReverseOrder(version)
                product_code = bytesReverseOrder(product_code)
                mac = bytesReverseOrder(mac)
                displayNumber = bytesReverseOrder(displayNumber)
            }
            val bleEntity = BleEntity()
            bleEntity.parsedUuid = parseData
            // The two version bytes are decoded as text with the platform default charset and
            // checked against TB below.
            bleEntity.head = String(version)
            bleEntity.mac = BleBaseUtil.bytes2HexString(mac).lowercase(Locale.getDefault())
            // Bits of sumData: 0-3 version, 4 bind, 5-6 type, 7 ota. For 0xD3: version 3, type 2,
            // bind true because bit 4 is set, ota true.
            val sumData = Tools.bytes2Int21(displayNumber, 0)
            bleEntity.version = sumData and 0b1111
            // Type 2 makes productCode hexadecimal text instead of decimal and flips the bind
            // test: for type 2 a set bit 4 means bound, for other types a clear bit 4 does.
            bleEntity.type = (sumData and 0b1100000) shr 5
            //product_code：产品型号
            bleEntity.productCode =
                Tools.bytes2Int21(product_code, 0)
                    .toString(if (bleEntity.type == 2) 0x10 else 0x0a).lowercase(Locale.getDefault())
            //bind：是否已绑定
            bleEntity.bind = sumData and 0b00010000 == if (bleEntity.type == 2) 0x10 else 0x00
            //ota：是否允许ota
            bleEntity.ota = sumData and 0b10000000 == 0x80
            // A record whose head is not TB leaves entity null, which makes the public overload
            // retry with service data.
            if (bleEntity.head == "TB") {
                entity = bleEntity
            }
        }
        return entity
    }

    /**
     * Returns a reversed copy and leaves the input unchanged, e.g. 01 02 03 becomes 03 02 01.
     */
    private fun bytesReverseOrder(byte: ByteArray): ByteArray {
        val newBytes = ByteArray(byte.size)
        for (i in newBytes.indices) {
            newBytes[newBytes.size - i - 1] = byte[i]
        }
        return newBytes
    }

    /**
     * Registering the same callback twice has no effect.
     */
    fun registerBlePackageCallback(callback: BlePackageCallback) {
        if (!mBlePackageCallbackList.contains(callback)) {
            mBlePackageCallbackList.add(callback)
        }
    }

    fun unregisterBlePackageCallback(callback: BlePackageCallback) {
        if (mBlePackageCallbackList.contains(callback)) {
            mBlePackageCallbackList.remove(callback)
        }
    }

    /**
     * Receives each frame whose checksum matches in onParsePackage, on the thread that made that
     * call.
     */
    interface BlePackageCallback {
        fun onPackage(blePackage: BlePackage)
    }

    companion object {
        /**
         * Created once on first access, so all callers share temp, serial and the callback list.
         */
        @JvmStatic
        val instance: BlePackageUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BlePackageUtil()
        }

        /**
         * These identifiers are mutable; notify and write start with the same characteristic
         * value.
         */
        var UUID_SERVICE: UUID = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB")
        var UUID_NOTIFY: UUID = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB")
        var UUID_WRITE: UUID = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB")
    }
}
