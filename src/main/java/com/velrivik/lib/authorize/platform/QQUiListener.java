/*
 * Base for QQ SDK UI listeners that sends errors and cancellations to a login callback, which may
 * be null, logging each event first. It is abstract, so subclasses must supply the remaining
 * listener behaviour, such as handling a completed result.
 */
package com.velrivik.lib.authorize.platform;

import com.orhanobut.logger.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.velrivik.lib.authorize.interfaces.IAuthorizeLoginCallback;

/**
 * QQ UI线程回调
 */
public abstract class QQUiListener implements IUiListener {
    /**
     * Set once by the constructor and may be null, so each forwarding method checks it before use.
     */
    private IAuthorizeLoginCallback callback;

    public QQUiListener(IAuthorizeLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(UiError error) {
        // The error's code and message are passed to the callback unchanged.
        Logger.i("IQQUiListener-->onError:" + error);
        if (callback != null)
            callback.onError(error.errorCode, error.errorMessage);
    }

    @Override
    public void onCancel() {
        Logger.i("IQQUiListener-->onCancel");
        if (callback != null)
            callback.onCancel();
    }
}
