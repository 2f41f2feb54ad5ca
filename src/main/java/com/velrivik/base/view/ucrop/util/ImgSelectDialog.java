/*
 * Bottom dialog with album, camera and cancel buttons that forwards each tap to an
 * OnButtonClickListener. While a listener is set, the dialog does not dismiss itself, so each
 * callback has to close it when needed.
 */
package com.velrivik.base.view.ucrop.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.velrivik.base.R;

/**
 * 底部选择框：相册、拍照、取消
 */
public class ImgSelectDialog extends Dialog implements View.OnClickListener {
    private OnButtonClickListener onButtonClickListener;

    public ImgSelectDialog(Activity activity) {
        super(activity, R.style.dialog_NoTitle);
        setContentView(R.layout.dialog_img_select);
        findViewById(R.id.tv_img_select_photo).setOnClickListener(this);
        findViewById(R.id.tv_img_select_camera).setOnClickListener(this);
        findViewById(R.id.tv_img_select_cancel).setOnClickListener(this);
        Window win = getWindow();
        if (win != null) {
            win.setWindowAnimations(R.style.Dialog_Anim_Bottom);
            win.setGravity(Gravity.BOTTOM);
            // Full width and content height, anchored to the bottom edge.
            win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, every button, cancel included, just dismisses the dialog.
        if (onButtonClickListener == null) {
            dismiss();
        } else if (v.getId() == R.id.tv_img_select_photo) {
            onButtonClickListener.onPhotoClick(v);
        } else if (v.getId() == R.id.tv_img_select_camera) {
            onButtonClickListener.onCameraClick(v);
        } else {
            // Any click that is neither the album nor the camera button is treated as cancel.
            onButtonClickListener.onCancelClick(v);
        }
    }

    public interface OnButtonClickListener {
        void onPhotoClick(View view);

        void onCameraClick(View view);

        void onCancelClick(View view);
    }
}
