/*
 * Binds linkages to rows with an icon, a name, the joined names of their action targets and an
 * enable switch. An enable value of 0 means enabled: the switch is checked and both texts are
 * marked selected. When the user toggles the switch, the new state is written back into the entity
 * and the listener from setOnCheckedChangeListener is told, along with the row position.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.view.RoundImageView
import com.velrivik.smartlib.R
import com.velrivik.tsmart.cloud.entity.LinkageActionEntity
import com.velrivik.tsmart.cloud.entity.LinkageEntity

class LinkageAdapter(context: Context, list: List<LinkageEntity>) :
    BaseRvAdapter<LinkageEntity>(context, list) {

    private var mOnSwitchLinkageListener: OnSwitchLinkageListener? = null

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.smart_layout_linkage_item
    }

    override fun convert(h: BaseRvHolder?, entity: LinkageEntity?, position: Int) {
        if (null != entity) {
            val resources = context.resources
            // For example, pic "7" gives "scene_images_a07". A null pic is formatted as "null",
            // finds no resource, and falls back below.
            val drawableId = String.format("scene_images_a%02d", entity.pic?.toInt())
            var resourceId =
                resources.getIdentifier(drawableId, "drawable", context.packageName)
            // getIdentifier returns 0 when no drawable has that name, so any missing icon shows
            // scene_images_a01.
            if (resourceId <= 0) {
                resourceId = R.drawable.scene_images_a01
            }
            (h?.getView(R.id.image_icon) as RoundImageView?)?.setImageResource(resourceId)
            (h?.getView(R.id.tv_linkage_name) as TextView?)?.text = entity.linkName
            (h?.getView(R.id.tv_device_list) as TextView?)?.text =
                getDeviceNames(entity.linkageActions)
            (h?.getView(R.id.tv_linkage_name) as TextView?)?.isSelected = entity.enable == 0
            (h?.getView(R.id.tv_device_list) as TextView?)?.isSelected = entity.enable == 0
            (h?.getView(R.id.switch_linkage) as Switch?)?.isChecked = entity.enable == 0

            (h?.getView(R.id.switch_linkage) as Switch?)?.setOnCheckedChangeListener { buttonView, isChecked ->
                //默认情况下false代表启用，true代表禁用，状态取反后，赋值给enable
                if (buttonView.isPressed) {
                    // The position passed on is the one from this bind, not one read again when
                    // the switch is toggled.
                    entity.enable = if (isChecked) 0 else 1
                    mOnSwitchLinkageListener?.onCheckedChanged(
                        buttonView, isChecked, position
                    )
                }
            }

        }
    }

    fun setOnCheckedChangeListener(listener: OnSwitchLinkageListener) {
        this.mOnSwitchLinkageListener = listener
    }

    /**
     * Sorts actions by their sort value and joins their target names with "/". Type 0 uses the
     * device name and type 1 uses the scene name; other types and empty names are skipped. For
     * example, a device "Lamp" with sort 2 and a scene "Home" with sort 1 give "Home/Lamp".
     */
    private fun getDeviceNames(list: List<LinkageActionEntity>): String {
        val names = StringBuilder()
        val sortedList = list.sortedBy { it.sort }
        for (entity in sortedList) {
            if (entity.actionType == 0) {
                if (!TextUtils.isEmpty(entity.deviceName)) {
                    // A separator is added only after a name is already present, so the result
                    // never starts with "/".
                    if (!TextUtils.isEmpty(names)) {
                        names.append("/")
                    }
                    names.append(entity.deviceName)
                }
            } else if (entity.actionType == 1) {
                if (!TextUtils.isEmpty(entity.sceneName)) {
                    if (!TextUtils.isEmpty(names)) {
                        names.append("/")
                    }
                    names.append(entity.sceneName)
                }
            }
        }
        return names.toString()
    }

    /**
     * Callers hear only user-made toggles, because the switch listener ignores changes made while
     * the switch is not pressed.
     */
    interface OnSwitchLinkageListener {
        fun onCheckedChanged(buttonView: View?, isChecked: Boolean, position: Int)
    }
}
