/*
 * Shows one pager page per room of the given family and passes the result of the device action
 * page back to its own caller. The room list arrives through the view model after initData; each
 * emission replaces the pager adapter with fresh pages built from the family, the room and
 * addType. Only RESULT_OK results with data and request codes 101 to 103 are relayed, after which
 * this page finishes; anything else leaves it open.
 */
package com.velrivik.smartlib.ui.scene

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velrivik.base.BaseActivity
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.MyFragmentPagerAdapter
import com.velrivik.smartlib.vm.SelectDeviceActivityVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.SceneActionEntity

/**
 * 选择设备：家庭的每个房间一页（FragmentRoomDevice），点设备进入SelectDeviceActionActivity设置动作
 * extras：family，addType（1 场景动作，2 联动动作，3 联动条件）
 * 场景动作（请求码101）以 actions（ArrayList<SceneActionEntity>）返回，其它原样返回
 */
class SelectDeviceActivity : BaseActivity<SelectDeviceActivityVM>() {

    private lateinit var mFamilyEntity: FamilyEntity
    private var mAddType = 1

    override fun getCenterLayoutId(): Int = R.layout.smart_activity_select_device

    override fun initUi() {
        mTitleBar.setTitleText(R.string.smart_select_device)
        // The tabs take their titles and count from whatever adapter the pager is given later.
        findViewById<TabLayout>(R.id.tab_room).setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
    }

    override fun initData() {
        mFamilyEntity = intent.getParcelableExtra("family")!!
        mAddType = intent.getIntExtra("addType", 1)
        vm.init(mFamilyEntity)
        vm.getFamilyRoomList()
    }

    override fun initLiveData() {
        vm.getFamilyRoomListLiveData.observe(this, Observer {
            val fragments = ArrayList<Fragment>()
            // A null room list leaves the pager with an empty adapter.
            it?.forEach { room -> fragments.add(FragmentRoomDevice.newInstance(mFamilyEntity, room, mAddType)) }
            findViewById<ViewPager>(R.id.view_pager).adapter = MyFragmentPagerAdapter(supportFragmentManager, fragments)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null && requestCode in 101..103) {
            // Code 101 results carry one SceneActionEntity under action; it is moved into a
            // one-element actions list, and if action is missing the intent is relayed untouched.
            if (requestCode == 101) {
                data.getParcelableExtra<SceneActionEntity>("action")?.let {
                    data.removeExtra("action")
                    data.putParcelableArrayListExtra("actions", arrayListOf(it))
                }
            }
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }
}
