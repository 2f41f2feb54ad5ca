/*
 * Drives the shared dialogs on a plain Robolectric activity: the tip dialog in its plain and
 * bottom forms, the text-input dialog, the bottom choice list, the wheel picker and the value
 * slider. Each test fills a DialogCommonEntity, DialogCommonBottomEntity or DataPointEntity and
 * shows the dialog. It then reads texts by view id and clicks or drags as a user would, checking
 * what the listener receives. Because DialogUtil keeps its dialog statically, tearDown dismisses
 * it after every test so one test's dialog cannot reach the next.
 */
package com.velrivik.base

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.ActionProgressDialog
import com.velrivik.base.view.ActionWheelDialog
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.InputLayoutView
import com.velrivik.base.view.wheel.WheelPicker
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.cloud.entity.DataPointEnumEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The dialogs that screens show: their texts, and the choice that reaches the listener. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommonDialogsTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = DialogUtil.dismissDialog() // the common dialog is kept statically

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Both helpers fail with a null-pointer error when the id is not in the dialog, so a missing
     * view fails the test at once.
     */
    private fun Dialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun Dialog.click(id: Int) = findViewById<View>(id)!!.performClick()

    /** Drags a wheel by [items] rows (positive: towards later items) as a finger would. */
    private fun WheelPicker.drag(items: Int) {
        val t = SystemClock.uptimeMillis()
        val y = height / 2f
        // The value is negative because moving the finger up scrolls the wheel towards later
        // items; 40 dp per row becomes pixels through the density, so drag(1) at density 1.5 moves
        // the finger 60 px.
        val dy = -items * 40 * resources.displayMetrics.density
        // Down, move and up share one down time and reach the wheel 50 and 60 ms after it, all at
        // the same x.
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, y, 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10f, y + dy, 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10f, y + dy, 0))
    }

    @Test
    fun tipDialogsShowTextsAndAnswer() {
        // Both forms take the same entity fields and must behave alike, so the loop runs the
        // checks once for each form.
        for (bottom in listOf(false, true)) {
            var sure = 0
            val entity = DialogCommonEntity().apply {
                title = "Delete device"; msg = "The device will be removed."
                leftBtnText = "Cancel"; rightBtnText = "Delete"
                rightClick = View.OnClickListener { sure++ }
            }
            val dialog = if (bottom) DialogUtil.showCommonTipBottomDialog(activity, entity)
            else DialogUtil.showCommonTipDialog(activity, entity)
            assertEquals("Delete device", dialog.text(R.id.text_title))
            assertEquals("The device will be removed.", dialog.text(R.id.text_content))
            // Clicking the confirm text runs rightClick once, so sure goes from 0 to 1.
            dialog.click(R.id.text_confirm)
            assertEquals(1, sure)
            dialog.click(R.id.text_cancel) // no left listener: closes the dialog
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun inputDialogRefusesEmptyInputAndReturnsText() {
        var result: Any? = null
        val entity = DialogCommonEntity().apply {
            title = "Room name"; leftBtnText = "Cancel"; rightBtnText = "Save"
            inputClick = object : DialogCommonEntity.OnInputClickListener {
                override fun onLeft(obj: Any?) {}
                override fun onRight(obj: Any?) { result = obj }
            }
        }
        val dialog = DialogUtil.showCommonInputDialog(activity, entity)
        val input = dialog.findViewById<InputLayoutView>(R.id.input_content)
        val save = dialog.findViewById<TextView>(R.id.text_confirm)
        assertEquals("Room name", dialog.text(R.id.text_title))
        // Text made only of spaces keeps Save disabled, so the button cannot pass blank input to
        // onRight.
        input.setText("   ")
        assertFalse(save.isEnabled)
        input.setText("Kitchen")
        assertTrue(save.isEnabled)
        // onRight receives the entered text as its Any argument, here the string "Kitchen".
        save.performClick()
        assertEquals("Kitchen", result)
    }

    @Test
    fun bottomListReturnsChoice() {
        var removed = 0
        val entity = DialogCommonBottomEntity().apply {
            setTitle("Remove member?"); setContentText2("Remove")
            setContentClick2(View.OnClickListener { removed++ })
        }
        val dialog = DialogUtil.showCommonBottomDialog(activity, entity)
        assertEquals("Remove member?", dialog.text(R.id.tv_title))
        // Only the second entry was filled in, and the first entry's view is gone rather than
        // shown empty.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_content1).visibility)
        dialog.click(R.id.tv_content2)
        assertEquals(1, removed)
        // dismissDialog closes the dialog DialogUtil holds, which is the one just shown.
        DialogUtil.dismissDialog()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun wheelPickerReturnsChoice() {
        val point = DataPointEntity().apply {
            // With dataValue "1" the wheel opens on Eco, so dragging one row lands on Quick, whose
            // value "2" the listener must get.
            pointName = "Mode"; dataValue = "1"
            dataPointEnums = listOf("Eco" to "1", "Quick" to "2", "Off" to "3").map { (n, v) ->
                DataPointEnumEntity().apply { entryName = n; entryValue = v }
            }
        }
        var chosen: String? = null
        val wheel = ActionWheelDialog(activity, object : ActionWheelDialog.OnItemSelectedListener {
            override fun onCallback(entity: DataPointEntity) { chosen = entity.dataValue }
        })
        wheel.show(point)
        // Idling lets work that show posted to the main looper finish before the title is read.
        idle()
        assertEquals("Mode", wheel.text(R.id.tv_title))
        wheel.findViewById<WheelPicker>(R.id.wp_data).drag(1)
        wheel.click(R.id.tv_confirm)
        assertEquals("2", chosen)
    }

    @Test
    fun progressDialogShowsValueAndReturnsIt() {
        val point = DataPointEntity().apply {
            pointName = "Temperature"; dataType = 1; unit = "°C"
            minValue = 35f; maxValue = 60f; step = "1"; dataValue = "40"
        }
        var chosen: String? = null
        val dialog = ActionProgressDialog(activity, object : ActionProgressDialog.OnItemProgressListener {
            override fun onCallback(entity: DataPointEntity) { chosen = entity.dataValue }
        })
        dialog.show(point)
        idle()
        val seek = dialog.findViewById<SeekBar>(R.id.seekBar)
        // Progress counts steps from the minimum: (40 − 35) / 1 = 5.
        assertEquals(5, seek.progress)
        assertEquals("40°C", dialog.text(R.id.seek_text))
        // Ten steps above 35 give 45, which the label shows with its unit and the confirm reports
        // without it.
        seek.progress = 10
        idle()
        assertEquals("45°C", dialog.text(R.id.seek_text))
        dialog.click(R.id.tv_confirm)
        assertEquals("45", chosen)
    }
}
