/*
 * Callback the linked category and product lists use to keep their selection in step.
 */
package com.velrivik.base.view.linkrecycleview;

/**
 * 左右联动列表：右侧滚动到position分类（isScroll为false）或左侧点击（true）时通知
 */
public interface CheckListener {
    void check(int position, boolean isScroll);
}
