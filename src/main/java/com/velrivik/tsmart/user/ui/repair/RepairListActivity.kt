/*
 * Shows the user's repair bills and sends each action to the create screen or the detail screen.
 * The base list class loads rows through the view model and RepairAdapter draws them. onResume
 * reloads the list, so bills created or edited on other screens appear on return. A new bill can
 * be started from the right title button or from the now-repair text, and an existing bill is
 * passed on as the parcelable "repair" extra.
 */
package com.velrivik.tsmart.user.ui.repair

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.utils.RouterRuler
import android.content.Intent
import android.graphics.Rect
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.tsmart.cloud.entity.RepairBillEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.RepairAdapter
import com.velrivik.tsmart.user.vm.repair.RepairListActivityVM

@Route(path = RouterRuler.ROUTER_PATH_REPAIR_LIST_ACTIVITY)
class RepairListActivity : BaseListActivity<RepairListActivityVM, RepairBillEntity>() {
    override fun initUi() {
        super.initUi()

        setTitle(R.string.user_personal_repair)

        // The right title button has its compound drawables cleared and shows the add icon as its
        // background instead.
        tvRight2?.let {
            it.visibility = View.VISIBLE
            TextViewUtils.setTextViewDrawable(this, it, 0, 0, 0, 0)
            it.setBackgroundResource(R.drawable.selector_add_smart_icon)
            it.setOnClickListener(this)
        }

        addEmptyView(R.layout.user_repair_list_empty)
    }

    override fun initData() {
        xrvListContentContainer.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Only rows at adapter position 1 or later get the bottom gap. For positions 0, 1
                // and 2, only 1 and 2 are spaced, and a view with no position (-1) gets none.
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp8)
                }
            }
        })
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.text_now_repair).setOnClickListener(this)

        // Only taps on the edit icon inside a row reach this listener, which opens the create
        // screen with the bill filled in. Other taps on a row open the detail screen below.
        listAdapter.setOnRvViewInItemClickListener({ _, position ->
            val intent = Intent(this, RepairCreateActivity::class.java)
            intent.putExtra("repair", listData[position] as Parcelable)
            startActivity(intent)
        }, R.id.image_repair_edit)

        listAdapter.setOnRvItemClickListener({ _, position ->
            val intent = Intent(this, RepairDetailActivity::class.java)
            intent.putExtra("repair", listData[position] as Parcelable)
            startActivity(intent)
        })
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return RepairAdapter(this, listData)
    }

    override fun onResume() {
        super.onResume()
        refreshList()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v?.id) {
            // Both entry points open the create screen with no repair extra.
            R.id.text_now_repair, tvRight2.id->{
                startActivity(Intent(this,RepairCreateActivity::class.java))
            }
        }
    }
}
