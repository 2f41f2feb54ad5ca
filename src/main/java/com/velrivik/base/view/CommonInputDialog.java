/*
 * Builds and immediately shows a full-width dialog with a text input, configured from a
 * DialogCommonEntity. The constructor inflates the layout and applies the cancel and dismiss
 * settings. It then has setView fill the title, input field and both buttons, shows the dialog,
 * and stretches its window to full width. Button clicks either pass the current input to
 * entity.inputClick or close the dialog. An optional text watcher keeps the confirm button
 * disabled while the input is blank.
 */
package com.velrivik.base.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.velrivik.base.R;
import com.velrivik.base.utils.DialogUtil;

public class CommonInputDialog extends Dialog {
    private View dialogView;

    /**
     * The constructor shows the dialog itself, so every entity field has to be filled in before
     * construction.
     */
    public CommonInputDialog(Context context, DialogCommonEntity entity) {
        super(context, R.style.dialog_NoTitle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_common_input, null);
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        }
        setContentView(dialogView);
        setCancelable(entity.cancelable);
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside);
        setOnDismissListener(entity.dismissListener);

        setView(entity, dialogView);
        show();
        // Setting the window attributes makes the dialog span the screen width while its height
        // wraps the content.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
    }

    private void setView(final DialogCommonEntity entity, View dialogView) {
        TextView titleView = dialogView.findViewById(R.id.text_title);
        final InputLayoutView inputContent = dialogView.findViewById(R.id.input_content); //输入框
        TextView cancelBtn = dialogView.findViewById(R.id.text_cancel);
        final TextView btnRight = dialogView.findViewById(R.id.text_confirm);
        // Each view lookup is null-checked, so a layout without one of these ids just skips that
        // part of the setup.
        if (titleView != null) {
            if (!TextUtils.isEmpty(entity.title)) {
                titleView.setText(entity.title);
            } else {
                titleView.setVisibility(View.GONE);
            }
            // A size of 0 or below, including the default -1, leaves the layout's size; a positive
            // value goes to TextView.setTextSize, which reads it as sp.
            if (entity.titleSize > 0) {
                titleView.setTextSize(entity.titleSize);
            }
            // -1 marks an unset color, so opaque white, whose ARGB int is also -1, cannot be
            // chosen through this field.
            if (entity.titleColor != -1) {
                titleView.setTextColor(entity.titleColor);
            }
        }
        if (inputContent != null) {
            if (!TextUtils.isEmpty(entity.input)) {
                inputContent.setText(entity.input);
            }
            if (!TextUtils.isEmpty(entity.inputHint)) {
                inputContent.setHint(entity.inputHint);
            }
            if (entity.inputSize > 0) {
                inputContent.setTextSize(entity.inputSize);
            }
            if (entity.inputColor != -1) {
                inputContent.setTextColor(entity.inputColor);
            }
            if (entity.inputHintColor != -1) {
                inputContent.setHintTextColor(entity.inputHintColor);
            }
            // Unlike the other numeric checks, 0 passes this test, so an inputMaxLength of 0 is
            // applied; only the default -1 is skipped.
            if (entity.inputMaxLength > -1) {
                inputContent.setMaxLength(entity.inputMaxLength);
            }
            // The watcher is added after the initial text is set, so it reacts only to later
            // edits; nothing here sets the confirm button's state before the first edit.
            inputContent.input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // With allowEmpty false, confirm is enabled only for non-whitespace text: "  "
                    // trims to length 0, which disables the button and dims it to 0.6 alpha, while
                    // "a " enables it at full alpha. With allowEmpty true the watcher changes
                    // nothing.
                    if (btnRight != null && !entity.allowEmpty) {
                        btnRight.setEnabled(s.toString().trim().length() > 0);
                        if (btnRight.isEnabled()) {
                            btnRight.setAlpha(1f);
                        } else {
                            btnRight.setAlpha(0.6f);
                        }
                    }
                }
            });
        }
        if (cancelBtn != null) {
            if (!TextUtils.isEmpty(entity.leftBtnText)) {
                cancelBtn.setText(entity.leftBtnText);
                // With inputClick set, each button passes the current input text to onLeft or
                // onRight and leaves closing the dialog to the listener.
                if (entity.inputClick != null) {
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            entity.inputClick.onLeft(inputContent.getText());
                        }
                    });
                } else {
                    // Without inputClick, the left button calls DialogUtil.dismissDialog(), while
                    // the right button calls this dialog's own dismiss().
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
            // These color fields hold resource ids, not color ints, so 0 rather than -1 marks them
            // as unset.
            if (entity.leftTextColorRes != 0) {
                cancelBtn.setTextColor(getContext().getResources().getColor(entity.leftTextColorRes));
            }
        }
        if (btnRight != null) {
            if (!TextUtils.isEmpty(entity.rightBtnText)) {
                btnRight.setText(entity.rightBtnText);
                if (entity.inputClick != null) {
                    btnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            entity.inputClick.onRight(inputContent.getText());
                        }
                    });
                } else {
                    btnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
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
    }
}
