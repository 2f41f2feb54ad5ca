package com.velrivik.base

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.view.xrecycler.XRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The paged screens' list: rows behind a header follow the list's own changes, and the list lets go of its adapter. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class XRecyclerViewTest {

    @Test
    fun aMovedRowMovesBehindTheHeaderAndTheAdapterCanBeTakenAway() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val rows = mutableListOf("a", "b", "c")
        val list = XRecyclerView(activity)
        list.itemAnimator = null
        list.addHeaderView(TextView(activity).apply { text = "header" })
        val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = rows.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(parent.context)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = rows[position]
            }
        }
        list.adapter = adapter
        activity.setContentView(list)
        assertEquals(listOf("header", "a", "b", "c"), shown(list))

        rows.add(0, rows.removeAt(2))
        adapter.notifyItemMoved(2, 0)
        assertEquals(listOf("header", "c", "a", "b"), shown(list))

        list.adapter = null
        assertEquals(emptyList<String>(), shown(list))
    }

    private fun shown(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.visibility == View.VISIBLE }.map { (it as TextView).text.toString() }
    }
}
