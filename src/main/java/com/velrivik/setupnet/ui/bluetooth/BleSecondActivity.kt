/*
 * Runs a Bluetooth LE scan through the view model and collects each reported device in a map keyed
 * by its Bluetooth name. Status updates from the scan drive the screen: status 0 resets the
 * results and starts a spinner, while status 1 or -1 stops the spinner and decides what happens
 * next. With no devices it shows retry and help controls, with exactly one it opens the bind page
 * at once, and with more it shows a pick list. Whether a Wi-Fi info extra arrived in the intent
 * decides which bind page opens. onPause and onResume together restart a scan only if one was
 * running when the screen was left.
 */
package com.velrivik.setupnet.ui.bluetooth

import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.ActivityManager
import com.velrivik.setupnet.entity.BleEntity
import com.velrivik.setupnet.ui.ActivityNetFirst
import com.velrivik.setupnet.ui.ActivityNetSecond
import com.velrivik.setupnet.ui.ActivityNetSetupWifiFail
import com.velrivik.setupnet.view.PopWindowForBle
import com.velrivik.setupnet.vm.BleSecondActivityVM
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo

import java.util.HashMap

class BleSecondActivity : BaseActivity<BleSecondActivityVM>() {
    /**
     * Starts true so the first onResume scans; onPause then sets it from the scan state, so a
     * finished scan is not repeated on return.
     */
    private var isAutoScan = true
    /**
     * Keyed by Bluetooth name, so two devices with the same name keep only the later result.
     */
    val mBleMap = HashMap<String, BleEntity>()//扫描到的结果
    internal lateinit var mListPopWindow :PopWindowForBle//配对列表窗口
    private var mApWifiInfo: ApWifiInfo? = null//AP信息
    internal lateinit var mProductId: String
    private var mMac: String? = null

    override fun getCenterLayoutId(): Int = R.layout.net_activity_ble_second

    override fun initUi() {
        getMTitleBar().setLeftText(getString(R.string.common_string_cancel))
        getMTitleBar().setTitleText(getString(R.string.device_list_add_device))
        getMTitleBar().setLeftDrawable(0)
        mListPopWindow = PopWindowForBle(this)
    }

    override fun initData() {
        vm.init(this)
        // Left null when the extra is absent, which sends toBleBindPage down the Bluetooth-only
        // path.
        mApWifiInfo = intent.getParcelableExtra("WIFI_INFO")
        // Defaults to an empty string when the extra is missing, since the field is non-null.
        mProductId = intent.getStringExtra("productId") ?: ""
        mMac = intent.getStringExtra("mac")
    }

    override fun onResume() {
        super.onResume()
        if (isAutoScan) {
            vm.startScan()
        }
        isAutoScan = false
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.text_help).setOnClickListener(this)
        findViewById<Button>(R.id.btn_search_again).setOnClickListener(this)
        vm.helpLiveData.observe(this, Observer { url ->
            url?.let {
                toH5Page(url, R.string.net_bind_fail_help_titlebar_title)
            }
        })
        vm.scanBleData.observe(this, Observer { status ->
            when {
                status == null -> {

                }
                // Clears earlier results so the end-of-scan count covers only this scan.
                status == 0 -> {
                    //开始搜索
                    mBleMap.clear()
                    findViewById<Button>(R.id.btn_search_again).visibility = View.GONE
                    findViewById<TextView>(R.id.text_help).visibility = View.GONE
                    findViewById<TextView>(R.id.text_tip).text = getString(R.string.net_ble_scan_tip)

                    findViewById<ImageView>(R.id.image_add_bluetooth_scan).startAnimation(
                        AnimationUtils.loadAnimation(this@BleSecondActivity, R.anim.rotate_anim)
                    )
                }
                // Both end codes are handled alike, so the outcome depends only on how many
                // devices were collected.
                status == 1 || status == -1 -> {
                    //搜索完成
                    findViewById<ImageView>(R.id.image_add_bluetooth_scan).clearAnimation()

                    // Snapshot of the map values; list order follows the HashMap, not the order of
                    // discovery.
                    val bleList = mBleMap.values.toList()
                    if (bleList.isEmpty()) {
                        findViewById<Button>(R.id.btn_search_again).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.text_help).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.text_tip).text =
                            getString(R.string.net_ble_scan_tip_failure)
                    } else if (bleList.size == 1) {
                        // A single match skips the pick list; for example, if bleList.size is 1,
                        // the user goes straight to binding bleList[0].
                        toBleBindPage(mProductId, bleList[0])
                    } else {
                        // Two or more matches need a choice; picking one closes the popup and
                        // binds it, while cancelling closes the whole activity.
                        mListPopWindow.initPopShow(object :
                            PopWindowForBle.OperationListPopListener() {

                                override fun onItemClick(ble: BleEntity?) {
                                    super.onItemClick(ble)
                                    mListPopWindow.dismissPopWindow()
                                    ble?.let {
                                        toBleBindPage(mProductId, it)
                                    }
                                }

                                override fun onCancel() {
                                    super.onCancel()
                                    finish()
                                }
                            }, getString(R.string.net_pop_for_list_title), bleList
                        )

                    }
                }
            }
        })
        vm.scanBleResultLiveData.observe(this, Observer { result ->
            result?.let {
                val name = result.bluetoothName!!
                mBleMap[name] = result
            }

        })
    }

    /**
     * A null mApWifiInfo opens BleThirdActivity with only the product id and MAC address.
     * Otherwise ActivityNetBleNetConnecting gets the Wi-Fi info and the whole device entity as
     * well.
     */
    fun toBleBindPage(productId: String, device: BleEntity) {
        if (mApWifiInfo == null) {
            // 纯蓝牙设备（从BleFirstActivity进入，无WiFi信息）：直接绑定
            startActivity(Intent(this, BleThirdActivity::class.java).putExtra("productId", productId).putExtra("mac", device.mac))
            return
        }
        startActivity(
            Intent(this, ActivityBleNetConnecting::class.java)
                .putExtra("productId", productId)
                .putExtra("WIFI_INFO", mApWifiInfo)
                .putExtra("device", device)
        )
    }

    private fun toH5Page(url: String, title: Int) {
        startActivity(Intent(this, CommonWebPageActivity::class.java).apply {
            putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, resources.getString(title))
            putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        })
    }


    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_search_again -> {
                vm.startScan()
            }
            R.id.text_help -> {
                // The view model fetches the help URL, and the helpLiveData observer then opens it
                // in the web page.
                vm.getNetHelpUrl(mProductId)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Read before stopScan so the flag records whether a scan was running when the screen was
        // left.
        isAutoScan = vm.isScaning()
        vm.stopScan()
    }


    /**
     * After the default back handling, the earlier setup screens are closed too, so back leaves
     * the whole setup flow.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        ActivityManager.getManager()
            .CloseActivity(BleFirstActivity::class.java)
        ActivityManager.getManager()
            .CloseActivity(ActivityNetSetupWifiFail::class.java)
        ActivityManager.getManager()
            .CloseActivity(ActivityNetSecond::class.java)
        ActivityManager.getManager()
            .CloseActivity(ActivityNetFirst::class.java)
    }

    /**
     * Releases scan resources, closes any open device popup and stops the spinner animation.
     */
    override fun onDestroy() {
        super.onDestroy()
        vm.release()
        mListPopWindow.dismissPopWindow()
        findViewById<ImageView>(R.id.image_add_bluetooth_scan).clearAnimation()
    }
}
