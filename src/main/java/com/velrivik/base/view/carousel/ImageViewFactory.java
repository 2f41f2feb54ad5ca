package com.velrivik.base.view.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrivik.base.R;

/**
 * Create the ImageView
 */

public class ImageViewFactory {

    //Create ImageView with an Internet picture address
    public static ImageView getImageView(Context context, String url) {
        ImageView iv = (ImageView) LayoutInflater.from(context).inflate(R.layout.carousel_image_view_for_create, null);
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.holder_view_picture)
                .error(R.drawable.holder_view_picture); // any image in case of error
        Glide.with(context).load(url).apply(requestOptions).into(iv);
        return iv;
    }

    //Create ImageView with an Android source file picture address
    public static ImageView getImageView(Context context, int resId) {
        ImageView iv = (ImageView) LayoutInflater.from(context).inflate(R.layout.carousel_image_view_for_create, null);
        Glide.with(context).load(resId).into(iv);
        return iv;
    }

    //Create ImageView with Bitmap
    public static ImageView getImageView(Context context, Bitmap bm) {
        ImageView iv = (ImageView) LayoutInflater.from(context).inflate(R.layout.carousel_image_view_for_create, null);
        iv.setImageBitmap(bm);
        return iv;
    }
}
