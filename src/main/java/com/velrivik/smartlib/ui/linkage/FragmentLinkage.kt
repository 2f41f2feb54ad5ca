/*
 * Shows the linkage list for the current family in a list fragment, with item spacing, a
 * no-network view and an empty view. The family arrives as a sticky FamilyEvent on EventBus and is
 * passed to the view model before the list reloads. Toggling an item's switch runs it through the
 * view model: success shows a toast, and failure flips the switch back. Family list updates decide
 * whether the add entry is shown and report that permission to mOnChangeListener.
 */
package com.velrivik.smartlib.ui.linkage

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.BaseListFragment
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.XgEvent
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.LinkageAdapter
import com.velrivik.smartlib.ui.OnChangeListener
import com.velrivik.smartlib.vm.FragmentLinkageVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.LinkageEntity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 联动列表
 *
 */
class FragmentLinkage : BaseListFragment<FragmentLinkageVM, LinkageEntity>() {

    /**
     * Set only in onFamilyChange, and read only through safe calls, so it stays null until a
     * sticky FamilyEvent has been delivered.
     */
    private var mFamilyEntity: FamilyEntity? = null
    /**
     * Gets called with true or false each time a family-list entry matching the current family is
     * delivered.
     */
    var mOnChangeListener: OnChangeListener? = null

    override fun getListAdapter(): BaseRvAdapter<*> {
        return LinkageAdapter(
            context as Context,
            listData
        )
    }

    override fun initData() {

    }

    override fun initUi() {
        super.initUi()
        showTitleBar(false)
        // A FamilyEvent that was already posted as sticky can be delivered during this call, so
        // onFamilyChange may run before initUi returns.
        EventBus.getDefault().register(this)
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        xrvListContentContainer.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // 第一个Item多顶上去8dp
                if (parent.getChildAdapterPosition(view) == 0) {
                    // Only adapter position 0 gets a top offset; every later item is spaced by the
                    // previous item's 16dp bottom offset.
                    outRect.top = resources.getDimensionPixelOffset(R.dimen.dp8)
                }
                // 左16
                outRect.left = resources.getDimensionPixelOffset(R.dimen.dp16)
                // 右16
                outRect.right = resources.getDimensionPixelOffset(R.dimen.dp16)
                // 底16
                outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp16)
            }
        })
        addNoNetworkView(R.layout.smart_layout_not_work)
        addEmptyView(R.layout.smart_fragment_linkage_empty)
    }

    override fun initListener() {
        super.initListener()
        // Relies on the fragment view already existing; the add entry sits in the fragment layout,
        // not in the list items.
        view!!.findViewById<TextView>(R.id.tv_add_linkage).setOnClickListener(this)
        xrvListContentContainer.getNoNetworkView().setOnClickListener {
            refreshList()
        }
        // Fires only for taps on R.id.image_edit inside an item; the editor gets the item's id as
        // "linkageId", while onAddLinkage sends no extra.
        listAdapter.setOnRvViewInItemClickListener(
            BaseRvAdapter.OnRvViewInItemClickListener { view, position ->
                val intent =
                    Intent(
                        context,
                        LinkageActivity::class.java
                    )
                intent.putExtra("linkageId", listData[position].id)
                startActivity(intent)
            }, R.id.image_edit
        )
        (listAdapter as LinkageAdapter).setOnCheckedChangeListener(object :
            LinkageAdapter.OnSwitchLinkageListener {
            // isChecked is not used; the view model gets the item's id and the entity itself, and
            // the outcome comes back through the two live data observed below.
            override fun onCheckedChanged(buttonView: View?, isChecked: Boolean, position: Int) {
                vm.sceneExecute(
                    listData[position].id,
                    listData[position]
                )
            }
        })
        vm.linkageExecuteLiveData.observe(this, Observer {
            if (it != null) {
                // enable 0 is treated as switched on (open success); any other value is treated as
                // switched off.
                if (it.enable == 0) {
                    playToast(getString(R.string.common_open_success))
                } else {
                    playToast(getString(R.string.common_close_success))
                }
            }
        })

        vm.linkageExecuteFailureLiveData.observe(this, Observer {
            // 联动执行失败开关状态恢复
            if (it != null) {
                // Reverts the value, for example 0 becomes 1 and 1 becomes 0, then redraws the
                // whole list so the switch shows the reverted state.
                it.enable = if (it.enable == 0) 1 else 0
                listAdapter.notifyDataSetChanged()
            }
        })

        // Every entry is checked, but only the one whose id equals the current family's changes
        // anything. For example, userType 3 shows the add entry and reports true, while userType 1
        // hides it and reports false.
        vm.familyListLiveData.observe(this, Observer {
            if (it != null) {
                for (e in it) {
                    if (e.id == mFamilyEntity?.id) {
                        mFamilyEntity?.userType = e.userType
                        // 用户类型为0或3时显示添加入口
                        view!!.findViewById<TextView>(R.id.tv_add_linkage)?.apply {
                            visibility = if (e.userType == 0 || e.userType == 3) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        }
                        // 回调UI状态
                        mOnChangeListener?.onPermission(e.userType == 0 || e.userType == 3)
                    }
                }
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Ids other than tv_add_linkage are left to super.onClick.
        when (v.id) {
            R.id.tv_add_linkage -> onAddLinkage()
        }
    }

    private fun onAddLinkage() {
        startActivity(
            Intent(
                context,
                LinkageActivity::class.java
            )
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(xgEvent: XgEvent) {
        // Actions are matched as exact strings; any other action is ignored.
        if (xgEvent.action == "com.velrivik.tsmart.base.TAG_FOR_SMART_LINKAGE_ADD") {
            onAddLinkage()
        } else if (xgEvent.action == "com.velrivik.tsmart.base.TAG_FOR_LINKAGE_LIST_CHANGE") {
            refreshList()
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFamilyChange(familyEvent: FamilyEvent) {
        // Store and hand the family to the view model first, so the reload that follows uses the
        // new family.
        this.mFamilyEntity = familyEvent.familyEntity
        vm.init(familyEvent.familyEntity)
        refreshList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initUi so that no events reach this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }
}
