/*
 * Fills the setup screen once product setup info arrives. It hides the progress bar, then has
 * Glide download the intro image into HeadImageTarget, using one fallback drawable as both
 * placeholder and error image. Tips and button text are replaced only when the entity provides
 * them.
 */
package com.velrivik.setupnet.ui

import android.annotation.SuppressLint
import android.view.View
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.tsmart.cloud.entity.SetupNetEntity
import com.velrivik.tsmart.setupnet.R
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Button

/**
 * @className : SetupNetInfoObserver
 * @description :配网信息监听
 */
internal class SetupNetInfoObserver constructor(val activity: ActivityNetSecond) :
    Observer<SetupNetEntity> {
    @SuppressLint("RestrictedApi")
    override fun onChanged(entity: SetupNetEntity?) {
        val pb = activity.findViewById<ProgressBar>(R.id.pb_net_second)
        // The progress bar is hidden even when the entity is null, which leaves the layout's
        // default content in place.
        pb.visibility = View.GONE

        entity?.let {
            val defaultIcon = R.drawable.add_loadingfailed_image1
            Glide.with(activity)
                .downloadOnly()
                .load(it.intro)
                .apply(RequestOptions.errorOf(defaultIcon))
                .apply(RequestOptions.placeholderOf(defaultIcon))
                .into(HeadImageTarget(defaultIcon,this))
            // A null tips or btnText keeps the text already in the layout.
            if(it.tips != null){
                val tv = activity.findViewById<TextView>(R.id.text_tips)
                tv.text = it.tips
            }
            if(it.btnText != null){
                val b = activity.findViewById<Button>(R.id.btn_next)
                b.text = it.btnText
            }
        }
    }
}
