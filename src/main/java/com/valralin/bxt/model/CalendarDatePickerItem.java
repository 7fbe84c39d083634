/*
 * Holds one cell of a date picker grid: what kind of cell it is, the day number it shows and
 * whether it is selected.
 */
package com.valralin.bxt.model;

public class CalendarDatePickerItem {

    public enum DateViewType {
        WEEK,
        OUT_DATE,
        DISABLE_DATE,
        ENABLE_DATE
    }

    private DateViewType dateViewType;
    private int day;
    /**
     * Starts false, since neither constructor sets it; only setSelect changes it.
     */
    private boolean select;

    public CalendarDatePickerItem(DateViewType dateViewType, int day) {
        this.dateViewType = dateViewType;
        this.day = day;
    }

    public DateViewType getDateViewType() {
        return dateViewType;
    }

    public void setDateViewType(DateViewType dateViewType) {
        this.dateViewType = dateViewType;
    }

    public int getDay() {
        return day;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
