/*
 * Lists the devices of one family and returns the device the user picks to the hosting activity as
 * its result. A FamilyEntity comes in through the fragment arguments, is read in initData and
 * handed to the view model, which supplies the TBDevice rows that the base list class shows
 * through FamilyDeviceAdapter. The list reloads on every resume, and a tap on a row ends the host
 * activity.
 */
package com.velrivik.tsmart.user.ui.repair

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.velrivik.base.BaseListFragment
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.FamilyDeviceAdapter
import com.velrivik.tsmart.user.vm.repair.FragmentFamilyDeviceVM

class FragmentFamilyDevice : BaseListFragment<FragmentFamilyDeviceVM, TBDevice>() {

    var mFamilyEntity: FamilyEntity? = null

    override fun initData() {
        mFamilyEntity = arguments?.getParcelable("family")
        vm.init(mFamilyEntity)

    }

    override fun initUi() {
        super.initUi()
        showTitleBar(false)
        addEmptyView(R.layout.user_fragment_family_device_empty)
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return FamilyDeviceAdapter(context as Context, listData)
    }

    override fun initListener() {
        super.initListener()

        listAdapter.setOnRvItemClickListener { _, position ->
            val size = listData.size
            // A tap whose position falls outside the current rows is ignored, so the list is never
            // indexed past its end.
            if (position in 0 until size) {
                val device = listData[position]
                val intent = Intent()
                intent.putExtra("deviceId", device.deviceId)
                intent.putExtra("deviceName", device.deviceName)
                // The host gets deviceId and deviceName under these keys with RESULT_OK, so the
                // caller must read the same keys.
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refreshList()
    }

    companion object {
        fun newInstance(family: FamilyEntity):Fragment{
            val fragment = FragmentFamilyDevice()
            val bundle = Bundle()
            // This key must match the one read in initData, or the view model gets a null family.
            bundle.putParcelable("family", family)
            fragment.arguments = bundle
            return fragment
        }
    }
}
