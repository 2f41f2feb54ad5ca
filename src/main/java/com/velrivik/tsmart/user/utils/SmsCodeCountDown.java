/*
 * Drives a send-code button from a CountDownTimer. Each tick disables the TextView and shows the
 * prefix text with the remaining seconds in brackets. On finish it re-enables the view with the
 * finish text. setSmsCodeBtn must be called first, because the ticks and both background setters
 * use the view directly.
 */
package com.velrivik.tsmart.user.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class SmsCodeCountDown extends CountDownTimer {

    /**
     * Set by startCount and cleared in onFinish; calling cancel from outside leaves it true.
     */
    public boolean isCountDown = false;
    private TextView tvSmsCode;
    private String countDownText;
    private String finishText;
    /**
     * A value of 0 means no background was set, so the background stays unchanged.
     */
    private int mUnEnableResourceId;
    private int mEnableResourceId;

    /**
     * Param1: 总计时时长
     * Param2: 计时时间间隔，如设置为1000，则每1000ms回调一次onTick
     *
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public SmsCodeCountDown(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        try {
            // Example: with countDownText "Resend", 59500 ms shows "Resend(59)" and 5400 ms shows
            // "Resend(05)".
            tvSmsCode.setText(countDownText+"("+getCountDownText(millisUntilFinished)+")");
        }catch (Exception e){
            e.printStackTrace();
        }
        // The view is disabled on every tick, so the user cannot request another code while
        // counting.
        tvSmsCode.setEnabled(false);
        if (mUnEnableResourceId != 0)
            tvSmsCode.setBackgroundResource(mUnEnableResourceId);
    }

    /**
     * Use this instead of start so that the flag is kept in sync.
     */
    public void startCount() {
        start();
        isCountDown = true;
    }

    @Override
    public void onFinish() {
        // Restores the enabled state, text and background that onTick changed.
        tvSmsCode.setEnabled(true);
        tvSmsCode.setText(finishText);
        if (mEnableResourceId != 0)
            tvSmsCode.setBackgroundResource(mEnableResourceId);
        cancel();
        isCountDown = false;
    }


    public void setSmsCodeBtn(TextView tvSmsCode) {
        this.tvSmsCode = tvSmsCode;
    }

    public void setCountDownText(String countDownText) {
        this.countDownText = countDownText;
    }

    public void setFinishText(String finishText) {
        this.finishText = finishText;
    }


    /**
     * 获取倒计时显示的数字，格式为01、09、10
     *
     * @param time 毫秒单位
     */
    private String getCountDownText(long time) {
        String timeStr = "";
        // Integer division drops the fraction, so 9999 ms shows "09". Values of 100 seconds or
        // more print all their digits.
        long second = time / 1000;
        if (second < 10) {
            timeStr = "0" + second;
        } else {
            timeStr = second + "";
        }
        return timeStr;
    }

    /**
     * Applies the background at once as well as saving it for onFinish, so the view must already
     * be set.
     */
    public void setSmscodeBtnEnableBackground(int resId){
        this.mEnableResourceId = resId;
        tvSmsCode.setBackgroundResource(resId);
    }

    /**
     * Saved for onTick and applied immediately, so the view must already be set.
     */
    public void setSmscodeBtnDisEnableBackground(int resId){
        this.mUnEnableResourceId = resId;
        tvSmsCode.setBackgroundResource(resId);
    }
}
