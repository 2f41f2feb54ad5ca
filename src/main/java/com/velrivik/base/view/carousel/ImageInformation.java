/*
 * Carousel image data holder: a network path or a local resource id.
 */
package com.velrivik.base.view.carousel;

/**
 * 轮播图片：网络地址或本地资源id
 */
public class ImageInformation {
    private String imagePath;
    private int resId;

    public ImageInformation(String imagePath, int resId) {
        this.imagePath = imagePath;
        this.resId = resId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getResId() {
        return resId;
    }
}
