/*
 * Hosts two child pages, scene and linkage, in a ViewPager with a tab label for each. Tab taps and
 * swipes both go through setFragmentPage, which moves the pager and marks the matching label
 * selected. Both child fragments get this fragment as their OnChangeListener, so they can show or
 * hide the add button through onPermission. The add button posts an XgEvent on EventBus whose
 * action string depends on the page being shown.
 */
package com.velrivik.smartlib.ui

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.velrivik.base.BaseFragment
import com.velrivik.base.BaseViewModel
import com.velrivik.base.bean.XgEvent
import com.velrivik.smartlib.R
import com.velrivik.smartlib.ui.linkage.FragmentLinkage
import com.velrivik.smartlib.ui.scene.FragmentScene

import org.greenrobot.eventbus.EventBus

/**
 * 智能/首页-》场景页面
 */
class FragmentSmart : BaseFragment<BaseViewModel>(), OnChangeListener {
    /**
     * The order is fixed: index 0 is the scene page and index 1 the linkage page. setFragmentPage
     * and onClick rely on these indices.
     */
    private val fragments: MutableList<Fragment> = ArrayList()

    init {
        val fSmartScene = FragmentScene()
        // The callback is wired when this fragment is constructed, before the child is attached,
        // so the child can report permission as soon as it runs.
        fSmartScene.mOnChangeListener = this
        fragments.add(fSmartScene)
        val fSmartLinkage = FragmentLinkage()
        fSmartLinkage.mOnChangeListener = this
        fragments.add(fSmartLinkage)
    }

    override fun getLayoutId(): Int {
        return R.layout.smart_fragment_smart
    }

    override fun initData() {

    }

    override fun initUi() {
        setTitleBarBg(R.color.white)
        (requireView().findViewById<View>(R.id.v_header).layoutParams as? ConstraintLayout.LayoutParams)?.topMargin =
            statusBarHeight

        // childFragmentManager nests the pages under this fragment, so their lifecycle follows it.
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter =
            FragmentAdapter(childFragmentManager, fragments)

        // Starts on the scene page, which also marks the scene label selected.
        setFragmentPage(0)
    }

    override fun initLiveData() {

    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.image_add).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_scene).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_linkage).setOnClickListener(this)
        requireView().findViewById<ViewPager>(R.id.view_pager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float, positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    // Swiping keeps the tab labels in step with the pager.
                    setFragmentPage(position)
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
    }

    //设置fragment
    fun setFragmentPage(position: Int) {
        // Passing false jumps straight to the page with no scroll animation.
        requireView().findViewById<ViewPager>(R.id.view_pager).setCurrentItem(position, false)
        // Exactly one label is selected for position 0 or 1.
        requireView().findViewById<TextView>(R.id.tv_scene).isSelected = position == 0
        requireView().findViewById<TextView>(R.id.tv_linkage).isSelected = position == 1
    }

    /**
     * Called by the child pages. Hiding the button with GONE also means its add event can't be
     * posted.
     */
    override fun onPermission(hasPermission: Boolean) {
        requireView().findViewById<ImageView>(R.id.image_add).visibility =
            if (hasPermission) View.VISIBLE else View.GONE
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(view: View) {
        // The base handling runs first, then this fragment's own ids.
        super.onClick(view)
        when (view.id) {
            R.id.image_add -> {
                val event = XgEvent()
                // The action is chosen from the page showing at tap time.
                event.action = when (requireView().findViewById<ViewPager>(R.id.view_pager).currentItem) {
                    0 -> "com.velrivik.smartlib.TAG_FOR_SMART_SCENE_ADD"
                    1 -> "com.velrivik.tsmart.base.TAG_FOR_SMART_LINKAGE_ADD"
                    else -> ""
                }
                EventBus.getDefault().post(event)
            }
            R.id.tv_scene -> {
                setFragmentPage(0)
            }
            R.id.tv_linkage -> {
                setFragmentPage(1)
            }
        }
    }

    inner class FragmentAdapter constructor(fm: FragmentManager, mList: List<Fragment>) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        var mList: List<Fragment> = mList
        override fun getItem(position: Int): Fragment {
            // Returns the instances built in init instead of creating new ones, so the listeners
            // wired there stay attached.
            return mList[position]
        }

        override fun getCount(): Int {
            return mList.size
        }
    }
}
