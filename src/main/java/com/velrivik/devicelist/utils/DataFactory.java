/*
 * Builds fixed lists of display strings: temperature steps, hours, minutes, the current and next
 * year with a label for every day, and six blank period slots. It also converts between two week
 * orderings. The weeks array and Calendar.DAY_OF_WEEK start on Sunday. getTodayWeekIndex and
 * getWeekIndexByWeekName return a Monday-first index, where Monday is 0 and Sunday is 6. All
 * members are static, and the date methods read the shared months and weeks arrays.
 */
package com.velrivik.devicelist.utils;

import com.velrivik.devicelist.entity.PeriodTemp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DataFactory {
    public static int errorCode = -1;

    /**
     * Indexed by the 0-based Calendar.MONTH value, so months[0] is January.
     */
    public static String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Sunday-first, matching Calendar.DAY_OF_WEEK minus one; getMonthDateList prefixes day labels
     * with these, and getWeekIndexByWeekName matches against them.
     */
    public static String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};


    public static List<String> getBoostModeTem() {
        List<String> list = new ArrayList<>();

        // Gives 61 values from i = 5 to 65, with temp rising 0.5 per step: i = 5 gives 5.0, i = 6
        // gives 5.5 and i = 65 gives 35.0.
        for (int i = 5; i <= 65; i++) {
            float temp = (i - 5) * 0.5f + 5;
            // Pads single-digit temperatures so labels keep equal width, e.g. 5.0 becomes "05.0˚"
            // while 12.5 stays "12.5˚".
            if (temp < 10) {
                list.add("0" + temp + "˚");
            } else {
                list.add(temp + "˚");
            }
        }

        return list;
    }


    public static ArrayList<String> getHourList() {
        ArrayList<String> list = new ArrayList<>();

        for (int i = 0; i < 24; i++) {
            // Zero-pads to two digits, so 0 to 23 become "00" to "23".
            list.add((i < 10 ? "0" : "") + i);
        }

        return list;
    }

    public static ArrayList<String> getStep10MinuteList() {
        ArrayList<String> list = new ArrayList<>();

        for (int i = 0; i < 6; i++) {
            // Six entries, 00 to 50 in steps of ten; only minute 0 needs the padding.
            int minute = i * 10;
            list.add((minute < 10 ? "0" : "") + minute);
        }

        return list;
    }

    public static ArrayList<String> getStep1MinuteList() {
        ArrayList<String> list = new ArrayList<>();

        for (int i = 0; i < 60; i++) {
            list.add((i < 10 ? "0" : "") + i);
        }

        return list;
    }

    public static ArrayList<String> getHolidayYearList() {
        ArrayList<String> list = new ArrayList<>();

        // Always two entries: the current year and the one after it, as plain strings.
        int startYear = Calendar.getInstance().get(Calendar.YEAR);

        for (int i = startYear; i < startYear + 2; i++) {
            list.add(i + "");
        }

        return list;
    }

    public static HashMap<String, ArrayList<String>> getHolidayDateList() {
        HashMap<String, ArrayList<String>> yearValue = new HashMap<>();
        List<String> years = getHolidayYearList();
        // Today's fields are read once, before the loop, because getMonthDateList calls
        // calendar.set on this same instance and would otherwise move the reference date away from
        // today.
        Calendar calendar = Calendar.getInstance();
        int todayYear = calendar.get(Calendar.YEAR);
        int todayMonth = calendar.get(Calendar.MONTH);
        int todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        for (String year : years) {
            int y = Integer.valueOf(year);
            // Gregorian rule: divisible by 400, or by 4 but not by 100; used only to give February
            // 28 or 29 days.
            boolean isLeapYear = (y % 400 == 0) || (y % 100 != 0 && y % 4 == 0);

            ArrayList<String> monthValue = new ArrayList<>();

            for (int i = 0; i < 12; i++) {
                monthValue.addAll(getMonthDateList(calendar, y, isLeapYear, i, todayYear, todayMonth, todayDay));
            }

            // Keys are the year strings from getHolidayYearList; each value holds 365 or 366
            // labels in calendar order, starting with January 1.
            yearValue.put(year, monthValue);
        }

        return yearValue;
    }

    /**
     * Produces one label per day of the 0-based month and puts "Today" in today's place; the
     * passed Calendar is overwritten for every other day, so callers must not rely on its value
     * afterwards.
     */
    private static ArrayList<String> getMonthDateList(Calendar calendar, int year, boolean isLeapYear, int month, int todayYear, int todayMonth, int todayDay) {
        ArrayList<String> dataList = new ArrayList<>();

        int days = 31;
        // month is 0-based, so 1 is February and 3, 5, 8 and 10 are the 30-day months; all others
        // keep 31.
        switch (month) {
            case 1://Feb
                days = isLeapYear ? 29 : 28;
                break;
            case 3: //Apr
            case 5: //Jun
            case 8: //Sep
            case 10://Nov
                days = 30;
                break;
            default:
        }


        for (int day = 1; day <= days; day++) {
            if (year == todayYear && month == todayMonth && day == todayDay) {
                dataList.add("Today");
            } else {
                String monthStr = months[month];
                // Setting the date and then reading DAY_OF_WEEK (1 for Sunday to 7 for Saturday)
                // gives w in 0..6, which indexes the Sunday-first weeks array. The label is
                // weekday, month abbreviation and unpadded day, so month 0 and day 5 end in "Jan
                // 5".
                calendar.set(year, month, day);
                int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                String weekStr = weeks[w];
                String value = weekStr + " " + monthStr + " " + day;

                dataList.add(value);
            }
        }

        return dataList;
    }


    /**
     * Six periods named P1 to P6 in that order, each with time and temperature both set to -1.
     */
    public static ArrayList<PeriodTemp> getInitV2PeriodData() {
        ArrayList<PeriodTemp> list = new ArrayList<>();

        PeriodTemp p1 = new PeriodTemp();
        p1.setPmName("P1");
        p1.setTime(-1);
        p1.setTemperature(-1);
        list.add(p1);

        PeriodTemp p2 = new PeriodTemp();
        p2.setPmName("P2");
        p2.setTime(-1);
        p2.setTemperature(-1);
        list.add(p2);

        PeriodTemp p3 = new PeriodTemp();
        p3.setPmName("P3");
        p3.setTime(-1);
        p3.setTemperature(-1);
        list.add(p3);

        PeriodTemp p4 = new PeriodTemp();
        p4.setPmName("P4");
        p4.setTime(-1);
        p4.setTemperature(-1);
        list.add(p4);

        PeriodTemp p5 = new PeriodTemp();
        p5.setPmName("P5");
        p5.setTime(-1);
        p5.setTemperature(-1);
        list.add(p5);

        PeriodTemp p6 = new PeriodTemp();
        p6.setPmName("P6");
        p6.setTime(-1);
        p6.setTemperature(-1);
        list.add(p6);

        return list;
    }

    /**
     * Converts today's Sunday-first DAY_OF_WEEK into a Monday-first index, Monday 0 through Sunday
     * 6; the default branch leaves 0.
     */
    public static int getTodayWeekIndex() {
        int index = 0;
        Calendar calendar = Calendar.getInstance();
        int w = calendar.get(Calendar.DAY_OF_WEEK);
        switch (w) {
            //Monday
            case Calendar.MONDAY:
                index = 0;
                break;
            //Tuesday
            case Calendar.TUESDAY:
                index = 1;
                break;
            //Wednesday
            case Calendar.WEDNESDAY:
                index = 2;
                break;
            //Thursday
            case Calendar.THURSDAY:
                index = 3;
                break;
            //Friday
            case Calendar.FRIDAY:
                index = 4;
                break;
            //Saturday
            case Calendar.SATURDAY:
                index = 5;
                break;
            //Sunday
            case Calendar.SUNDAY:
                index = 6;
                break;
            default:
        }

        return index;
    }

    /**
     * Takes a label from the weeks array and returns the same Monday-first index as
     * getTodayWeekIndex, so the Sunday label gives 6. Any other string, including null, falls
     * through to 0, which cannot be told apart from Monday.
     */
    public static int getWeekIndexByWeekName(String weekName) {
        //周日 周一 周二 周三 周四 周五 周六
        int index = 0;
        if (weeks[0].equals(weekName)) {
            //周日
            index = 6;
        } else if (weeks[1].equals(weekName)) {
            //周一
            index = 0;
        } else if (weeks[2].equals(weekName)) {
            //周二
            index = 1;
        } else if (weeks[3].equals(weekName)) {
            //周三
            index = 2;
        } else if (weeks[4].equals(weekName)) {
            //周四
            index = 3;
        } else if (weeks[5].equals(weekName)) {
            //周五
            index = 4;
        } else if (weeks[6].equals(weekName)) {
            //周六
            index = 5;
        }
        return index;
    }

}
