/*
 * Shows a bottom-anchored dialog that picks a birth date with year, month and day wheels and
 * reports it as zero-padded strings. onCreate finds the views, attaches the wheel listeners and
 * then loads years from 1900 to the current year, months 01 to 12, and a day list built for the
 * chosen month and year. The mSelected strings are the shared state: wheel listeners update them
 * and move the wheels back to today when the selection lies in the future. Confirm passes the
 * strings to the listener and closes the dialog.
 */
package com.velrivik.base.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velrivik.base.R;
import com.velrivik.base.view.wheel.WheelPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BirthdaySelectDialog extends Dialog implements View.OnClickListener {

    private TextView mTextCancel;
    private TextView mTextConfirm;
    private WheelPicker mWpYear;
    private WheelPicker mWpMonth;
    private WheelPicker mWpDay;

    /**
     * Kept as zero-padded strings matching the wheel items, so revertSelected can compare them
     * with equals and checkDayInvalid can join them into a parseable date.
     */
    private String mSelectedYear = "1990";
    private String mSelectedMonth = "01";
    private String mSelectedDay = "01";

    /**
     * Refers to the nested interface at the end of this class, which shadows the dialog's
     * inherited listener type.
     */
    private OnClickListener mOnClickListener;

    /**
     * Applied in onCreate to both back-key cancelling and touches outside the window.
     */
    private boolean isCanCancel;

    public BirthdaySelectDialog(Context context, boolean isCanCancel) {
        super(context, R.style.dialog_NoTitle);
        this.isCanCancel = isCanCancel;
    }

    public BirthdaySelectDialog(Context context) {
        this(context, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_birthday_select);

        // initView must run first because the other two use the fields it sets.
        initView();
        initListener();
        initData();

        setCancelable(isCanCancel);
        setCanceledOnTouchOutside(isCanCancel);


        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);

        getWindow().setWindowAnimations(R.style.Dialog_Anim_Bottom);

    }

    private void initView() {
        mTextCancel = findViewById(R.id.text_cancel);
        mTextConfirm = findViewById(R.id.text_confirm);

        mWpYear = findViewById(R.id.wp_year);
        mWpMonth = findViewById(R.id.wp_month);
        mWpDay = findViewById(R.id.wp_day);
    }

    private void initListener() {
        mTextCancel.setOnClickListener(this);
        mTextConfirm.setOnClickListener(this);

        mWpYear.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                mSelectedYear = (String) data;
                // A year change can move February between 28 and 29 days, so the day list is
                // rebuilt after the future-date check.
                checkDayInvalid();
                updateDay(Integer.parseInt(mSelectedYear), Integer.parseInt(mSelectedMonth));
            }
        });
        mWpMonth.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                mSelectedMonth = (String) data;
                checkDayInvalid();
                updateDay(Integer.parseInt(mSelectedYear), Integer.parseInt(mSelectedMonth));
            }
        });

        mWpDay.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                mSelectedDay = (String) data;
                checkDayInvalid();
            }
        });

    }

    /**
     * Parses the selection and, if it lies after now, moves the wheels to today. Today parses to
     * midnight, not after the current time, so today stays selectable. SimpleDateFormat is lenient
     * by default, so a day past the month's end rolls into the next month instead of raising
     * ParseException.
     */
    private void checkDayInvalid() {
        long now = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        try {
            Date dateTime = sdf.parse(mSelectedYear + "/" + mSelectedMonth + "/" + mSelectedDay);
            if (dateTime.getTime() > now) {
                String time = getSysYear() + "/" + getSysMonth() + "/" + getSysDay();
                revertSelected(time);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        List<String> mYearData = new ArrayList<>();
        List<String> mMonthData = new ArrayList<>();
        // Years run from 1900 through the current year inclusive.
        for (int i = 1900; i <= Integer.parseInt(getSysYear()); i++) {
            mYearData.add(String.valueOf(i));
        }
        for (int i = 1; i <= 12; i++) {
            String month = String.valueOf(i);
            // Pads to two digits so items match getSysMonth output and the default "01".
            if (month.length() < 2) {
                month = "0" + month;
            }
            mMonthData.add(month);
        }
        mWpYear.setData(mYearData);
        mWpMonth.setData(mMonthData);
        mWpYear.setSelectedItemPosition(mYearData.indexOf("1990"));

        updateDay(Integer.parseInt(mSelectedYear), Integer.parseInt(mSelectedMonth));
    }


    /**
     * 更新日变化
     */
    public void updateDay(int year, int month) {
        int currentDay = 0;
        // Months 4, 6, 9 and 11, and any other value, fall to the default of 30 days.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                currentDay = 31;
                break;
            case 2:
                currentDay = isLeapYear(year) ? 29 : 28;
                break;
            default:
                currentDay = 30;
                break;
        }
        List<String> mDayData = new ArrayList<String>();
        for (int i = 1; i <= currentDay; i++) {
            String month_ = String.valueOf(i);
            if (month_.length() < 2) {
                month_ = "0" + month_;
            }
            mDayData.add(month_);
        }

        mWpDay.setData(mDayData);
        // The day wheel keeps its current position, and mSelectedDay takes the label at that index
        // in the new list.
        mSelectedDay = mDayData.get(mWpDay.getCurrentItemPosition());
    }

    /**
     * 获取当前年份
     *
     * @return String 当前年份
     */
    public static String getSysYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * 获取当前月份
     *
     * @return String 当前月份
     */
    public static String getSysMonth() {
        // Calendar.MONTH is zero-based, so 1 is added before padding; January becomes "01".
        String month = String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
        if (month.length() < 2) {
            month = "0" + month;
        }
        return month;
    }

    /**
     * 获取当前日期
     *
     * @return String 日期
     */
    public static String getSysDay() {
        String day = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        if (day.length() < 2) {
            day = "0" + day;
        }
        return day;
    }

    private boolean isLeapYear(int year) {
        boolean isLeap = false;
        // Century years are leap only when divisible by 400, others when divisible by 4: 1900 is
        // not leap, 2000 and 1996 are.
        if (year % 100 == 0) {
            if (year % 400 == 0) {
                isLeap = true;
            }
        } else if (year % 4 == 0) {
            isLeap = true;
        }
        return isLeap;
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Confirm hands the current strings to the listener, if one is set, then closes; cancel
        // only closes.
        if (v.getId() == R.id.text_confirm) {
            if (mOnClickListener != null) {
                mOnClickListener.onConfirm(mSelectedYear, mSelectedMonth, mSelectedDay);
            }
            dismiss();
        } else if (v.getId() == R.id.text_cancel) {
            dismiss();
        }
    }

    public void show(String time) {
        // super.show runs first so onCreate has built and filled the wheels that revertSelected
        // reads; time must be yyyy/MM/dd with two-digit month and day, such as 1995/03/07.
        super.show();
        revertSelected(time);
    }

    private void revertSelected(String time) {
        String[] t = time.split("/");
        // Input that does not split into exactly three parts leaves the wheels unchanged.
        if (t == null || t.length != 3) {
            return;
        }
        // Only wheels whose value differs are moved; a value not found among a wheel's items, or
        // an empty part, selects index 0, so an unknown year selects 1900.
        if (!mSelectedYear.equals(t[0])) {
            int index = 0;
            for (int i = 0; i < mWpYear.getData().size(); i++) {
                if (!TextUtils.isEmpty(t[0]) && t[0].equals(mWpYear.getData().get(i))) {
                    index = i;
                    break;
                }
            }
            mWpYear.setSelectedItemPosition(index);
        }
        if (!mSelectedMonth.equals(t[1])) {
            int index = 0;
            for (int i = 0; i < mWpMonth.getData().size(); i++) {
                if (!TextUtils.isEmpty(t[1]) && t[1].equals(mWpMonth.getData().get(i))) {
                    index = i;
                    break;
                }
            }
            mWpMonth.setSelectedItemPosition(index);
        }
        if (!mSelectedDay.equals(t[2])) {
            int index = 0;
            for (int i = 0; i < mWpDay.getData().size(); i++) {
                if (!TextUtils.isEmpty(t[2]) && t[2].equals(mWpDay.getData().get(i))) {
                    index = i;
                    break;
                }
            }
            mWpDay.setSelectedItemPosition(index);
        }
    }

    public interface OnClickListener {
        /**
         * 确认
         *
         * @param year          年
         * @param month         月
         * @param day           日
         */
        void onConfirm(String year, String month, String day);
    }
}
