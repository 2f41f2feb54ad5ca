/*
 * Lists the guide entries for one product and opens the chosen entry's page in the shared web page
 * activity. The product arrives as a parcelable extra, and without it the screen closes at once.
 * Otherwise the view model is bound to the product and the list is loaded through
 * BaseListActivity, with UserGuideListAdapter rendering listData.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.utils.RouterRuler
import android.content.Intent
import android.view.View
import com.velrivik.base.BaseListActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.constant.Constant
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.cloud.entity.UserGuideData
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.UserGuideListAdapter
import com.velrivik.tsmart.user.vm.UserGuideVM

@Route(path = RouterRuler.ROUTER_PATH_USER_GUIDE_ACTIVITY)
class ActivityUserGuide : BaseListActivity<UserGuideVM, UserGuideData>() {

    private var mProduct: TBProduct? = null

    override fun initData() {
        mProduct = intent.getParcelableExtra("product")
        if (mProduct != null) {
            setTitle(getString(R.string.user_device_user_help))
            // vm.init receives the product before refreshList starts loading.
            vm.init(mProduct!!)
            refreshList()
        }

        if (mProduct == null) {
            // Without a product nothing is loaded and the screen closes right away.
            finish()
        }
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        // The layout list_empty_fragment is registered as the list's empty view.
        addEmptyView(R.layout.list_empty_fragment)
    }

    override fun initListener() {
        super.initListener()
        listAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // A null entry or null field becomes an empty string, so the web page still opens,
                // with an empty URL or title.
                toH5Page(listData[position]?.html5Url ?: "", listData[position]?.title ?: "")
            }
        })
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return UserGuideListAdapter(this, listData)
    }

    /**
     * 跳转到H5页面
     */
    private fun toH5Page(url: String, title: String) {
        // The title and URL are passed under the Constant keys that CommonWebPageActivity is given
        // for its page.
        Intent(this, CommonWebPageActivity::class.java).apply {
            putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, title)
            putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
            startActivity(this)
        }
    }
}
