/*
 * Generic RecyclerView adapter base that inflates one layout for every row, holds the item list,
 * and leaves binding each row to subclasses through convert. While binding, each view whose id is
 * listed in clickViewIds or longClickViewIds gets the row position in its tag and this adapter as
 * its listener. onClick and onLongClick read that tag back and pass it to clickListener. The
 * insert and remove methods change the list first, then send the matching notify calls so the
 * stored positions are rebound.
 */
package com.velrivik.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseRvHolder

abstract class BaseRecyclerAdapter<T> : RecyclerView.Adapter<BaseRvHolder>,
    View.OnClickListener, View.OnLongClickListener {
    private val context: Context
    private val layoutRes: Int
    /**
     * Ids looked up in every bound row and wired to onClick; null means no click wiring.
     */
    var clickViewIds: ArrayList<Int>? = null
    var longClickViewIds: ArrayList<Int>? = null
    private var items: MutableList<T>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var clickListener: RecyclerItemClick<T>? = null

    constructor(context: Context, layoutRes: Int) {
        this.context = context
        this.layoutRes = layoutRes
        items = arrayListOf()
    }

    constructor(context: Context, layoutResId: Int, data: MutableList<T>) {
        this.context = context
        this.items = data
        layoutRes = layoutResId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRvHolder {
        // A null parent means the root's layout params from the layout file are not applied
        // against the RecyclerView.
        val view = LayoutInflater.from(context).inflate(layoutRes, null)
        return BaseRvHolder(view)
    }

    override fun onBindViewHolder(holder: BaseRvHolder, position: Int) {
        clickViewIds?.forEach {
            val v = holder.getView<View>(it)
            // This tag is what onClick and onLongClick later cast back to Int as the position.
            v?.tag = position
            v?.setOnClickListener(this)
        }
        longClickViewIds?.forEach {
            val v = holder.getView<View>(it)
            v?.tag = position
            v?.setOnLongClickListener(this)
        }
        convert(holder, position)
    }

    override fun getItemCount(): Int = items!!.size

    /**
     * 向列表中插入一条数据
     */
    fun addData(position: Int, data: T) {
        items!!.add(position, data)
        notifyItemInserted(position)
        // Later rows shift by one, so they are rebound to refresh their position tags; inserting
        // at 2 into 5 items rebinds 4 rows, positions 2 to 5.
        notifyItemRangeChanged(position, items!!.size - position)
        // A full refresh runs only when the list held nothing before this insert.
        compatibilityDataSizeChanged(1)
    }

    /**
     * 向列表中插入一条数据
     */
    fun addData(data: T) {
        items!!.add(data)
        notifyItemInserted(items!!.size - 1)
    }

    /**
     * 获取item
     */
    fun getItem(position: Int): T? = if (position < items!!.size) {
        items!![position]
    } else {
        null
    }

    /**
     * 删除某个item
     */
    fun remove(position: Int) {
        if (position >= 0 && position < items!!.size) {
            items!!.removeAt(position)
            notifyItemRemoved(position)
            // Rows after the removed one move up, so they are rebound to refresh their tags.
            notifyItemRangeChanged(position, items!!.size - position)
        }
    }

    /**
     * 删除所有item
     */
    fun removeAll() {
        items!!.clear()
        notifyDataSetChanged()
    }

    /**
     * 列表数量等于size时刷新整个列表
     */
    private fun compatibilityDataSizeChanged(size: Int) {
        if (items!!.size == size) {
            notifyDataSetChanged()
        }
    }

    /**
     * 必须实现方法，用于对数据进行处理
     */
    abstract fun convert(holder: BaseRvHolder, position: Int)

    override fun onClick(v: View) {
        clickListener?.onItemClick(this, v, v.tag as Int)
    }

    override fun onLongClick(v: View): Boolean {
        // Without a listener the long click is reported as not handled.
        return clickListener?.onItemLongClick(this, v, v.tag as Int) ?: false
    }
}
