/*
 * Shows a horizontal progress bar with a "progress/max" label centred over it. The bar is an
 * ImageView with a rounded-rectangle drawable. onLayout sets its width by hand from the stored
 * fraction, after the frame has laid out both children. setProgress updates the fraction and the
 * label and resets the bar's layout params, which requests a new layout.
 */
package com.valralin.bxt.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valralin.bxt.R;
import com.valralin.bxt.util.LogUtils;

public class ProgressTextView extends FrameLayout {
    private static final String TAG = LogUtils.makeLogTag(ProgressTextView.class);

    private ImageView progressBar;
    private BXTTextView progressTextView;

    private float progress;

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        progressBar = new ImageView(getContext());


        // A 4 dp corner radius, converted to pixels for the screen density.
        float roundnessDp = 4f;

        Drawable drawable = new CurvedDrawable(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, roundnessDp, getResources().getDisplayMetrics()));
        // Before API 16 only the older setter is used, and the frame's own background resource is
        // set only on API 16 and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            progressBar.setBackgroundDrawable(drawable);
        } else {
            progressBar.setBackground(drawable);
            setBackgroundResource(R.drawable.bg_achievement_progress);
        }

        // Add the tile
        addView(progressBar, new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT));

        // Add Text
        progressTextView = new BXTTextView(getContext(), null, R.style.font_10_ffffff, "NanumBarunGothic.otf");
        progressTextView.setGravity(Gravity.CENTER);
        progressTextView.setPadding(0,3, 0, 0);
        addView(progressTextView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setProgress(int progress, int max) {
        // Stored as a fraction of max, so 3 of 12 gives 0.25. A max of 0 gives 0 instead of
        // dividing by zero.
        this.progress = max == 0 ? 0 : (float) progress / (float) max;
        progressTextView.setText(progress+"/"+max);
        // Width 0 makes the frame lay the bar out empty; onLayout then sets its real width.
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        try {
            // At 0, the bar keeps the zero width that super.onLayout gave it.
            if(progress == 0) return;
            int measureProgressWidth = (int)(progress* getMeasuredWidth());
            // A non-zero bar is kept at least 5% wide so it stays visible: on a 200-pixel view, 1
            // of 100 gives 2 pixels, raised to 10.
            if (measureProgressWidth > 0 && measureProgressWidth < (getMeasuredWidth() * 0.05)) {
                measureProgressWidth = ((Float)(float)(getMeasuredWidth() * 0.05)).intValue();
            }
            progressBar.layout(0, 0, measureProgressWidth, getMeasuredHeight());
        }catch (Exception e){}
    }

    /**
     * Fills its bounds' size, from the origin, with a rounded rectangle in one fixed colour. Alpha
     * and colour filter go to the paint.
     */
    private class CurvedDrawable extends Drawable {
        private final Paint tilePaint;
        private final float cornerRadius;
        private final RectF mRect = new RectF();

        @SuppressLint("DrawAllocation")
        CurvedDrawable(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            this.tilePaint = new Paint();
            this.tilePaint.setAntiAlias(true);
            this.tilePaint.setColor(0xFFFFD600);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            mRect.set(0, 0, bounds.width(), bounds.height());
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, tilePaint);
        }

        @Override
        public void setAlpha(int alpha) {
            tilePaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            tilePaint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            // The rounded corners leave transparent pixels.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
