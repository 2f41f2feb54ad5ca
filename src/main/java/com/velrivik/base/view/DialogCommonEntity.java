/*
 * Plain holder of public fields that CommonTipDialog and CommonInputDialog read to set text,
 * colors, sizes, buttons and listeners; the tip dialog uses the left and right clicks, and the
 * input dialog uses inputClick.
 */
package com.velrivik.base.view;

import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;

public class DialogCommonEntity {
    public DialogInterface.OnDismissListener dismissListener;
    public String title;
    /**
     * Colors and sizes use -1 for unset, while resource ids use 0.
     */
    public int titleColor = -1;
    public int titleSize = -1;
    public String msg;
    public Spanned htmlMsg;
    public int msgColor = -1;
    public int msgSize = -1;
    public int msgGravity;
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;

    public View.OnClickListener leftClick;
    public View.OnClickListener rightClick;
    public String leftBtnText;
    public String rightBtnText;
    public int leftIconRes;
    public int rightIconRes;
    public int leftTextColorRes;
    public int rightTextColorRes;

    public OnInputClickListener inputClick;
    /**
     * When false, the input dialog's confirm button is disabled whenever the typed text is blank.
     */
    public boolean allowEmpty = false;
    public int inputColor = -1;
    public int inputHintColor = -1;
    public int inputSize = -1;
    public int inputMaxLength = -1;
    public String input;
    public String inputHint;
    public boolean isCloseShow = false;

    /**
     * Both methods receive the input dialog's current text, typed as Object.
     */
    public interface OnInputClickListener {
        void onLeft(Object obj);

        void onRight(Object obj);
    }

}
