/*
 * Shows repair photos as rounded thumbnails, each loaded from its local file or else its
 * imagePath. getFileList gathers the local files that still exist.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context

import com.bumptech.glide.Glide
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.view.RoundImageView
import com.velrivik.tsmart.cloud.entity.RepairImageEntity
import com.velrivik.tsmart.user.R

import java.io.File

class RepairImageAdapter(context: Context, list: List<RepairImageEntity>) :
    BaseRvAdapter<RepairImageEntity>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_item_repair_image
    }

    // Only local files that still exist are returned
    fun getFileList():MutableList<File>{
        val mutableList= mutableListOf<File>()
        // Entries with only an imagePath are skipped, so the result can be shorter than data or
        // empty.
        for (entity in data){
            entity.file?.let {
                if(it.exists()){
                    mutableList.add(it)
                }
            }

        }
        return mutableList
    }

    override fun convert(h: BaseRvHolder?, t: RepairImageEntity?, position: Int) {
        val itemPic=h?.getView(R.id.image_item_pic) as RoundImageView?
            itemPic?.let { Glide.with(context).load(t?.file?:t?.imagePath).into(it) }
    }

}
