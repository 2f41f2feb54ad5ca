/*
 * Lists the scenes of the selected family, lets the user run or edit each one, and shows the
 * add-scene entry only to members who may add scenes. The family arrives as a sticky FamilyEvent
 * on the event bus, which is registered in initUi and unregistered in onDestroy. Each such event
 * sets up the view model again and reloads the list. The view model's family list supplies the
 * current family's userType, and that userType decides whether adding scenes is allowed. The
 * answer goes to mOnChangeListener.
 */
package com.velrivik.smartlib.ui.scene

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
import com.velrivik.smartlib.adapter.SceneAdapter
import com.velrivik.smartlib.ui.OnChangeListener
import com.velrivik.smartlib.vm.FragmentSceneVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.SceneEntity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentScene : BaseListFragment<FragmentSceneVM, SceneEntity>() {

    /**
     * Set only from FamilyEvent. Its userType is later refreshed from the family list.
     */
    private var mFamilyEntity: FamilyEntity? = null

    var mOnChangeListener: OnChangeListener? = null

    override fun getListAdapter(): BaseRvAdapter<*> =
        SceneAdapter(context as Context, listData)

    override fun initData() {

    }

    override fun initUi() {
        super.initUi()
        showTitleBar(false)
        // Because onFamilyChange is a sticky subscriber, registering here delivers the last posted
        // FamilyEvent right away, and that loads the list for the current family.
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
                // Only the first item gets the dp8 top offset. Every item gets dp16 on the left,
                // right and bottom. For example, with three scenes only position 0 has extra space
                // above it.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = resources.getDimensionPixelOffset(R.dimen.dp8)
                }
                outRect.left = resources.getDimensionPixelOffset(R.dimen.dp16)
                outRect.right = resources.getDimensionPixelOffset(R.dimen.dp16)
                outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp16)
            }
        })
        addNoNetworkView(R.layout.smart_layout_not_work)
        addEmptyView(R.layout.smart_fragment_scene_empty)
    }

    override fun initListener() {
        super.initListener()
        requireView().findViewById<TextView>(R.id.tv_add_scene).setOnClickListener(this)
        // Tapping the no-network placeholder tries the load again.
        xrvListContentContainer.noNetworkView.setOnClickListener {
            refreshList()
        }
        // The trailing ids choose which child views report clicks. Edit opens SceneActivity with
        // that scene's id, and execute asks the view model to run the scene.
        listAdapter.setOnRvViewInItemClickListener(object :
            BaseRvAdapter.OnRvViewInItemClickListener {
            override fun onViewInItemClick(view: View, position: Int) {
                when (view.id) {
                    R.id.image_edit -> {
                        val intent = Intent(context, SceneActivity::class.java)
                        intent.putExtra("sceneId", listData[position].id)
                        startActivity(intent)
                    }
                    R.id.text_execute -> vm.sceneExecute(listData[position].id)
                }
            }
        }, R.id.image_edit, R.id.text_execute)
        // Any non-null result shows the same toast; the value itself is never read.
        vm.sceneExecuteLiveData.observe(this, Observer {
            if (it != null) {
                playToast(getString(R.string.smart_scene_execute))
            }
        })
        vm.familyListLiveData.observe(this, Observer {
            // Only the entry whose id equals the current family's id is used. Its userType is
            // copied into mFamilyEntity.
            it?.forEach {family->
                if (family.id == mFamilyEntity?.id) {
                    mFamilyEntity?.userType = family.userType
                    // user types 0 and 3 may add scenes
                    requireView().findViewById<TextView>(R.id.tv_add_scene)?.visibility = if (family.userType == 0 ||
                        family.userType == 3){
                        View.VISIBLE
                    }else {
                        View.GONE
                    }
                    // The same permission check is passed to the listener, if one is set.
                    mOnChangeListener?.onPermission(family.userType == 0 ||
                            family.userType == 3)
                }
            }
        })
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.tv_add_scene -> {
                onAddScene()
            }
        }
    }

    /**
     * Opens SceneActivity without a sceneId, unlike the edit path, which passes one.
     */
    private fun onAddScene(){
        val intent = Intent(context, SceneActivity::class.java)
        startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
        // Both actions arrive as XgEvent and are told apart by the action string. Any other action
        // is ignored.
        if (event.action == "com.velrivik.smartlib.TAG_FOR_SMART_SCENE_ADD") {
            onAddScene()
        } else if (event.action == "com.velrivik.tsmart.base.TAG_FOR_SCENE_LIST_CHANGE") {
            refreshList()
        }
    }

    /**
     * Sticky, so a family chosen before this fragment registered is still delivered. Each change
     * sets up the view model again and reloads the list.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFamilyChange(event: FamilyEvent) {
        mFamilyEntity = event.familyEntity
        vm.init(event.familyEntity)
        refreshList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initUi, so no events reach the fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }

}
