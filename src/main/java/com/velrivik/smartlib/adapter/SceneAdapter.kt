/*
 * Binds scenes to recycler rows showing a numbered scene picture, the scene name and a
 * slash-joined list of device names taken from the scene's actions.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.text.TextUtils
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.view.RoundImageView
import com.velrivik.smartlib.R
import com.velrivik.tsmart.cloud.entity.SceneActionEntity
import com.velrivik.tsmart.cloud.entity.SceneEntity

class SceneAdapter(context: Context, list: List<SceneEntity>) : BaseRvAdapter<SceneEntity>(context, list) {

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.smart_layout_scene_item
    }

    override fun convert(h: BaseRvHolder?, item: SceneEntity?, position: Int) {
        item?.run {
            val resources = context.resources
            // The picture number is padded to two digits, so pic 3 looks up drawable
            // scene_images_a03; getIdentifier returns 0 when no such drawable exists.
            var iconResId = resources.getIdentifier("scene_images_a" + String.format("%02d", pic?.toInt()), "drawable", context.packageName)
            if (iconResId <= 0) {
                iconResId = R.drawable.scene_images_a01
            }
            h?.getView<RoundImageView>(R.id.image_icon)?.setImageResource(iconResId)
            h?.getView<TextView>(R.id.tv_scene_name)?.text = sceneName
            h?.getView<TextView>(R.id.tv_device_list)?.text = getDeviceNames(sceneActions)
        }
    }

    private fun getDeviceNames(actions: List<SceneActionEntity>): String {
        var result = StringBuilder()
        // Actions are ordered by sort and only those with a negative delay are named, so Lamp
        // (sort 2) and Fan (sort 1), both with delay -1, give "Fan/Lamp".
        actions.sortedBy { it.sort }.forEach {
            if (it.delay < 0) {
                if (!TextUtils.isEmpty(result)) {
                    result.append("/")
                }
                result.append(it.deviceName)
            }
        }
        return result.toString()
    }
}
