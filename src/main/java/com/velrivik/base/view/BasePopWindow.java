/*
 * Full-screen popup base with a translucent backdrop. The constructor inflates the subclass layout
 * and calls initView. initPopShow then stores the listener, lets the subclass fill in data through
 * setPopView, and shows the popup centred over the Activity's decor view.
 */
package com.velrivik.base.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 全屏半透明背景的弹窗基类：子类给出布局、初始化控件并在setPopView中填入数据
 */
public abstract class BasePopWindow extends PopupWindow {
    protected Context context;
    protected View popView;
    protected OperationPopListener listener;

    public BasePopWindow(Context context) {
        super(context);
        this.context = context;
        // getPopLayout and initView run inside this superclass constructor, before the subclass
        // constructor body. Fields that a subclass sets in its own constructor are still unset at
        // that point.
        popView = LayoutInflater.from(context).inflate(getPopLayout(), null);
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // 0x80000000 is black at about half opacity, and it covers the whole screen behind the
        // content.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        initView(popView);
    }

    protected abstract int getPopLayout();

    protected abstract void initView(View view);

    /**
     * 填入要显示的数据
     */
    protected abstract <D> void setPopView(OperationPopListener listener, D... data);

    /**
     * 填入数据并在页面中间显示
     */
    public <D> void initPopShow(OperationPopListener listener, D... data) {
        this.listener = listener;
        setPopView(listener, data);
        // Shows only when the context is an Activity that is not finishing. Otherwise the data is
        // set but nothing is shown, which avoids showing against a dead window.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    public void setPopWidth(int width) {
        setWidth(width);
    }

    public void dismissPop() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * 弹窗按钮回调
     */
    public static class OperationPopListener {
        /**
         * Empty by default, so callers override only the button they care about.
         */
        public void onSure(Object... objects) {
        }

        public void onCancel() {
        }
    }
}
