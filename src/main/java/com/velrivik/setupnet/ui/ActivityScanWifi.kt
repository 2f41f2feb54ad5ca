/*
 * Lets the user pick a Wi-Fi network from a scan and returns the choice to the caller. The
 * ViewModel scans and publishes lists through scanWifiResult, which the observer passes to
 * WifiListAdapter. Tapping a row stores and highlights that network, then goes through
 * onBackPressed, which puts it in the result under "WIFI_INFO". The refresh button in the title
 * bar rescans, and onDestroy stops scanning.
 */
package com.velrivik.setupnet.ui

import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.BaseActivity
import com.velrivik.setupnet.adapter.WifiListAdapter
import com.velrivik.setupnet.vm.ScanWifiVM
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo

class ActivityScanWifi : BaseActivity<ScanWifiVM>() {

    companion object {
        /**
         * Used as the result code in place of Activity.RESULT_OK, so the caller must compare
         * against this value.
         */
        const val RESULT_CODE = 100
    }

    private lateinit var mWifiListAdapter: WifiListAdapter
    /**
     * Starts as the network passed in, so pressing back without tapping a row still returns that
     * earlier choice.
     */
    private var mApWifiInfo: ApWifiInfo? = null

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_wifi_list
    }

    override fun initData() {
        mApWifiInfo = intent.getParcelableExtra("WIFI_INFO")
    }

    override fun initUi() {
        getMTitleBar().setRight2Drawable(R.drawable.add_wifi_refresh)
        getMTitleBar().setTitleText(getString(R.string.net_wifi_scan_title_bar_title))
        mWifiListAdapter = WifiListAdapter()
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.rv_wifi_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_wifi_list).adapter = mWifiListAdapter
        findViewById<RecyclerView>(R.id.rv_wifi_list).itemAnimator = DefaultItemAnimator()
        mWifiListAdapter.setSelect(mApWifiInfo)
        getMTitleBar().tv_right2?.setOnClickListener(this@ActivityScanWifi)
        // The first scan starts once the list is set up, and its results arrive through the
        // observer in initLiveData.
        getVm().startScanWifiList()
    }

    override fun initLiveData() {
        (getVm() as ScanWifiVM).scanWifiResult.observe(this, object : Observer<List<ApWifiInfo>> {
            override fun onChanged(wifiList: List<ApWifiInfo>?) {
                mWifiListAdapter.addData(wifiList)
            }
        })
        mWifiListAdapter.setOnItemClickListener(object : WifiListAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // The position indexes the adapter's own list, so the stored item is the one shown
                // in that row.
                mApWifiInfo = mWifiListAdapter.list[position]
                mWifiListAdapter.setSelect(mApWifiInfo)
                // Reuses the back path so that choosing a row and pressing back both return the
                // result in the same way.
                onBackPressed()
            }
        })
    }

    override fun onBackPressed() {
        // With no network chosen or passed in, no result is set, and the caller gets the Activity
        // default of RESULT_CANCELED.
        if (mApWifiInfo != null) {
            val intent = Intent()
            intent.putExtra("WIFI_INFO", mApWifiInfo)
            setResult(RESULT_CODE, intent)
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        getVm().stopScanWifi()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_right2 -> {
                // Passes null to the adapter's refresh before a new scan is started.
                mWifiListAdapter.refresh(null)
                getVm().startScanWifiList()
            }
        }
    }
}
