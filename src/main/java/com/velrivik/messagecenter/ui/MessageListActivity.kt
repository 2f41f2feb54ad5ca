/*
 * Shows a paged list of messages of one type and lets the user select and delete them. initData
 * reads the type and device id from the intent, hands them to the view model and starts the first
 * load. The view model's LiveData then drive the title-bar delete entry, the reset after a delete
 * and the unread-state event. Tapping the right title text toggles a select mode with a footer
 * holding select-all and delete buttons. Selection lives in each MessageBean's select flag,
 * selectCount mirrors how many are set, and resetUI returns the screen to the non-select state.
 */
package com.velrivik.messagecenter.ui

import android.text.InputFilter
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.view.xrecycler.XRecyclerView
import com.velrivik.messagecenter.adapter.MessageListAdapter
import com.velrivik.messagecenter.entity.MessageBean
import com.velrivik.messagecenter.vm.MessageListActivityVM
import com.velrivik.tsmart.messagecenter.R
import org.greenrobot.eventbus.EventBus

class MessageListActivity : BaseListActivity<MessageListActivityVM, MessageBean>() {
    /**
     * Read from the intent in initData. 1001 and 1002 pick the title, the empty-view text and the
     * delete call; any other value gets none of them.
     */
    private var messageType = 0
    /**
     * Number of items whose select flag is set. The delete label and the zero check before
     * deleting both read it, so every path that changes selection resets or recounts it.
     */
    private var selectCount = 0

    override fun initUi() {
        super.initUi()
        mTitleBar.setRight2Text(getString(R.string.list_text_delete))
        mTitleBar.setRight2Drawable(0)
        tvRight2.setPadding(0, 0, DensityUtil.dip2px(this, 17f), 0)
        // Caps the right title text at six characters; longer labels are cut.
        tvRight2.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
        tvRight2.visibility = View.GONE
        tvTitle.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        tvTitle.maxWidth = DensityUtil.dip2px(this, 200f)
        addContentFooter(
            layoutInflater.inflate(
                R.layout.message_center_footer_for_delete_message,
                null
            )
        )
        // The footer starts hidden, and onClick checks its visibility to tell whether select mode
        // is on.
        flContentFooter.visibility = View.GONE
        var tvDelete = findViewById<TextView>(R.id.tv_delete_message_on_footer)
        // Fills the count placeholder with 0, since nothing is selected yet.
        tvDelete.text = String.format(getString(R.string.list_text_delete_with_count), 0)
        addEmptyView(R.layout.message_center_list_empty_fragment)
    }

    override fun initData() {
        // Defaults to 1001 when the intent carries no type.
        messageType = intent.getIntExtra(
            "message_type",
            1001
        )
        // The view model is set up before refreshList so the first load uses this type and device
        // id; deviceId may be null.
        vm.init(messageType, intent.getStringExtra("deviceId"))
        when (messageType) {
            1001 -> {
                setTitle(getString(R.string.message_center_family_message))
            }
            1002 -> {
                // Falls back to an empty title when the intent has no device name.
                setTitle(intent.getStringExtra("device_name") ?: "")
            }
        }
        refreshList()
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return MessageListAdapter(this, listData)
    }

