/*
 * Item click callback that RvHolder invokes when an item's root view is clicked.
 */
package com.velrivik.base.view.linkrecycleview;

/**
 * 列表项点击：id为被点击view的id，position为位置
 */
public interface RvListener {
    void onItemClick(int id, int position);
}
