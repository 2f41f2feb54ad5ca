/*
 * Bottom-anchored, full-width dialog offering take photo, choose photo and cancel, forwarding the
 * first two taps to a ClickListener. The constructor styles the window, sets the inflated content,
 * wires the buttons through setView and then sizes the window.
 */
package com.velrivik.tsmart.user.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velrivik.tsmart.user.R;

public class PhotoSelectDialog extends Dialog {
    private View dialogView;

    public PhotoSelectDialog(@NonNull Context context, int themeResId, final ClickListener clickListener) {
        super(context, themeResId);
        dialogView = LayoutInflater.from(context).inflate(R.layout.user_dialog_for_head, null);
        // The slide animation style, bottom gravity and half-strength dim are applied only when a
        // window exists, before the content is set.
        if(getWindow() != null){
            getWindow().setWindowAnimations(R.style.Dialog_Anim_Bottom);
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setDimAmount(0.5f);
        }
        setContentView(dialogView);
        setCanceledOnTouchOutside(true);

        setView(context,dialogView,clickListener);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Forces the dialog window to full screen width and to the height of its content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }
    private void setView(Context context, View dialog, final ClickListener clickListener){
        TextView tvTakePhoto = dialog.findViewById(R.id.tv_take_photo);
        TextView tvChoosePhoto = dialog.findViewById(R.id.tv_choose_photo);
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel);

        // With a null listener no option gets a click handler, so even cancel does nothing and the
        // dialog closes only by an outside touch or back.
        if(clickListener != null){
            Log.e("s","s");
            // Picking a photo source does not dismiss the dialog; the listener has to close it if
            // needed.
            tvTakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onTakePhotoClick();
                }
            });
            tvChoosePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onChoosePhotoClick();
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
    }
}
