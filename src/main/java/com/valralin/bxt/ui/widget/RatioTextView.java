/*
 * A text view whose width and height can be set as fractions of the screen size taken in portrait
 * terms, so the short side always counts as the width. init stores the screen size once, and the
 * two-float setLayoutParams applies the ratios to it.
 */
package com.valralin.bxt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valralin.bxt.util.LogUtils;

public class RatioTextView extends BXTTextView {
    private static final String TAG = LogUtils.makeLogTag(RatioTextView.class);

    private int widthPixels;
    private int heightPixels;

    public RatioTextView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init(attrs);
    }

    public void init(AttributeSet attrs){
        // Starting params ensure getLayoutParams() has a value when the ratio setter runs.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;

        // keep portrait orientation: width is always the shorter side
        if(widthPixels > heightPixels){
            int temp = widthPixels;
            widthPixels = heightPixels;
            heightPixels = temp;
        }
    }

    /**
     * A ratio of 0 leaves that dimension unchanged. A width ratio of 0.5 on a 1080-pixel short
     * side gives 540.
     */
    public void setLayoutParams(float widthRatio, float heightRatio){
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if(widthRatio != 0){
            layoutParams.width = (int)(widthPixels*widthRatio);
        }

        if(heightRatio != 0){
            layoutParams.height = (int)(heightPixels*heightRatio);
        }

        setLayoutParams(layoutParams);
    }
}
