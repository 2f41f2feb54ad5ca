/*
 * Lets a listener take over the context menu's paste. While an OnPasteListener is set, a paste
 * hands the first clipboard item to the listener as trimmed text instead of inserting it. Without
 * a listener, or for any other menu item, normal EditText handling applies.
 */
package com.velrivik.tsmart.user.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 验证码输入框：拦截粘贴，把剪贴板文字交给OnPasteListener（由CustomSmsCode逐字填入）
 */
public class CustomEditText extends AppCompatEditText {
    private OnPasteListener onPasteListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPasteListener(OnPasteListener onPasteListener) {
        this.onPasteListener = onPasteListener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste && onPasteListener != null) {
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = cm == null ? null : cm.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                // coerceToText turns URI or Intent clip items into text too; a null result is
                // passed on as an empty string.
                CharSequence text = clip.getItemAt(0).coerceToText(getContext());
                onPasteListener.onPaste(text == null ? "" : text.toString().trim());
            }
            // Returns true even when the clipboard is empty or unavailable, so nothing is pasted
            // and the listener is not called.
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    public interface OnPasteListener {
        void onPaste(String code);
    }
}
