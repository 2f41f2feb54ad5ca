/*
 * Mutable bean; the boolean is read with isSelect() and written with setSelect, following JavaBean
 * naming for boolean properties.
 */
package com.velrivik.base.bean;

/**
 * 定时的星期项：显示文字与是否选中
 */
public class WeekEntity {
    private String week;
    private boolean isSelect;

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