    override fun initListener() {
        super.initListener()
        tvRight2.setOnClickListener(this)
        listAdapter?.setOnRvViewInItemClickListener(object :
            BaseRvAdapter.OnRvViewInItemClickListener {
            override fun onViewInItemClick(view: View, position: Int) {
                // Flips the tapped item, then recounts from scratch instead of adjusting by one,
                // so the count cannot drift from the flags.
                listData[position].select = !listData[position].select
                listAdapter?.updateList(listData)
                selectCount = 0
                for (messageBean in listData) {
                    if (messageBean.select) {
                        selectCount++
                    }
                }
                // The label follows the count. With 3 items, selecting the third brings
                // selectCount to 3 and the button offers unselect all; deselecting one drops it to
                // 2 and it offers select all again.
                if (selectCount < listData.size) {
                    findViewById<TextView>(R.id.tv_select_all_message_on_footer).text =
                        getString(R.string.device_text_for_select_all)
                } else if (selectCount == listData.size) {
                    findViewById<TextView>(R.id.tv_select_all_message_on_footer).text =
                        getString(R.string.device_text_for_unselect_all)
                }
                findViewById<TextView>(R.id.tv_delete_message_on_footer).text =
                    String.format(getString(R.string.list_text_delete_with_count), selectCount)
            }
        }, R.id.tv_message_select)
        findViewById<TextView>(R.id.tv_delete_message_on_footer).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_select_all_message_on_footer).setOnClickListener(this)
        vm.listData.observe(this, Observer {
            // When the view model reports no data, select mode is reset and the delete entry is
            // hidden, since there is nothing to pick.
            if (it.isNullOrEmpty()) {
                resetUI()
                tvRight2.visibility = View.GONE
            } else {
                tvRight2.visibility = View.VISIBLE
            }
        })
        // Notify other screens that the unread message state has changed
        vm.messageAllReadLiveData.observe(this, Observer {
            // Any non-null value posts an XgEvent with this action on the default EventBus.
            if (it != null) {
                val event = XgEvent()
                event.action = "com.velrivik.tsmart.base.TAG_FOR_NEW_MESSAGE"
                EventBus.getDefault().post(event)
            }
        })
        vm.deleteResult.observe(this, Observer {
            if (it != null && it) {
                // On success every local item is dropped, not only the selected ones, and the
                // screen leaves select mode.
                listData.clear()
                listAdapter?.notifyDataSetChanged()
                resetUI()
                playToast(getString(R.string.message_center_delete_message_success))
            }
        })
        xrvListContentContainer.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                // Pull to refresh restarts at page 1 and leaves select mode before loading.
                pageIndex = 1
                resetUI()
                vm.loadListData(pageIndex)
            }

            override fun onLoadMore() {
                // pageIndex is bumped before the request, so load more asks for the next page.
                pageIndex++
                vm.loadListData(pageIndex)
            }
        })
    }

    /**
     * Restores the non-select state: empty-view text for the current type, default select-all and
     * delete labels, count zeroed and footer hidden. It does not clear the items' select or
     * canSelect flags; onClick clears those itself before calling here.
     */
    private fun resetUI() {
        when (messageType) {
            1001 -> {
                findViewById<TextView>(R.id.tv_not_message).text = getString(R.string.message_center_no_family_message)
            }
            1002 -> {
                findViewById<TextView>(R.id.tv_not_message).text = getString(R.string.message_center_no_device_message)
            }
        }
        findViewById<TextView>(R.id.tv_select_all_message_on_footer).text =
            getString(R.string.device_text_for_select_all)
        tvRight2.text = getString(R.string.list_text_delete)
        findViewById<TextView>(R.id.tv_delete_message_on_footer).text =
            String.format(getString(R.string.list_text_delete_with_count), 0)
        selectCount = 0
        flContentFooter.visibility = View.GONE
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v == tvRight2) {
            // Footer visibility doubles as the select-mode flag. Hidden means entering select
            // mode, visible means leaving it.
            if (flContentFooter.visibility == View.GONE) {
                flContentFooter.visibility = View.VISIBLE
                tvRight2.setText(R.string.common_string_cancel)
                for (messageBean in listData) {
                    // Marks every item selectable; the adapter is refreshed at the end of onClick.
                    messageBean.canSelect = true
                }
            } else if (flContentFooter.visibility == View.VISIBLE) {
                for (messageBean in listData) {
                    messageBean.canSelect = false
                    messageBean.select = false
                }
                resetUI()
            }
        } else if (v == findViewById<TextView>(R.id.tv_select_all_message_on_footer)) {
            // Which action to take is chosen by comparing the button's current text with the
            // select-all string.
            if (findViewById<TextView>(R.id.tv_select_all_message_on_footer).text ==
                getString(R.string.device_text_for_select_all)
            ) {
                findViewById<TextView>(R.id.tv_select_all_message_on_footer).text =
                    getString(R.string.device_text_for_unselect_all)
                for (messageBean in listData) {
                    messageBean.select = true
                }
                selectCount = listData.size
                findViewById<TextView>(R.id.tv_delete_message_on_footer).text =
                    String.format(
                        getString(R.string.list_text_delete_with_count),
                        listData.size
                    )
            } else if (findViewById<TextView>(R.id.tv_select_all_message_on_footer).text ==
                getString(R.string.device_text_for_unselect_all)
            ) {
                findViewById<TextView>(R.id.tv_select_all_message_on_footer).text =
                    getString(R.string.device_text_for_select_all)
                for (messageBean in listData) {
                    messageBean.select = false
                }
                selectCount = 0
                findViewById<TextView>(R.id.tv_delete_message_on_footer).text =
                    String.format(getString(R.string.list_text_delete_with_count), 0)
            }
        } else if (v == findViewById<TextView>(R.id.tv_delete_message_on_footer)) {
            // Deleting with nothing selected only shows a hint. This also keeps the comma trimming
            // below from running on an empty buffer.
            if (selectCount == 0) {
                playToast(getString(R.string.message_center_please_select_message))
            } else {
                when (messageType) {
                    1001 -> {
                        // Builds a comma-joined id list. Selected ids 4 and 9 give "4,9," and then
                        // "4,9" once the trailing comma is dropped.
                        val ids = StringBuffer()
                        for (messageBean in listData) {
                            if (messageBean.select) {
                                ids.append(messageBean.id).append(",")
                            }
                        }
                        // Drop the trailing comma
                        ids.deleteCharAt(ids.length - 1)
                        vm.deleteFamilyMessage(ids.toString())

                    }
                    1002 -> {
                        val ids = StringBuffer()
                        for (messageBean in listData) {
                            if (messageBean.select) {
                                ids.append(messageBean.id).append(",")
                            }
                        }
                        // Drop the trailing comma
                        ids.deleteCharAt(ids.length - 1)
                        // The same id list is sent to the device-message delete call.
                        vm.deleteDeviceMessage(ids.toString())
                    }
                }
            }

        }
        // Runs after every click so the flag changes above show in the list.
        listAdapter?.notifyDataSetChanged()
    }
}
