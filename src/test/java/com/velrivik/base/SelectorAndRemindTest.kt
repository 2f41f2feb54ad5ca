/*
 * Walks SelectorLayout through three levels with a DataProvider that answers each request at once
 * with two regions, then checks which levels were asked for and which choice reached the listener.
 * Ids follow preId * 10 + n, so every id spells its own path.
 */
package com.velrivik.base

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.velrivik.base.view.addressselector.DataProvider
import com.velrivik.base.view.addressselector.ISelectAble
import com.velrivik.base.view.addressselector.SelectorLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SelectorAndRemindTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private class Region(private val id: Int, private val name: String) : ISelectAble {
        override fun getName() = name
        override fun getId() = id
        override fun getArg(): Any = name
    }

    @Test
    fun selectorWalksThreeLevelsAndReportsChoice() {
        val asked = mutableListOf<String>()
        // province 1..2, cities 10*p+1.., districts 10*c+1..
        val provider = DataProvider { deep, preId, receiver ->
            asked += "$deep:$preId"
            // For preId 0 this sends ids 1 and 2; for preId 2 it sends 21 and 22, named R21 and
            // R22.
            receiver.send((1..2).map { Region(preId * 10 + it, "R${preId * 10 + it}") })
        }
        var chosen: List<ISelectAble?> = emptyList()
        val selector = SelectorLayout(activity, 3)
        selector.setDataProvider(provider)
        selector.setSelectedListener { chosen = it }

        // getNextData(0) loads the top level with preId 0, which records "0:0".
        selector.getNextData(0)
        selector.onItemClick(null, null, 1, 0) // province 2
        selector.onItemClick(null, null, 0, 0) // city 21
        selector.onItemClick(null, null, 1, 0) // district 212
        shadowOf(Looper.getMainLooper()).idle()

        // Each click asks for the next level with the clicked id, and the click at the third
        // level, the last one for depth 3, asks for nothing more.
        assertEquals(listOf("0:0", "1:2", "2:21"), asked)
        assertEquals(listOf(2, 21, 212), chosen.map { it!!.id })
    }
}
