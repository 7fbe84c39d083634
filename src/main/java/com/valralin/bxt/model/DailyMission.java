/*
 * Records one day's mission state for a week label: a SUCCESS, FAIL or NONE status, an extra
 * string, and the button drawable that matches the status.
 */
package com.valralin.bxt.model;

import com.valralin.bxt.R;

public class DailyMission {

    private String week;
    private Status status;
    private String extra;

    public DailyMission() {
    }

    /**
     * Starts as NONE; the no-argument constructor leaves status null instead.
     */
    public DailyMission(String week) {
        this.week = week;
        this.status = Status.NONE;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public Status getStatus() {
        return status;
    }

    public int getStatusBg() {
        // SUCCESS and FAIL get their own drawables; NONE falls through to the default one.
        if(status.equals(Status.SUCCESS)){
            return R.drawable.btn_mission_success;
        } else if(status.equals(Status.FAIL)){
            return R.drawable.btn_mission_fail;
        }
        return R.drawable.btn_mission_default;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public enum Status {
        SUCCESS,
        FAIL,
        NONE
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }
}
