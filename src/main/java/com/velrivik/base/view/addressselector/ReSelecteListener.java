/*
 * Callback for when the user taps a level tab to choose that level again.
 */
package com.velrivik.base.view.addressselector;

/**
 * 点击层级标签重新选择
 */
public interface ReSelecteListener {
    void onReSelect();
}
