/*
 * Lets the user choose a device by family, with one tab per family plus a leading all-devices tab.
 * The view model loads the families, and each result rebuilds the fragment list and then refreshes
 * the pager and tabs. Every page is a FragmentFamilyDevice, which closes this activity with the
 * picked device as its result.
 */
package com.velrivik.tsmart.user.ui.repair

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velrivik.base.BaseActivity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.MyFragmentPagerAdapter
import com.velrivik.tsmart.user.vm.repair.RepairSelectDeviceActivityVM
import java.util.ArrayList

/**
 * @Description 选择设备
 */
class RepairSelectDeviceActivity : BaseActivity<RepairSelectDeviceActivityVM>() {

    /**
     * The same list instance is given to the pager adapter, so it is cleared and refilled instead
     * of replaced.
     */
    private val fragments = ArrayList<Fragment>()

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_repair_select_device
    }

    override fun initData() {
        vm.getFamilyList()
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.smart_selector_device))
        findViewById<ViewPager>(R.id.vp_content).adapter = MyFragmentPagerAdapter(this, this.supportFragmentManager, fragments)
        // A limit equal to the page count keeps every family page alive while swiping.
        findViewById<ViewPager>(R.id.vp_content).offscreenPageLimit = fragments.size
    }

    override fun initLiveData() {
        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(findViewById<ViewPager>(R.id.vp_content)))

        vm.getFamilyListLiveData.observe(this) { list ->
            val familyList = list?.toMutableList() ?: ArrayList()

            // The all-devices entry carries only a name, and a null or empty list still produces
            // this single tab.
            val family = FamilyEntity()
            family.familyName = getString(R.string.device_all_device)
            familyList.add(0,family)

            fragments.clear()
            familyList.forEach { item ->
                fragments.add(FragmentFamilyDevice.newInstance(item))
            }

            findViewById<ViewPager>(R.id.vp_content).adapter?.notifyDataSetChanged()
            findViewById<ViewPager>(R.id.vp_content).offscreenPageLimit = fragments.size
            // Tabs are rebuilt from the pager after the adapter change, so the tab count matches
            // the new pages.
            findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.vp_content))
        }
    }
}
