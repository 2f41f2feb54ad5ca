/*
 * Implementers get the adapter with each event; onItemLongClick returns a Boolean for the long
 * click.
 */
package com.velrivik.base.adapter

import android.view.View

/**
 * BaseRecyclerAdapter的item中子view的点击/长按回调
 */
interface RecyclerItemClick<T> {
    fun onItemClick(adapter: BaseRecyclerAdapter<T>, view: View, position: Int)

    fun onItemLongClick(adapter: BaseRecyclerAdapter<T>, view: View, position: Int): Boolean
}
