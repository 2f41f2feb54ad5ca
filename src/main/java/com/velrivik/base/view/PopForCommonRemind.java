/*
 * Common confirm popup with a title, content that may hold clickable spans, and sure and cancel
 * buttons. The buttons report to the listener that initPopShow stored in the base class, and
 * setPopView fills the title and content from the data passed in.
 */
package com.velrivik.base.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.velrivik.base.R;

/**
 * 通用提醒弹窗：标题、内容（可含可点击文字）、确定和取消按钮
 */
public class PopForCommonRemind extends BasePopWindow {
    private TextView titleView;
    private TextView contentView;
    private TextView sureView;
    private TextView cancelView;

    public PopForCommonRemind(Context context) {
        super(context);
    }

    @Override
    protected int getPopLayout() {
        return R.layout.pop_for_common_remind;
    }

    @Override
    protected void initView(View view) {
        titleView = view.findViewById(R.id.tv_pop_title);
        contentView = view.findViewById(R.id.tv_pop_content);
        sureView = view.findViewById(R.id.tv_pop_sure);
        cancelView = view.findViewById(R.id.tv_pop_cancel);
        // Without LinkMovementMethod, the click spans in the content would draw but not respond to
        // taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // onSure is called with no arguments, and nothing is dismissed here, so the
                    // listener has to close the popup itself.
                    listener.onSure();
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * data：标题、内容；也可以是装着二者的数组
     */
    @Override
    protected <D> void setPopView(OperationPopListener listener, D... data) {
        // Accepts either (title, content) or one Object[] holding them. For example,
        // initPopShow(l, new Object[]{"Tip", body}) is unpacked into the two texts.
        Object[] texts = data;
        if (data.length == 1 && data[0] instanceof Object[]) {
            texts = (Object[]) data[0];
        }
        // Each value is cast to CharSequence, so passing anything else throws ClassCastException.
        // A missing item leaves that view empty.
        titleView.setText(texts.length > 0 ? (CharSequence) texts[0] : null);
        contentView.setText(texts.length > 1 ? (CharSequence) texts[1] : null);
    }

    public void setSureText(String text) {
        sureView.setText(text);
    }

    public void setCancelText(String text) {
        cancelView.setText(text);
    }

    public void setSureColor(int color) {
        sureView.setTextColor(color);
    }

    public void dismissPopWindow() {
        dismissPop();
    }
}
