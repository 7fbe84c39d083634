/*
 * Groups a month's daily entries with an image URL and a from value, all read-only.
 */
package com.valralin.bxt.model;

import java.util.List;

public class DailyDateMonth {

    private String imageUrl;
    private int from;
    private List<DailyDate> dailyDates;

    public String getImageUrl() {
        return imageUrl;
    }

    public int getFrom() {
        return from;
    }

    public List<DailyDate> getDailyDates() {
        return dailyDates;
    }
}
