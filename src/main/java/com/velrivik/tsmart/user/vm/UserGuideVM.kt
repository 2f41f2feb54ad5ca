/*
 * Loads the user guide list for one product into the listData inherited from BaseListViewModel.
 * init must run before loadListData, because mProduct is lateinit and reading it earlier throws.
 */
package com.velrivik.tsmart.user.vm

import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.cloud.entity.UserGuideData
import com.velrivik.tsmart.interfaces.TSmartApi

class UserGuideVM : BaseListViewModel<UserGuideData>() {
    private lateinit var mProduct: TBProduct

    fun init(product: TBProduct) {
        mProduct = product
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        // pageIndex goes only to super; the request uses the product's type id and id.
        TSmartApi.TSmartUser()?.getUserGuideList(mProduct.productTypeId, mProduct.id, object : HttpUICallback<List<UserGuideData>>(listData) {})
    }
}
