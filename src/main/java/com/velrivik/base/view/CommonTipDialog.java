/*
 * Builds and immediately shows a full-width message dialog from a DialogCommonEntity. It can have
 * a title, a plain or styled message, up to two buttons, a divider and a close icon. The
 * constructor inflates and configures the window, fills the views in setView, shows the dialog,
 * then widens the window. A view is hidden when its entity text is empty. Clicks use the entity's
 * listeners, and the left button and close icon fall back to DialogUtil.dismissDialog().
 */
package com.velrivik.base.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivik.base.R;
import com.velrivik.base.utils.DialogUtil;

public class CommonTipDialog extends Dialog {
    private View dialogView;

    public CommonTipDialog(Context context, DialogCommonEntity entity) {
        super(context, R.style.dialog_NoTitle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_common_tip, null);
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        }
        setContentView(dialogView);
        // Cancel and dismiss behaviour is set before show(), so it holds from the moment the
        // dialog appears.
        setCancelable(entity.cancelable);
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside);
        setOnDismissListener(entity.dismissListener);

        setView(entity, dialogView);
        show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
    }

    private void setView(DialogCommonEntity entity, View dialogView) {
        TextView titleView = dialogView.findViewById(R.id.text_title);
        TextView contentView = dialogView.findViewById(R.id.text_content);
        TextView cancelBtn = dialogView.findViewById(R.id.text_cancel);
        TextView btnRight = dialogView.findViewById(R.id.text_confirm);
        ImageView closeView = dialogView.findViewById(R.id.iv_close);
        View lineView = dialogView.findViewById(R.id.line_v);
        if (titleView != null) {
            if (!TextUtils.isEmpty(entity.title)) {
                titleView.setText(entity.title);
            } else {
                titleView.setVisibility(View.GONE);
            }
            // As with the other fields, a non-positive size and a -1 color leave the layout's
            // defaults in place.
            if (entity.titleSize > 0) {
                titleView.setTextSize(entity.titleSize);
            }
            if (entity.titleColor != -1) {
                titleView.setTextColor(entity.titleColor);
            }
        }
        if (contentView != null) {
            // msg takes priority over htmlMsg: when both are set, only the plain string is shown,
            // and when neither is set the content view is hidden.
            if (!TextUtils.isEmpty(entity.msg)) {
                contentView.setText(entity.msg);
                // msgGravity defaults to 0, which TextView treats as top-start; gravity is applied
                // only when a message is shown.
                contentView.setGravity(entity.msgGravity);
            } else if (!TextUtils.isEmpty(entity.htmlMsg)) {
                contentView.setText(entity.htmlMsg);
                contentView.setGravity(entity.msgGravity);
            } else {
                contentView.setVisibility(View.GONE);
            }
            if (entity.msgSize > 0) {
                contentView.setTextSize(entity.msgSize);
            }
            if (entity.msgColor != -1) {
                contentView.setTextColor(entity.msgColor);
            }
        }
        if (cancelBtn != null) {
            if (!TextUtils.isEmpty(entity.leftBtnText)) {
                cancelBtn.setText(entity.leftBtnText);
                // A supplied leftClick replaces the default handler and does not close the dialog
                // by itself.
                if (entity.leftClick != null) {
                    cancelBtn.setOnClickListener(entity.leftClick);
                } else {
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog();
                        }
                    });
                }
            } else {
                cancelBtn.setVisibility(View.GONE);
            }
            if (entity.leftIconRes != 0) {
                cancelBtn.setBackgroundResource(entity.leftIconRes);
            }
            // These fields are color resource ids, so 0 means unset.
            if (entity.leftTextColorRes != 0) {
                cancelBtn.setTextColor(getContext().getResources().getColor(entity.leftTextColorRes));
            }
        }
        if (btnRight != null) {
            if (!TextUtils.isEmpty(entity.rightBtnText)) {
                btnRight.setText(entity.rightBtnText);
                // rightClick is set as is, so when it is null the button is still shown but a
                // click does nothing; unlike the left button, there is no dismiss fallback.
                btnRight.setOnClickListener(entity.rightClick);
            } else {
                btnRight.setVisibility(View.GONE);
            }
            if (entity.rightIconRes != 0) {
                btnRight.setBackgroundResource(entity.rightIconRes);
            }
            if (entity.rightTextColorRes != 0) {
                btnRight.setTextColor(getContext().getResources().getColor(entity.rightTextColorRes));
            }
        }
        if (lineView != null) {
            // The divider between the buttons shows only when both button texts are non-empty.
            if (!TextUtils.isEmpty(entity.leftBtnText) && !TextUtils.isEmpty(entity.rightBtnText)) {
                lineView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
            }
        }
        if (closeView != null) {
            // The click listener is attached even when the close icon is hidden.
            closeView.setVisibility(entity.isCloseShow ? View.VISIBLE : View.GONE);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogUtil.dismissDialog();
                }
            });
        }
    }

}
