/*
 * Draws a switch whose thumb position is a float kept apart from the checked flag, so the flag
 * changes at once while the drawing catches up. slideToChecked and toggle animate thumbPosition
 * with a ValueAnimator that redraws on each frame, whereas setChecked jumps straight to the end
 * state. The click listener set in the constructor is what turns a tap into slideToChecked, and
 * onTouchEvent blocks it while disabled.
 */
package com.valralin.bxt.ui.widget.switchview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

/**
 * An on/off switch: a rounded track with a round thumb, on at the right (orange track), off at
 * the left (grey track). slideToChecked moves the thumb there with a short slide; a tap toggles it
 * the same way while the switch is enabled.
 */
public class SwitchButton extends View implements Checkable {
    private static final long SLIDE_DURATION = 200;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    /** 0 = thumb at the left (off) to 1 = at the right (on). */
    private float thumbPosition;
    /**
     * Kept so a new slide or setChecked can cancel one still running; otherwise two animators
     * would both write thumbPosition.
     */
    private ValueAnimator slideAnimator;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setColor(0xFFFFFFFF);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                slideToChecked(!checked);
            }
        });
    }

    public void slideToChecked(boolean checked) {
        this.checked = checked;
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        // Starting from the current thumbPosition rather than 0 or 1 lets a tap in mid-slide
        // reverse from where the thumb is.
        slideAnimator = ValueAnimator.ofFloat(thumbPosition, checked ? 1f : 0f);
        slideAnimator.setDuration(SLIDE_DURATION);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        slideAnimator.start();
        // checked already holds the new value here, while the thumb needs 200 ms to arrive.
        refreshDrawableState();
    }

    @Override
    public void setChecked(boolean checked) {
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        // The thumb is placed directly at 0 or 1, and only one redraw follows.
        this.checked = checked;
        thumbPosition = checked ? 1f : 0f;
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        slideToChecked(!checked);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // disabled, the switch lets the touch through to the row holding it
        return isEnabled() && super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Wanted size is 48 × 28 dp; resolveSize takes an exact size from the parent as given and
        // shrinks to an at-most limit below it.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float radius = h / 2f;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        // The track colour flips when the thumb passes halfway, not when checked changes.
        trackPaint.setColor(thumbPosition > 0.5f ? 0xFFFF8A00 : 0xFFBDBDBD);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // The thumb's centre runs from one radius inside the left end to one radius inside the
        // right end: with w = 96 and h = 56, radius 28, it goes from left + 28 to left + 68, and
        // thumbPosition 0.5 puts it at left + 48.
        float cx = rect.left + radius + (w - 2 * radius) * thumbPosition;
        // The thumb's radius is 2 dp less than half the track height, leaving a rim of track
        // colour round it.
        canvas.drawCircle(cx, rect.centerY(), radius - 2 * getResources().getDisplayMetrics().density, thumbPaint);
    }
}
