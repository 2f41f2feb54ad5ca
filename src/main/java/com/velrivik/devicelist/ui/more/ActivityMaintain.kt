/*
 * Lists repair points for a device, chosen through a three-level region selector shown as the list
 * header. When the view model's init LiveData fires, the selector asks this activity for level-0
 * data. Each region response then either auto-selects the one entry that matches the stored
 * province, city or area, or stops the progress spinner. Refresh and load-more stay off until a
 * complete three-level selection triggers the repair-point query.
 */
package com.velrivik.devicelist.ui.more

import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.view.addressselector.DataProvider
import com.velrivik.base.view.addressselector.ISelectAble
import com.velrivik.base.view.addressselector.ReSelecteListener
import com.velrivik.base.view.addressselector.SelectedListener
import com.velrivik.base.view.addressselector.SelectorLayout
import com.velrivik.devicelist.adapter.MaintainAdapter
import com.velrivik.devicelist.vm.more.MaintainVM
import com.velrivik.tsmart.cloud.entity.MaintainEntity
import com.velrivik.tsmart.devicelist.R

class ActivityMaintain : BaseListActivity<MaintainVM, MaintainEntity>(), SelectedListener,
    DataProvider
    , ReSelecteListener
{
    override fun getListAdapter(): BaseRvAdapter<*> = MaintainAdapter(this, listData)
    // Assigned in xrvListOtherSet; because it is lateinit, any use before that throws.
    private lateinit var selector: SelectorLayout

    override fun initUi() {
        super.initUi()
        setTitle(R.string.more_device_repair)
    }

    override fun initData() {
        vm.init(intent.getStringExtra("deviceId") ?: "")
    }

    override fun initListener() {
        super.initListener()
        vm.initLiveData.observe(this, Observer {
            selector.getNextData(0)
        })

        vm.getRegionInfoLiveData.observe(this, Observer { data ->
            // Select only when exactly one entry matches the stored region
            data?.singleOrNull {
                it.id == vm.mSelectRegionEntity.province
                        || it.id == vm.mSelectRegionEntity.city
                        || it.id == vm.mSelectRegionEntity.area
            }?.let {
                selector.select(it)
            } ?: run {
                selector.setVisibilityProgress(View.GONE)
            }
        })
    }

    override fun provideData(currentDeep: Int, preId: Int, receiver: DataProvider.DataReceiver?) {
        receiver?.run {
            // Level 0 has no parent, so it requests region id 1 as the root and reopens the list;
            // deeper levels request the children of the chosen id.
            if (0 == preId) {
                vm.getRegionInfo(1, this)
                selector.setListVisibility(true)
            } else {
                vm.getRegionInfo(preId, this)
            }
        }
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        addEmptyView(R.layout.list_empty_fragment)
        findViewById<TextView>(R.id.text_not_device).apply {
            this.text = getString(R.string.device_list_repair_no_data)
        }

        // A depth of 3 matches the province, city and area ids passed to getRepairPoint.
        selector = SelectorLayout(this, 3)
        selector.setDataProvider(this)
        selector.setSelectedListener(this)
        selector.setReSelectListener(this)
        addContentHeader(selector.view)
        setCanRefresh(false)
        setCanLoadMore(false)
    }

    override fun onAddressSelected(selectAbles: ArrayList<ISelectAble>?) {
        selector.setListVisibility(false)
        // Paging is turned back on even when fewer than three levels were chosen and no query is
        // made.
        setCanRefresh(true)
        setCanLoadMore(true)

        if (selectAbles == null || selectAbles.size < 3) {
            return
        }

        vm.getRepairPoint(
            selectAbles[0].id.toString(),
            selectAbles[1]?.id?.toString(),
            selectAbles[2]?.id?.toString()
        )
    }

    override fun onReSelect() {
        selector.setListVisibility(true)
    }



    override fun onBackPressed() {
        super.onBackPressed()
        selector.setListVisibility(false)
    }

}
