package com.velrivik.base

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class BaseRvHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @Suppress("UNCHECKED_CAST")
    fun <V : View?> getView(res: Int): V {
        return itemView.findViewById<View>(res) as V
    }

}
