/*
 * Message centre built on BaseListActivity: a fixed family-message header above a one-page list of
 * devices. Tapping the header or a device opens MessageListActivity, and the right title text
 * opens MessageSettingActivity. The list is refreshed on every onResume. Two view model LiveData
 * streams set the unread dots: a flag for the header and a device-id map for the rows.
 */
package com.velrivik.messagecenter.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.RouterRuler
import com.velrivik.messagecenter.adapter.MessageCenterAdapter
import com.velrivik.messagecenter.vm.MessageCenterActivityVM
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.messagecenter.R

/**
 * 消息中心：家庭消息和各设备的消息入口，右上角进入消息设置
 */
@Route(path = RouterRuler.ROUTER_PATH_MESSAGE_CENTER_ACTIVITY)
class MessageCenterActivity : BaseListActivity<MessageCenterActivityVM, TBDevice>() {
    private lateinit var mFamilyView: View

    override fun initUi() {
        super.initUi()
        setTitle(getString(R.string.message_center))
        mTitleBar.setRight2Text(getString(R.string.message_center_setting))
        setCanLoadMore(false)
        // The header reuses the device row layout, which gives it the same name text and unread
        // dot.
        mFamilyView = layoutInflater.inflate(R.layout.message_center_item_message_type, null)
        mFamilyView.findViewById<TextView>(R.id.tv_message_type_name).text =
            getString(R.string.message_center_family_message)
        addContentHeader(mFamilyView)
    }

    /**
     * Empty: the first load is the refreshList in onResume, which also runs after the first start.
     */
    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        // 从消息列表返回后刷新未读状态
        refreshList()
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return MessageCenterAdapter(this, listData)
    }

    override fun initListener() {
        super.initListener()
        tvRight2.setOnClickListener(this)
        mFamilyView.setOnClickListener(this)
        listAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View, i: Int) {
                val intent = Intent(this@MessageCenterActivity, MessageListActivity::class.java)
                // Device rows pass 1002 with the device's id and name; the family header passes
                // 1001 and no device.
                intent.putExtra("message_type", 1002)
                intent.putExtra("deviceId", listData[i].deviceId)
                intent.putExtra("device_name", listData[i].deviceName)
                startActivity(intent)
            }
        })
        vm.isFamilyMessageUnReadLiveData.observe(this, Observer {
            mFamilyView.findViewById<View>(R.id.v_message_unread_dot).visibility =
                if (it == true) View.VISIBLE else View.GONE
        })
        // The adapter gets its own copy of the map, and then the whole list is redrawn.
        vm.isDeviceMessageUnReadLiveData.observe(this, Observer {
            (listAdapter as MessageCenterAdapter).unReadMap = HashMap(it)
            listAdapter.notifyDataSetChanged()
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Clicks are told apart by view identity.
        if (v == tvRight2) {
            startActivity(Intent(this, MessageSettingActivity::class.java))
        } else if (v == mFamilyView) {
            val intent = Intent(this, MessageListActivity::class.java)
            intent.putExtra("message_type", 1001)
            startActivity(intent)
        }
    }
}
