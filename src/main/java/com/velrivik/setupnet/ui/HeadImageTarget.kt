/*
 * Receives a file that Glide has already fetched and shows it in the owner activity's head image
 * view, using Glide's GIF loader when the file decodes as a GIF and its ordinary loader otherwise,
 * with the default icon as both placeholder and error image.
 */
package com.velrivik.setupnet.ui

import android.graphics.BitmapFactory
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.velrivik.tsmart.setupnet.R
import java.io.File

/**
 * glide加载图片回调
 */
internal class HeadImageTarget constructor(
    private val defaultIcon: Int,
    private val owner: SetupNetInfoObserver
) :
    SimpleTarget<File>() {
    override fun onResourceReady(
        resource: File,
        transition: Transition<in File>?

    ) {
        val path = resource.path
        val options = BitmapFactory.Options()
        // Bounds-only decoding reads just the header to fill outMimeType, without allocating pixel
        // memory.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        // outMimeType stays null for unrecognised formats, so those files take the plain branch.
        if (options.outMimeType?.contains("gif") == true) {
            Glide.with(owner.activity)
                .asGif()
                .load(resource)
                .apply(RequestOptions.errorOf(defaultIcon))
                .apply(RequestOptions.placeholderOf(defaultIcon))
                .into(owner.activity.findViewById<ImageView>(R.id.image_head))
        } else {
            Glide.with(owner.activity)
                .load(resource)
                .apply(RequestOptions.errorOf(defaultIcon))
                .apply(RequestOptions.placeholderOf(defaultIcon))
                .into(owner.activity.findViewById<ImageView>(R.id.image_head))
        }
    }
}
