/*
 * A ViewGroup that places its children left to right and wraps them into rows when the next child
 * would go past the padded width, then shifts each row left, centre or right according to the
 * gravity. onMeasure and onLayout apply the same wrapping rule. onLayout also records each child's
 * position by row in childHolders, which subclasses read. The view can hold a fixed-size
 * empty-state image as an ordinary child, and once the transition is installed, children animate
 * as they appear and disappear.
 */
package com.valralin.bxt.ui.widget.calendar.tagcontainer;

import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valralin.bxt.R;
import com.valralin.bxt.util.DeviceUtil;
import com.valralin.bxt.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class TagContainerView extends ViewGroup {

    private static final String TAG = LogUtils.makeLogTag(TagContainerView.class);

    /**
     * Rows from the last onLayout, each holding its children in order with their bounds before the
     * gravity shift; the list is cleared and rebuilt on every layout pass.
     */
    protected final List<ArrayList<ChildHolder>> childHolders = new ArrayList<ArrayList<ChildHolder>>();

    /**
     * Holds the empty image while it is attached and null otherwise; the null check makes repeated
     * attach or detach calls do nothing.
     */
    private ImageView emptyTagView;
    private TagGravity gravity = TagGravity.LEFT;
    /**
     * Set once the transition is installed, so later calls do not replace it.
     */
    private boolean enableTransition = false;

    public TagContainerView(Context context) {
        super(context);
    }

    public TagContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TagGravity getGravity() {
        return gravity;
    }

    public void setGravity(TagGravity gravity) {
        this.gravity = gravity;
    }

    public enum TagGravity {
        LEFT, MIDDLE, RIGHT
    }

    protected void setEmptyView(boolean shown) {
        if (shown) attachEmptyView();
        else detachEmptyView();
    }

    protected void attachEmptyView() {
        if (emptyTagView != null) return;

        emptyTagView = new ImageView(getContext());
        emptyTagView.setImageResource(R.drawable.calendar_empty_tag_image);

        // The size is 210 dp by 33.33 dp converted with the display density; at density 2.0 this
        // gives 420 by 66 pixels, because 66.66 truncates to 66.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33.33f, getResources().getDisplayMetrics());
        // Added last, so it follows any children already present and wraps like any other child.
        addView(emptyTagView, new LayoutParams(width, height));
    }

    protected void detachEmptyView() {
        if (emptyTagView == null) return;

        removeView(emptyTagView);
        emptyTagView = null;
    }

    protected void setViewTransition() {
        // Returns early when the transition is already installed, or when
        // DeviceUtil.isMoreThanVersion for HONEYCOMB is false; LayoutTransition exists only from
        // that API level.
        if (enableTransition || !DeviceUtil.isMoreThanVersion(Build.VERSION_CODES.HONEYCOMB)) return;

        LayoutTransition lt = new LayoutTransition();
        // The target is null because LayoutTransition applies a copy of each animator to whichever
        // child appears or disappears.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(null, View.ALPHA, 0f, 1f);
        objectAnimator.setDuration(0);
        objectAnimator.setStartDelay(400);
        lt.setAnimator(LayoutTransition.APPEARING, objectAnimator);

        ObjectAnimator disAppearAnim1 = ObjectAnimator.ofFloat(null, View.SCALE_X, 1f, 0f);
        ObjectAnimator disAppearAnim2 = ObjectAnimator.ofFloat(null, View.SCALE_Y, 1f, 0f);
        ObjectAnimator disAppearAnim3 = ObjectAnimator.ofFloat(null, View.ALPHA, 1f, 0f);
        AnimatorSet disAppearSet = new AnimatorSet();
        // A disappearing child shrinks on both axes while it fades, with all three animations
        // running together.
        disAppearSet.playTogether(disAppearAnim1, disAppearAnim2, disAppearAnim3);
        lt.setAnimator(LayoutTransition.DISAPPEARING, disAppearSet);

        // Takes effect for later adds and removes only; changes made before this call do not
        // animate.
        setLayoutTransition(lt);

        enableTransition = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Children are measured with the container's own specs, so a single child may be as wide
        // as the container.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int height = 0;
        int width = 0;

        int lineWidth = 0;
        int lineHeight = 0;

        // number of line breaks
        int topSection = 0;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            if (child.getVisibility() == GONE) continue;

            // A row breaks once a tag would end past the padded width, as in onLayout. With no
            // padding, widthSize 300 and tags 120 wide, the third tag would end at 360, so it
            // starts row two with lineWidth 120.
            if (lineWidth > 0 && lineWidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                // Closes the current row by adding its height; the breaking child opens the new
                // row.
                height += lineHeight;
                lineWidth = childWidth;
                lineHeight = childHeight;
                topSection++;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }

        // Only row breaks add a row's height inside the loop, so the last row's height is added
        // here.
        height += lineHeight;
        height += getPaddingTop() + getPaddingBottom();

        // A single row is as wide as its tags plus padding; two 80-pixel tags with 10 pixels of
        // padding on each side give 180. With more than one row the view takes the full widthSize.
        if (topSection == 0)
            width = lineWidth + getPaddingLeft() + getPaddingRight();
        else
            width = widthSize;

        // An EXACTLY spec wins; under AT_MOST or UNSPECIFIED the computed size is used as it is.
        setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? widthSize : width,
                (heightMode == MeasureSpec.EXACTLY) ? heightSize : height);

    }

    /**
     * Position of one child within its row, before the gravity shift is applied.
     */
    private class ChildHolder {
        View child;
        int left, top, right, bottom;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int parentLeft = getPaddingLeft();
        // Bounds are relative to this view: r - l is its own width, minus the right padding.
        int parentRight = r - l - getPaddingRight();
        int parentTop = getPaddingTop();
        int parentBottom = b - t - getPaddingBottom();

        childHolders.clear();

        int lineHeight = 0;
        int lineWidth = parentLeft;
        int lineTop = parentTop;
        int lineIndex = 0;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            if (child.getVisibility() == GONE) continue;

            // Layout uses padded bounds: a tag that would end past parentRight starts the next row
            // at parentLeft, unless the current row is still empty.
            if (lineWidth > parentLeft && lineWidth + width > parentRight) { // Next Line
                lineWidth = parentLeft; // move X to initial position
                lineTop += lineHeight; // move Y
                lineHeight = height;
                lineIndex++;
            } else {
                lineHeight = Math.max(lineHeight, height);
            }

            // create a ChildHolder, and record the measured position.
            ArrayList<ChildHolder> holders;
            // lineIndex grows by one at a time, so a new row list is appended exactly when it
            // equals the current row count.
            if (childHolders.size() == lineIndex) { // New Line
                holders = new ArrayList<ChildHolder>();
                childHolders.add(holders);
            } else {
                holders = childHolders.get(lineIndex);
            }

            ChildHolder holder = new ChildHolder();
            holder.child = child;
            holder.left = lineWidth;
            holder.top = lineTop;

            // lineWidth now holds the x where the next child in this row would start.
            lineWidth += width; // moveX

            holder.right = lineWidth;
            holder.bottom = lineTop + height;

            holders.add(holder);
        }

        for (int i = 0; i < childHolders.size(); i++) {
            List<ChildHolder> holders = childHolders.get(i);
            if (holders.size() <= 0) continue;

            // w is the free space to the right of the row's last child; with parentRight 300 and a
            // last right of 240, w is 60, so MIDDLE shifts the row by 30 and RIGHT by 60.
            int w = parentRight - holders.get(holders.size() - 1).right;
            int offset = w / 2;

            for (int j = 0; j < holders.size(); j++) {
                ChildHolder holder = holders.get(j);

                if (getGravity() == TagGravity.MIDDLE)
                    holder.child.layout(holder.left + offset, holder.top, holder.right + offset, holder.bottom);
                if (getGravity() == TagGravity.LEFT)
                    holder.child.layout(holder.left, holder.top, holder.right, holder.bottom);
                if (getGravity() == TagGravity.RIGHT)
                    holder.child.layout(holder.left + w, holder.top, holder.right + w, holder.bottom);
            }
        }
    }
}
