/*
 * Runs the device picker: a category list on the left and a FragmentProductList on the right, each
 * following the other. initData asks the view model for the product list. When productListResult
 * delivers, the categories are copied, the category adapter is rebuilt, and a fragment is added
 * with those categories as its arguments. Category taps arrive through onItemClick and the
 * fragment's reports arrive through check; both end in setChecked and then moveToCenter. The
 * isUserGuide flag comes from the intent, survives recreation through saved state, and is passed
 * to the fragment.
 */
package com.velrivik.setupnet.ui

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.utils.RouterRuler
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseActivity
import com.velrivik.base.view.linkrecycleview.CheckListener
import com.velrivik.base.view.linkrecycleview.ItemHeaderDecoration
import com.velrivik.base.view.linkrecycleview.RvListener
import com.velrivik.setupnet.adapter.CategoryAdapter
import com.velrivik.setupnet.vm.NetAddDeviceVM
import com.velrivik.tsmart.cloud.entity.TBProductCategory
import com.velrivik.tsmart.setupnet.R

@Route(path = RouterRuler.ROUTER_PATH_ADD_DEVICE_ACTIVITY)
class ActivityAddDevice : BaseActivity<NetAddDeviceVM>(), CheckListener, RvListener {

    private lateinit var mProductListFragment: FragmentProductList

    private val mCategoryList = ArrayList<TBProductCategory>()

    /**
     * Set by a category tap so that the next check from the fragment leaves the tapped category's
     * highlight alone.
     */
    private var isMoved = false

    private lateinit var mCategoryAdapter: CategoryAdapter

    /**
     * Category index of the last tap, used as the header tag when the change comes from the left
     * list.
     */
    private var targetPosition = 0

    private lateinit var mLinearLayoutManager: LinearLayoutManager

    private var isUserGuide = false

    override fun getCenterLayoutId() = R.layout.net_activity_add_device

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isUserGuide", isUserGuide)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            // Restores the flag before the base class runs its setup.
            isUserGuide = savedInstanceState.getBoolean("isUserGuide", isUserGuide)
        }
        // Passing null keeps the base class from restoring saved fragments, so createFragment adds
        // a fresh one once data arrives.
        super.onCreate(null)
    }

    override fun initData() {
        // The intent extra wins; without it the value already in the field is kept.
        isUserGuide = intent.getBooleanExtra("isUserGuide", isUserGuide)
        vm.getProductList()
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.net_choose_device_titlebar_title))
        mLinearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_category).layoutManager = mLinearLayoutManager
    }

    override fun initLiveData() {
        vm.productListResult.observe(this, Observer {
            if (it != null) {
                // Clearing first makes each emission replace the list instead of appending to it.
                ActivityAddDevice@ this.mCategoryList.clear()
                it.forEach { category ->
                    ActivityAddDevice@ this.mCategoryList.add(category)
                }
                // The adapter receives this activity both as context and as its third argument.
                mCategoryAdapter = CategoryAdapter(
                    ActivityAddDevice@ this,
                    ActivityAddDevice@ this.mCategoryList,
                    ActivityAddDevice@ this
                )
                findViewById<RecyclerView>(R.id.rv_category).adapter = mCategoryAdapter
                mCategoryAdapter?.notifyDataSetChanged()
                ActivityAddDevice@ this.createFragment()
            }
        })
    }

    private fun createFragment() {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        // Categories go in as the "right" parcelable list, and this activity is set as the
        // fragment's listener.
        mProductListFragment = FragmentProductList(
            isUserGuide
        )
        val bundle = Bundle()
        bundle.putParcelableArrayList(
            "right",
            this.mCategoryList
        )
        mProductListFragment.arguments = bundle
        mProductListFragment.setListener(ActivityAddDevice@ this)
        transaction.add(R.id.fragment_product_list, mProductListFragment)
        transaction.commit()
    }

    /**
     * A tap marks the move as user-driven and handles it as a left-side change.
     */
    override fun onItemClick(id: Int, position: Int) {
        mProductListFragment?.let {
            isMoved = true
            targetPosition = position
            setChecked(position, true)
        }
    }

    /**
     * isLeft true means the category list started the change; false means the product list
     * reported it.
     */
    private fun setChecked(position: Int, isLeft: Boolean) {
        Log.d("p-------->", position.toString())
        if (isLeft) {
            mCategoryAdapter?.setCheckedPosition(position)
            // Turns the category index into a flat row index on the right, where each category is
            // one header row plus its products. Example: product counts 3 and 2 with position 2
            // give 3 + 2 + 2 = 7.
            var total = 0
            for (i in 0 until position) {
                total += mCategoryList[i].productList.size
            }
            total += position
            mProductListFragment?.setData(total)
            ItemHeaderDecoration.setCurrentTag("$targetPosition")
        } else {
            // After a tap-driven move, the first report from the right is skipped for
            // highlighting, so the tapped category stays checked.
            if (isMoved) {
                isMoved = false
            } else {
                mCategoryAdapter?.setCheckedPosition(position)
            }
            ItemHeaderDecoration.setCurrentTag("$position")
        }
        moveToCenter(position)
    }

    /**
     * RecyclerView移动到当前位置，使其居中
     *
     * @param position 要移动到的位置
     */
    private fun moveToCenter(position: Int) {
        // 获取要居中的项在当前屏幕中对应的子视图
        val childAt = findViewById<RecyclerView>(R.id.rv_category).getChildAt(
            position - mLinearLayoutManager.findFirstVisibleItemPosition()
        )
        // getChildAt counts only attached children from the first visible item, so an off-screen
        // position yields null and nothing scrolls.
        if (childAt != null) {
            // Scrolls by the child's top minus half the list height. Example: top 800 in a 1000 px
            // list scrolls down 300.
            val y = childAt.top - findViewById<RecyclerView>(R.id.rv_category).height / 2
            findViewById<RecyclerView>(R.id.rv_category).smoothScrollBy(0, y)
        }
    }

    /**
     * The fragment's isScroll is passed straight through as isLeft.
     */
    override fun check(position: Int, isScroll: Boolean) {
        setChecked(position, isScroll)
    }

}
