/*
 * Takes the full width it is offered and derives its height from the drawable's aspect ratio.
 * Without a drawable, normal ImageView measuring applies.
 */
package com.valralin.bxt.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valralin.bxt.util.LogUtils;

public class FitXImageView extends ImageView {
    private static final String TAG = LogUtils.makeLogTag(FitXImageView.class);

    public FitXImageView(Context context) {
        super(context);
    }

    public FitXImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();

        if (drawable != null) {
            // fill the given width and keep the drawable's aspect ratio
            int width = View.MeasureSpec.getSize(widthMeasureSpec),
                    iWidth = drawable.getIntrinsicWidth(),
                    iHeight = drawable.getIntrinsicHeight(),
                    height = (int) Math.ceil((float) width * iHeight / iWidth);

            // For example, width 1080 with a 500×250 drawable gives 540, and with a 500×333
            // drawable gives 719.28, which rounds up to 720. The height spec and the width spec's
            // mode are not consulted.
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
