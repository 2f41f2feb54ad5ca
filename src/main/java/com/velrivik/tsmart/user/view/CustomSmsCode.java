/*
 * Builds a four-box verification code entry on top of one hidden input field: each character typed
 * or pasted into et_code is moved into the codes list, the field is cleared, and the list is
 * mirrored into the four display boxes. A Handler loop redraws a fake cursor every 500 ms under
 * the next empty box, while setColor highlights the line beside it. The delete key pops the last
 * character, and the complete callback fires whenever a character is accepted while four are held.
 * A countdown helper owns the resend button; startCount, finishCount and the send listener let the
 * host drive it.
 */
package com.velrivik.tsmart.user.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.velrivik.base.utils.SingleToast;
import com.velrivik.tsmart.user.R;
import com.velrivik.tsmart.user.utils.SmsCodeCountDown;

import java.util.ArrayList;
import java.util.List;

public class CustomSmsCode extends RelativeLayout {
    private Context context;
    private EditText tv_code1, tv_code2, tv_code3, tv_code4;
    private View viewCursor1, viewCursor2, viewCursor3, viewCursor4;             //模拟光标
    private View v1, v2, v3, v4;                                                 //模拟光标右侧的竖线
    /**
     * Hidden field that actually receives keyboard and paste input; the four tv_code boxes only
     * display what codes holds.
     */
    private CustomEditText et_code;                                              //用于接收输入字符的输入框
    private TextView tv_resend;                                                  //重发验证码按钮
    /**
     * Holds one single-character string per filled box, in order; its size (0 to 4) is the current
     * input position read by showCode, setColor and showCursor.
     */
    private List<String> codes = new ArrayList<>();                              //存储输入的字符
    private List<View> viewCursors = new ArrayList<>();                          //用于存储四个光标
    /**
     * Flipped on every showCursor call, so the cursor at the current position alternates between
     * visible and hidden on each 500 ms tick.
     */
    private boolean isShowCursor = true;                                         //是否显示光标标识，true代表显示，false代表隐藏

    private InputMethodManager imm;
    private SmsCodeCountDown smsCodeCountDown;
    private onCompleteCallback mOnCompleteCallback;
    private OnSendSmsCodeListener onSendSmsCodeListener;

    public CustomSmsCode(Context context) {
        super(context);
        this.context = context;
        loadView();
    }

    public CustomSmsCode(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadView();
    }

