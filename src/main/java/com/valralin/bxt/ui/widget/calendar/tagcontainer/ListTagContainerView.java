/*
 * Fills preset tag views that already sit inside the container, instead of creating new ones, and
 * hides the presets the day does not need.
 */
package com.valralin.bxt.ui.widget.calendar.tagcontainer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valralin.bxt.model.DailyDate;
import com.valralin.bxt.ui.widget.calendar.CalendarTagView;
import com.valralin.bxt.util.LogUtils;

public class ListTagContainerView extends TagContainerView {

    private static final String TAG = LogUtils.makeLogTag(ListTagContainerView.class);

    public ListTagContainerView(Context context) {
        super(context);
    }

    public ListTagContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListTagContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * For each child index i, looks up the view whose id name ends in i, shows and fills it when
     * the day has a tag at i, and sets it to GONE otherwise; with 5 presets and 2 tags, presets 0
     * and 1 show and 2 to 4 are hidden. The loop stops at the first index that has no such view.
     */
    public void setDailyDate(DailyDate dailyDate, String highlightTag) {
        setEmptyView(dailyDate.getTags().size() == 0);

        for (int i = 0; i < getChildCount(); i++) {
            CalendarTagView calendarTagView = (CalendarTagView) findViewById(
                    getResources().getIdentifier("inc_calendar_card_tag_preset_" + i, "id", getContext().getPackageName()));

            if (calendarTagView == null)
                return;

            if (i < dailyDate.getTags().size()) {
                calendarTagView.setVisibility(View.VISIBLE);
                calendarTagView.setTag(dailyDate.getTags().get(i), highlightTag);
            } else {
                calendarTagView.setVisibility(View.GONE);
            }
        }
    }
}
