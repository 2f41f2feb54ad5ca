/*
 * Shows a full-width dialog at the bottom of the screen: a wheel picker over a list of strings, an
 * optional unit label and a title. On confirm it passes the selected index to the listener and
 * dismisses itself. Title and cancelability are read once in onCreate, which Dialog runs on the
 * first show. They must therefore be set before show(index) is first called. show(index) calls
 * super.show() first so the picker exists before the index is applied.
 */
package com.velrivik.noritz.vm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velrivik.base.R;
import com.velrivik.base.utils.TextViewUtils;
import com.velrivik.base.view.wheel.WheelPicker;

import java.util.List;

/**
 * 设置 弹框
 */
public class DeviceSettingDialog extends Dialog implements View.OnClickListener {

    private TextView mTextCancel;
    private TextView mTextConfirm;
    private TextView mTextTitle;
    private WheelPicker mWpItem;
    private TextView mWpItemUnit;
    private List<String> dataList;
    private String unit;

    private String title = "";
    private int currentSelectIndex;
    private boolean isCanCancel;
    private OnClickListener mOnClickListener;

    /**
     * A dialog built only with this constructor keeps dataList and unit null.
     */
    public DeviceSettingDialog(Context context, boolean isCanCancel) {
        super(context, R.style.dialog_NoTitle);
        this.isCanCancel = isCanCancel;
    }

    /**
     * A dialog built with this constructor is always cancellable unless setCanCancel is called
     * before the first show.
     */
    public DeviceSettingDialog(Context context, List<String> dataList, String unit) {
        this(context, true);
        this.dataList = dataList;
        this.unit = unit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.velrivik.noritz.R.layout.dialog_lock_setting);
        initView();
        initListener();
        initData();
        // These are applied only here, so later calls to setCanCancel do not affect a dialog that
        // has already been created.
        setCancelable(isCanCancel);
        setCanceledOnTouchOutside(isCanCancel);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.Dialog_Anim_Bottom);
    }


    private void initView() {
        mTextCancel = findViewById(com.velrivik.noritz.R.id.text_cancel);
        mTextConfirm = findViewById(com.velrivik.noritz.R.id.text_confirm);
        mTextTitle = findViewById(com.velrivik.noritz.R.id.text_title);
        mWpItem = findViewById(com.velrivik.noritz.R.id.wp_item);
        mWpItemUnit = findViewById(com.velrivik.noritz.R.id.tv_wp_item_unit);
        // The title is copied only at this point. setDialogTitle after creation does not update
        // the displayed text.
        mTextTitle.setText(title);
    }

    private void initListener() {
        mTextCancel.setOnClickListener(this);
        mTextConfirm.setOnClickListener(this);
        mWpItem.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // 当前选择的下标。
                currentSelectIndex = position;
                // With no unit, initData has already hidden the label with GONE, so toggling is
                // skipped.
                if (TextUtils.isEmpty(unit)) {
                    return;
                }
                // Entries that TextViewUtils.isNumber rejects hide the unit with INVISIBLE, which
                // keeps its space so the wheel does not shift. Numeric entries show it again.
                if (!TextViewUtils.isNumber(dataList.get(position))) {
                    mWpItemUnit.setVisibility(View.INVISIBLE);
                } else {
                    mWpItemUnit.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initData() {
        mWpItem.setData(dataList);
        // At creation this is still 0 (or the last known index). show(index) then overrides it
        // through revertSelected.
        mWpItem.setSelectedItemPosition(currentSelectIndex);
        if (TextUtils.isEmpty(unit)) {
            mWpItemUnit.setVisibility(View.GONE);
            // 无单位时居中显示
            mWpItem.setItemAlign(0);
        } else {
            // The label keeps its layout visibility here. The selection listener toggles it later
            // per entry.
            mWpItemUnit.setText(unit);
        }

    }

    public void setCanCancel(boolean canCancel) {
        isCanCancel = canCancel;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public String getDialogTitle() {
        return title;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        // currentSelectIndex comes either from the wheel listener or from show(index), so
        // confirming without scrolling returns the index passed to show.
        if (v.getId() == com.velrivik.noritz.R.id.text_confirm) {
            if (mOnClickListener != null) {
                mOnClickListener.onConfirm(currentSelectIndex);
            }
            // The dialog dismisses even when no listener is set.
            dismiss();
        } else if (v.getId() == com.velrivik.noritz.R.id.text_cancel) {
            dismiss();
        }
    }

    /**
     * 显示，回显调用
     *
     * @param index 下标
     */
    public void show(int index) {
        // The first call to super.show() runs onCreate, which creates mWpItem. Calling
        // revertSelected before this would find the picker still null.
        super.show();
        revertSelected(index);
    }

    private void revertSelected(int index) {
        // The field is set directly so that confirm returns this index even if the user never
        // moves the wheel.
        this.currentSelectIndex = index;
        mWpItem.setSelectedItemPosition(index);
    }


    /**
     * Inside this class the simple name OnClickListener refers to this nested interface, not to
     * the one inherited from Dialog.
     */
    public interface OnClickListener {
        /**
         * 确认
         *
         * @param index 选择的下标
         */
        void onConfirm(int index);
    }
}
