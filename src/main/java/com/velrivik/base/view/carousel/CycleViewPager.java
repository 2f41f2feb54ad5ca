/*
 * Image carousel that keeps a list of image details next to the image views it hands to the base
 * pager.
 */
package com.velrivik.base.view.carousel;

import android.widget.ImageView;

import java.util.List;

/**
 * 图片轮播：在ViewCycleViewPager上显示ImageView，附带每张图片的信息
 */
public class CycleViewPager extends ViewCycleViewPager {
    private List<ImageInformation> infos;

    public void setData(List<ImageView> views, List<ImageInformation> infos, int position) {
        this.infos = infos;
        // The views still follow the base rule: when cycling, they must include the extra first
        // and last copies.
        setData(views, position);
    }

}
