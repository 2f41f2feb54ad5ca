/*
 * Keeps static state for one loading dialog, the context it was built for, and one common dialog.
 * showLoading reuses the loading dialog while the context stays the same and rebuilds it
 * otherwise; every show method first checks canShow and does nothing for a null or finishing
 * activity context. Each common-dialog method closes the previous one through dismissDialog before
 * storing the new one, so only the latest can be closed later.
 */
package com.velrivik.base.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velrivik.base.R;
import com.velrivik.base.view.CommonBottomDialog;
import com.velrivik.base.view.CommonInputDialog;
import com.velrivik.base.view.CommonTipBottomDialog;
import com.velrivik.base.view.CommonTipDialog;
import com.velrivik.base.view.DialogCommonBottomEntity;
import com.velrivik.base.view.DialogCommonEntity;

/**
 * 显示加载框和通用对话框；同一时间只保留一个通用对话框，dismissDialog关闭它
 */
public class DialogUtil {
    /**
     * Static references keep the dialog and its context reachable until dismissLoading clears
     * them.
     */
    private static Dialog loadingDialog;
    private static Context loadingContext;
    private static Dialog commonDialog;

    public static void showLoading(Context context, String msg) {
        showLoading(context, msg, false);
    }

    public static void showLoading(Context context, String msg, boolean cancelable) {
        if (!canShow(context)) {
            return;
        }
        // Example: showLoading(a, "x") then showLoading(a, "y") only changes the text;
        // showLoading(b, ...) dismisses the dialog of a and builds a new one for b.
        if (loadingDialog == null || loadingContext != context) {
            dismissLoading();
            loadingContext = context;
            loadingDialog = new Dialog(context, R.style.dialog_NoTitle);
            loadingDialog.setContentView(R.layout.dialog_loading);
        }
        TextView msgView = loadingDialog.findViewById(R.id.tv_loading_msg);
        msgView.setText(msg);
        // A null or empty message hides the message view.
        msgView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        loadingDialog.setCancelable(cancelable);
        // Touches outside never cancel; only back can, and only when cancelable is true.
        loadingDialog.setCanceledOnTouchOutside(false);
        // A dialog cancelled by back stays stored while hidden, so the next call with the same
        // context shows it again.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public static void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // 所属页面已关闭
            }
        }
        // Cleared even when the dialog was already hidden, so the next showLoading builds a fresh
        // one.
        loadingDialog = null;
        loadingContext = null;
    }

    public static boolean isLoading() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public static Dialog showCommonTipDialog(Context context, DialogCommonEntity entity) {
        if (!canShow(context)) {
            // Returns null when nothing can be shown, so callers must check.
            return null;
        }
        dismissDialog();
        commonDialog = new CommonTipDialog(context, entity);
        return commonDialog;
    }

    public static Dialog showCommonTipBottomDialog(Context context, DialogCommonEntity entity) {
        if (!canShow(context)) {
            return null;
        }
        dismissDialog();
        commonDialog = new CommonTipBottomDialog(context, entity);
        return commonDialog;
    }

    public static Dialog showCommonInputDialog(Context context, DialogCommonEntity entity) {
        if (!canShow(context)) {
            return null;
        }
        dismissDialog();
        commonDialog = new CommonInputDialog(context, entity);
        return commonDialog;
    }

    public static Dialog showCommonBottomDialog(Context context, DialogCommonBottomEntity entity) {
        if (!canShow(context)) {
            return null;
        }
        dismissDialog();
        commonDialog = new CommonBottomDialog(context, entity);
        return commonDialog;
    }

    /**
     * 在底部显示view
     */
    public static Dialog showBottomDialog(Context context, View view, boolean cancelable) {
        if (!canShow(context)) {
            return null;
        }
        dismissDialog();
        Dialog dialog = new Dialog(context, R.style.dialog_NoTitle);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        // Outside touches follow cancelable here, unlike the loading dialog.
        dialog.setCanceledOnTouchOutside(cancelable);
        Window win = dialog.getWindow();
        if (win != null) {
            win.setWindowAnimations(R.style.Dialog_Anim_Bottom);
            win.setGravity(Gravity.BOTTOM);
            // Full width at the bottom of the screen, with height wrapping the content.
            win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        commonDialog = dialog;
        return dialog;
    }

    /**
     * 关闭当前的通用对话框
     */
    public static void dismissDialog() {
        if (commonDialog != null && commonDialog.isShowing()) {
            try {
                commonDialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // 所属页面已关闭
            }
        }
        commonDialog = null;
    }

    private static boolean canShow(Context context) {
        // Any non-Activity context passes this check.
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }
}
