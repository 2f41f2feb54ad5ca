/*
 * Reads and builds six-field cron strings by splitting on whitespace and indexing fields: for "0
 * 30 7 ? * 2,4", hour is 7, minute 30 and week "2,4". getCronTime builds the same shape back, and
 * the week field can be turned into localized short day names.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormatSymbols;

/**
 * 定时任务的cron表达式（秒 分 时 日 月 周，周1为星期日）
 */
public class CronUtil {

    private static String[] fields(String cron) {
        return cron == null ? new String[0] : cron.trim().split("\\s+");
    }

    public static int cronToHour(String cron) {
        String[] f = fields(cron);
        // A missing field gives 0, but a non-numeric hour such as * throws NumberFormatException.
        return f.length > 2 ? Integer.parseInt(f[2]) : 0;
    }

    public static int cronToMinute(String cron) {
        String[] f = fields(cron);
        return f.length > 1 ? Integer.parseInt(f[1]) : 0;
    }

    /**
     * 周字段，showText为true时转成星期名称
     */
    public static String cronToWeek(Context context, String cron, boolean showText) {
        String[] f = fields(cron);
        String week = f.length > 5 ? f[5] : "?";
        return showText ? weekText(week, " ") : week;
    }

    /**
     * 由时、分、周生成cron表达式
     */
    public static String getCronTime(int hour, int minute, String week) {
        // Empty or ? gives a daily expression, e.g. 7:05 becomes "0 5 7 * * ?"; a list like "2,4"
        // gives "0 5 7 ? * 2,4".
        if (TextUtils.isEmpty(week) || "?".equals(week)) {
            return "0 " + minute + " " + hour + " * * ?";
        }
        return "0 " + minute + " " + hour + " ? * " + week;
    }

    /**
     * 时间 HH:mm
     */
    public static String getTime(String cron) {
        return String.format("%02d:%02d", cronToHour(cron), cronToMinute(cron));
    }

    public static String getWeekCycle(Context context, String cron) {
        return getWeekCycle(context, cron, " ");
    }

    /**
     * 重复的星期名称，用separator分隔
     */
    public static String getWeekCycle(Context context, String cron, String separator) {
        String week = cronToWeek(context, cron, false);
        // ? yields an empty string, while * comes back unchanged.
        return "?".equals(week) ? "" : weekText(week, separator);
    }

    private static String weekText(String week, String separator) {
        if ("*".equals(week) || "?".equals(week)) {
            return week;
        }
        // The short weekday array is indexed 1 for Sunday through 7 for Saturday, matching this
        // day numbering, so "1,7" becomes Sunday and Saturday in the default locale.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        StringBuilder sb = new StringBuilder();
        for (String day : week.split(",")) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            // Non-numeric entries such as ranges throw; numbers outside 1 to 7 are kept as typed.
            int d = Integer.parseInt(day.trim());
            sb.append(d >= 1 && d <= 7 ? names[d] : day);
        }
        return sb.toString();
    }
}
