/*
 * Fills the setup screen from a SetupNetEntity when it arrives. It hides the progress bar, then
 * downloads the intro image to a file through Glide and reads the file header to choose between
 * GIF and still-image loading into the head view. Tips and button text are set only when present.
 * Views are looked up by id on each change, so the activity's layout must already be set.
 */
package com.velrivik.setupnet.ui.bluetooth

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.velrivik.tsmart.cloud.entity.SetupNetEntity
import com.velrivik.tsmart.setupnet.R

import java.io.File

internal class BleSetupNetInfoObserver(private val activity: BleFirstActivity) : Observer<SetupNetEntity> {

    override fun onChanged(second: SetupNetEntity?) {
        // The progress bar is hidden before the null check, so a null entity still ends the
        // loading state.
        activity.findViewById<ProgressBar>(R.id.pb_net_second).visibility = View.GONE
        second?.let {
            Glide.with(activity)
                .downloadOnly()
                .load(second.intro)
                .into(object : SimpleTarget<File>() {
                    override fun onResourceReady(
                        resource: File,
                        transition: Transition<in File>?
                    ) {
                        val imgPath = resource.path
                        val options = BitmapFactory.Options()
                        // With inJustDecodeBounds set, decodeFile fills only the header fields of
                        // options and returns no bitmap, so the type check allocates no pixels.
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(imgPath, options)
                        //options.outMimeType 即为图片类型image/jpeg/gif
                        val mine_type: String = options.outMimeType ?: ""
                        // When the header cannot be read, outMimeType is null and the image goes
                        // to the still-image branch.
                        if (mine_type.contains("gif")) {
                            Glide.with(activity)
                                .asGif()
                                .load(resource)
                                .apply(RequestOptions.errorOf(R.drawable.add_loadingfailed_image1))
                                .apply(RequestOptions.placeholderOf(R.drawable.add_loadingfailed_image1))
                                .into(activity.findViewById<ImageView>(R.id.image_head))
                        } else {
                            Glide.with(activity)
                                .load(resource)
                                .apply(RequestOptions.errorOf(R.drawable.add_loadingfailed_image1))
                                .apply(RequestOptions.placeholderOf(R.drawable.add_loadingfailed_image1))
                                .into(activity.findViewById<ImageView>(R.id.image_head))
                        }
                    }
                })
            // Null tips or button text leave the layout's existing text in place.
            second.tips?.let {
                activity.findViewById<TextView>(R.id.text_tips).text = second.tips
            }
            second.btnText?.let {
                activity.findViewById<Button>(R.id.btn_next).text = second.btnText
            }
        }

    }
}
