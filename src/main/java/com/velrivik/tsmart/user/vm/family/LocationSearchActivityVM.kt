/*
 * Runs a keyword point-of-interest search through the AMap search SDK and publishes the matches on
 * searchLiveData. Each call builds a fresh query and searcher, attaches the listener and then
 * starts the asynchronous search.
 */
package com.velrivik.tsmart.user.vm.family

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.velrivik.base.BaseViewModel

import java.util.ArrayList

class LocationSearchActivityVM : BaseViewModel() {
    val searchLiveData = MutableLiveData<ArrayList<PoiItem>>()

    fun search(context: Context,content: String) {
        val query = PoiSearch.Query(content, "", "")
        val poiSearch = PoiSearch(context, query)
        poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
            override fun onPoiSearched(poiResult: PoiResult, errcode: Int) {
                // Only code 1000 counts as success. A successful search with no POIs posts
                // nothing, so observers keep the previous list, while any other code posts null.
                if (errcode == 1000) {// 查询成功
                    //解析result获取POI信息
                    if (poiResult.pois.size > 0) {
                        searchLiveData.postValue(poiResult.pois)
                    }
                } else {
                    searchLiveData.postValue(null)
                }
            }

            override fun onPoiItemSearched(poiItem: PoiItem?, errcode: Int) {
            }

        })
        // The listener is registered above, before the asynchronous search starts.
        poiSearch.searchPOIAsyn()
    }
}
