package com.velrivik.base.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class BaseRecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun <V : View> getView(res: Int): V? {
        return itemView.findViewById(res)
    }

}
