/*
 * Holds the page state the list screens read: each new listData value is one page, and total
 * decides how they detect the end.
 */
package com.velrivik.base

import androidx.lifecycle.MutableLiveData

/**
 * 分页列表ViewModel的基类
 */
open class BaseListViewModel<E> : BaseViewModel() {
    //当前页的数据
    val listData = MutableLiveData<List<E>>()

    //每页数量
    var pageSize = 20

    //数据总数，-1表示未知
    private var total = -1

    /**
     * 加载第pageIndex页（从1开始），子类发起请求并把结果放入listData
     */
    open fun loadListData(pageIndex: Int) {
    }

    fun setTotal(total: Int) {
        this.total = total
    }

    fun getTotal(): Int = total
}
