/*
 * Lets the user search for a place by keyword and hands the chosen point of interest back to the
 * calling screen. Each edit to the search box is trimmed and passed to the view model's search,
 * and results arrive through searchLiveData, replacing the contents of a list shared with the
 * adapter. Tapping a row returns that PoiItem under the extra "search" with RESULT_OK and closes
 * the screen. The back image closes it without setting a result. initUi must create the adapter
 * before initLiveData uses it, since the field is lateinit.
 */
package com.velrivik.tsmart.user.ui.family

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.services.core.PoiItem
import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.LocationSearchAdapter
import com.velrivik.tsmart.user.vm.family.LocationSearchActivityVM

class LocationSearchActivity : BaseActivity<LocationSearchActivityVM>() {

    /**
     * The adapter receives this same list instance, so changes here appear only after
     * notifyDataSetChanged is called.
     */
    private val listData = ArrayList<PoiItem>()

    private lateinit var mLocationSearchAdapter: LocationSearchAdapter

    override fun initData() {

    }

    override fun initUi() {
        layoutTitle?.visibility = View.GONE

        findViewById<RecyclerView>(R.id.rv_search).layoutManager = LinearLayoutManager(this)

        mLocationSearchAdapter = LocationSearchAdapter(this, listData)
        findViewById<RecyclerView>(R.id.rv_search).adapter = mLocationSearchAdapter

        findViewById<AppCompatEditText>(R.id.et_search).requestFocus()
    }

    override fun initLiveData() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener(this)
        findViewById<AppCompatEditText>(R.id.et_search).addTextChangedListener(object :
                TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val searchKey = findViewById<AppCompatEditText>(R.id.et_search)
                    .text.toString().trim()

                // A blank or whitespace-only key, such as "  ", sends no search and clears the
                // shown results locally.
                if (TextUtils.isEmpty(searchKey)) {
                    listData.clear()
                    mLocationSearchAdapter.notifyDataSetChanged()
                } else {
                    vm.search(this@LocationSearchActivity, searchKey)
                }
            }

        })

        mLocationSearchAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val intent = Intent()
                // position indexes listData directly, which holds the rows the adapter is showing.
                intent.putExtra("search", listData[position])
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })

        vm.searchLiveData.observe(this, Observer {
            // A null value is skipped, so the previous results stay on screen.
            it?.run {
                listData.clear()
                listData.addAll(it)
                mLocationSearchAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_location_search
    }

    override fun onClick(v: View) {
        super.onClick(v)

        when (v.id) {
            R.id.image_back -> {
                finish()
            }
        }
    }
}
