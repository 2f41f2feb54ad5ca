/*
 * Binds each scene to a row that shows its name and marks the checkbox image as selected through
 * the view's selected state. A null entity leaves the row untouched, so a recycled row keeps
 * whatever it showed before.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.smartlib.R
import com.velrivik.tsmart.cloud.entity.SceneEntity

class AddSceneAdapter(context: Context, list: List<SceneEntity>) :
    BaseRvAdapter<SceneEntity>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.smart_item_add_scene
    }

    override fun convert(h: BaseRvHolder?, entity: SceneEntity?, position: Int) {
        if (null != entity) {
            (h?.getView(R.id.tv_add_scene_name) as TextView?)?.text = entity.sceneName
            (h?.getView(R.id.iv_add_scene_checkbox) as ImageView?)?.isSelected = entity.isSelected
        }

    }


}
