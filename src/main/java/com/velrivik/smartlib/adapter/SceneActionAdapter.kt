/*
 * Shows scene actions in a list, optionally followed by one footer row whose button asks the
 * listener to add an action. Each action row shows either a delay, converted from seconds into
 * minutes and seconds, or a device name with the attribute names parsed from its JSON command and
 * a circular image. getItemCount adds the footer slot, getItemViewType marks the last position as
 * the footer, and onBindViewHolder sends footer and data rows down separate paths. isFooter and
 * isDelete are read at each of these calls, so changing them only takes effect on the next rebind.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.view.sidemenu.SwipeMenuLayout
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.smartlib.R
import com.velrivik.tsmart.cloud.entity.SceneActionEntity

/**
 * 场景动作适配器
 */
class SceneActionAdapter(
    context: Context,
    list: List<SceneActionEntity>, var isFooter: Boolean = true,
    var isDelete: Boolean = true
) :
    BaseRvAdapter<SceneActionEntity>(context, list) {

    /**
     * Receives add, remove and row clicks; while it is null, those taps do nothing.
     */
    var onClickActionOperationListener: OnClickActionOperationListener? = null

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
    }

    /**
     * Holds the most recently inflated footer view and is overwritten each time a footer holder is
     * created.
     */
    private var foot: View? = null
    override fun getLayoutViewId(viewType: Int) = R.layout.smart_layout_scene_action_item
    /**
     * With isFooter on and three actions, itemCount is 4, so position 3 is the footer and
     * positions 0 to 2 are normal rows.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == itemCount - 1 && isFooter -> TYPE_FOOTER
            else -> TYPE_NORMAL
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRvHolder {
        return if (viewType == TYPE_FOOTER) {
            foot = LayoutInflater.from(context).inflate(
                R.layout.smart_layout_add_action_foot,
                parent, false
            )
            // foot is assigned just above, so the holder wraps the freshly inflated footer.
            BaseRvHolder(foot ?: throw  TypeCastException("null cannot be cast to non-null type android.view.View"))
        } else super.onCreateViewHolder(parent, viewType)
    }

    /**
     * Adds one slot for the footer when isFooter is on; getItemViewType relies on this count to
     * place the footer last.
     */
    override fun getItemCount(): Int {
        return if (isFooter) super.getItemCount() + 1 else super.getItemCount()
    }

    override fun onBindViewHolder(h: BaseRvHolder, position: Int) {
        // Footer rows skip the base binding and only wire the add button.
        if (getItemViewType(position) == TYPE_FOOTER)  h.getView<View>(R.id.v_common_btn)
            .setOnClickListener {
                onClickActionOperationListener?.onAddAction()
            }
        else super.onBindViewHolder(h, position)
    }

    override fun convert(h: BaseRvHolder?, entity: SceneActionEntity?, position: Int) {
        entity?.also {
            // A delay of zero or more marks a delay action, and a negative value marks a device
            // command; delay must be non-null here.
            if (it.delay!!.toInt() > -1) {
                h?.getView<TextView?>(R.id.tv_action_name)?.text =
                    context.getString(R.string.smart_delay)
                // Delay is in seconds: 45 gives the seconds-only string with 45, 120 gives the
                // minutes-only string with 2, and 125 gives the minutes-and-seconds string with 2
                // and 5.
                h?.getView<TextView?>(R.id.tv_action_value)?.text =
                    if (it.delay!!.toInt() / 60 == 0) String.format(
                        context.getString(R.string.smart_time3),
                        it.delay!!.toInt() % 60
                    )
                    else if (it.delay!!.toInt() % 60 == 0) String.format(
                        context.getString(R.string.smart_time2),
                        it.delay!!.toInt() / 60
                    )
                    else String.format(
                        context.getString(R.string.smart_time),
                        it.delay!!.toInt() / 60,
                        it.delay!!.toInt() % 60
                    )
                h?.getView<ImageView?>(R.id.image_action_icon)
                    ?.setImageResource(R.drawable.scene_clock_icon)
            } else {
                // The TypeToken keeps the generic List<TBAttribute> type so Gson can build a typed
                // list from the command string.
                val commandList = object : TypeToken<List<TBAttribute>>() {}
                val l = Gson().fromJson<List<TBAttribute>>(it.command, commandList.type)
                val sb = StringBuilder()
                // Joins each attribute's n with "/", so names a and b give "a/b".
                l.forEachIndexed { index, item ->
                    if (index > 0) sb.append("/")
                    sb.append(item.n)
                }
                h?.getView<TextView?>(R.id.tv_action_name)?.text = it.deviceName
                h?.getView<TextView?>(R.id.tv_action_value)?.text = sb.toString()
                h?.getView<ImageView?>(R.id.image_action_icon)?.apply {
                    // The default equipment image shows while loading and on error, and the loaded
                    // image is circle-cropped.
                    Glide.with(this@SceneActionAdapter.context).load(it.image)
                        .apply(RequestOptions.errorOf(R.drawable.scene_equipmentdefault_image))
                        .apply(RequestOptions.placeholderOf(R.drawable.scene_equipmentdefault_image))
                        .apply(RequestOptions.circleCropTransform())
                        .into(this)
                }
            }
        }

        // The remove button shows only when isDelete is on; a tap closes the swipe menu before
        // reporting the bound position.
        h?.getView<TextView?>(R.id.tv_remove)?.apply {
            visibility = if (isDelete) View.VISIBLE else View.GONE
            setOnClickListener {
                h?.getView<SwipeMenuLayout?>(R.id.sml)?.quickClose()
                onClickActionOperationListener?.onRemoveAction(it, position)
            }
        }

        // The row is disabled when isDelete is off, so onItem is reported only while deleting is
        // allowed.
        h?.getView<ConstraintLayout?>(R.id.cl_tiem)?.apply {
            isEnabled = isDelete
            setOnClickListener {
                onClickActionOperationListener?.onItem(it, position)
            }
        }
        h?.getView<ImageView?>(R.id.image_right)?.visibility =
            if (isDelete) View.VISIBLE else View.GONE
    }

    /**
     * Remove and row callbacks get the position captured when the row was bound.
     */
    interface OnClickActionOperationListener {
        fun onRemoveAction(view: View, position: Int)
        fun onAddAction()
        fun onItem(view: View, position: Int)
    }
}