    /**
     * The handler and textWatcher fields are initialized before any constructor body runs, so the
     * first blink message posted in initView and the watcher added in initEvent find them ready.
     */
    private void loadView(){
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        initView(LayoutInflater.from(context).inflate(R.layout.user_phone_code, this));
        initEvent();
    }
    private void initView(View rootView){
        tv_code1 = rootView.findViewById(R.id.tv_code1);
        tv_code2 = rootView.findViewById(R.id.tv_code2);
        tv_code3 = rootView.findViewById(R.id.tv_code3);
        tv_code4 = rootView.findViewById(R.id.tv_code4);
        viewCursor1 = rootView.findViewById(R.id.cursor_1);
        viewCursor2 = rootView.findViewById(R.id.cursor_2);
        viewCursor3 = rootView.findViewById(R.id.cursor_3);
        viewCursor4 = rootView.findViewById(R.id.cursor_4);
        viewCursors.add(viewCursor1);
        viewCursors.add(viewCursor2);
        viewCursors.add(viewCursor3);
        viewCursors.add(viewCursor4);
        et_code = rootView.findViewById(R.id.et_code);
        tv_resend = rootView.findViewById(R.id.tv_resend_sms_code);
        v1 = rootView.findViewById(R.id.v1);
        v2 = rootView.findViewById(R.id.v2);
        v3 = rootView.findViewById(R.id.v3);
        v4 = rootView.findViewById(R.id.v4);

        //重发验证码倒计时控制
        smsCodeCountDown = new SmsCodeCountDown(60000, 1000);
        // The countdown helper drives tv_resend directly; the same resend string is given as both
        // the running and the finished text.
        smsCodeCountDown.setSmsCodeBtn(tv_resend);
        smsCodeCountDown.setCountDownText(context.getResources().getString(R.string.user_resend_ver_code));
        smsCodeCountDown.setFinishText(context.getResources().getString(R.string.user_resend_ver_code));

        //控制光标闪烁频率
        handler.sendEmptyMessageDelayed(SHOW_CURSOR, 500);
    }
    private void initEvent(){
        //输入框文字输入监听
        et_code.addTextChangedListener(textWatcher);

        //添加键盘监听，用于删除数据
        et_code.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of the delete key is handled, so one press removes one
                // character, not two.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (codes.size() > 0) {
                        codes.remove(codes.size() - 1);
                        // showCursor posts its own next tick, so the pending one is removed first
                        // to keep a single blink loop; when the list is already empty the event is
                        // returned unconsumed to the field.
                        handler.removeMessages(SHOW_CURSOR);
                        showCode();
                        showCursor();
                        return true;
                    }
                }
                return false;
            }
        });

        et_code.setOnPasteListener(new CustomEditText.OnPasteListener() {
            @Override
            public void onPaste(String code) {
                // Each character is pushed through setText one at a time so the text watcher sees
                // a one-character text and appends it as if typed; characters past the fourth are
                // not stored. Example: pasting 1234 into empty boxes fills all four and fires the
                // complete callback. Pasting over a partly filled code is refused with a toast.
                if (codes.size() == 0) {
                    for (int i = 0; i < code.length(); i++) {
                        et_code.setText(code.substring(i, i + 1));
                    }
                } else {
                    SingleToast.show(context, context.getString(R.string.user_sms_code_paste_error));
                }
            }
        });

        //验证码发送监听
        tv_resend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping resend only notifies the host; the countdown itself is started
                // separately through startCount.
                if(onSendSmsCodeListener != null){
                    onSendSmsCodeListener.onSendCode();
                }
            }
        });


    }

    //光标闪烁
    private void showCursor() {
        // Only the cursor at index codes.size() blinks and every other one is hidden. Example:
        // with two characters entered cursor_3 toggles; with four entered no index matches, so all
        // four stay hidden.
        for (int i = 0; i < viewCursors.size(); i++) {
            if (i == codes.size()) {
                viewCursors.get(i).setVisibility(isShowCursor ? VISIBLE : INVISIBLE);
            } else {
                viewCursors.get(i).setVisibility(INVISIBLE);
            }
        }
        isShowCursor = !isShowCursor;
        handler.sendEmptyMessageDelayed(SHOW_CURSOR, 500);
    }

    //每输入一个字符，模拟四个输入框添加相应字符
    private void showCode() {
        // Boxes past the list size get empty strings, so after a delete the removed character's
        // box is cleared.
        String text_code1 = "";
        String text_code2 = "";
        String text_code3 = "";
        String text_code4 = "";
        if (codes.size() >= 1) {
            text_code1 = codes.get(0);
        }
        if (codes.size() >= 2) {
            text_code2 = codes.get(1);
        }
        if (codes.size() >= 3) {
            text_code3 = codes.get(2);
        }
        if (codes.size() >= 4) {
            text_code4 = codes.get(3);
        }
        tv_code1.setText(text_code1);
        tv_code2.setText(text_code2);
        tv_code3.setText(text_code3);
        tv_code4.setText(text_code4);
        setColor();
    }

    //输入光标指到当前输入位置，所以光标的右边竖线颜色改变
    private void setColor() {
        int color = ContextCompat.getColor(getContext(), R.color.color_divider_line_e4e6eb);
        int color2 = ContextCompat.getColor(getContext(), R.color.color_text_garnet);
        v1.setBackgroundColor(color);
        v2.setBackgroundColor(color);
        v3.setBackgroundColor(color);
        v4.setBackgroundColor(color);
        // The line at index codes.size() gets the highlight colour, capped at v4, so with three or
        // four characters v4 stays highlighted.
        if (codes.size() == 0) {
            v1.setBackgroundColor(color2);
        }
        if (codes.size() == 1) {
            v2.setBackgroundColor(color2);
        }
        if (codes.size() == 2) {
            v3.setBackgroundColor(color2);
        }
        if (codes.size() >= 3) {
            v4.setBackgroundColor(color2);
        }
    }

    //唤起输入软键盘
    public void showSoftInput() {
        if (null != imm) {
            if (null != et_code) {
                // The keyboard request runs on et_code's queue after 200 ms instead of
                // immediately; nothing happens if the input service or the field is missing.
                et_code.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imm.showSoftInput(et_code, 0);
                    }
                }, 200);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == SHOW_CURSOR){
                showCursor();
            }
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                // Only a single new character is taken; a longer text, such as several characters
                // committed at once, is cleared without being stored.
                if (s.length() == 1) {
                    /**
                     * et_code因为进行粘贴用于记录字符的地方，所以应该及时清除，下次粘贴时才能显示
                     */
                    et_code.setText("");
                    // Clearing the field re-enters this watcher with empty text, which only
                    // redraws the cursor; the field must be emptied so the next keystroke or
                    // pasted character again arrives as a one-character text.
                    if (codes.size() < 4) {
                        codes.add(s.toString());
                        showCode();
                    }
                    // Runs for every accepted single character while four are held, not only for
                    // the one that fills the last box.
                    if (codes.size() == 4) {
                        if(mOnCompleteCallback != null){
                            mOnCompleteCallback.onComplete();
                        }
                    }
                } else if (s.length() > 1) {
                    et_code.setText("");
                }
            }
            // Each text change restarts the blink cycle so the cursor moves to the new position at
            // once instead of waiting for the pending tick.
            if(handler.hasMessages(SHOW_CURSOR)){
                handler.removeMessages(SHOW_CURSOR);
            }
            showCursor();
        }
    };

    /**
     * Joins the stored characters in order; returns a shorter string, or an empty one, when fewer
     * than four boxes are filled.
     */
    public String getPhoneCode() {
        StringBuilder code = new StringBuilder();
        for (String s : codes) {
            code.append(s);
        }
        return code.toString();
    }

    public void setOnSendSmsCodeListener(OnSendSmsCodeListener onSendSmsCodeListener) {
        this.onSendSmsCodeListener = onSendSmsCodeListener;
    }

    public void setOnCompleteCallback(onCompleteCallback onCompleteCallback) {
        mOnCompleteCallback = onCompleteCallback;
    }

    public void startCount(){
        // Starts the resend countdown shown on tv_resend.
        smsCodeCountDown.startCount();
    }

    public boolean isCountDown(){
        // Reads the countdown helper's flag directly.
        return smsCodeCountDown.isCountDown;
    }

    public void finishCount(boolean isRemoveCursor){
        // Ends the countdown at once through its finish handler; passing true also removes the
        // pending blink tick, which stops the cursor loop until a text change or delete restarts
        // it.
        smsCodeCountDown.onFinish();
        if(isRemoveCursor){
            handler.removeMessages(SHOW_CURSOR);
        }
    }

    /**
     * Notified each time the resend button is tapped.
     */
    public interface OnSendSmsCodeListener {
        void onSendCode();
    }

    public interface onCompleteCallback {
        void onComplete();
    }

    //光标闪烁消息标识
    private static final int SHOW_CURSOR = 0;
}
