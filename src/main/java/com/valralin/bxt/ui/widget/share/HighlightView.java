/*
 * Holds one crop rectangle in image coordinates and maps it through a copy of the image matrix
 * whenever it draws or hit-tests, so touches arrive in view pixels and are scaled back before they
 * change the rectangle. setup must run before any method that uses the rectangle, since matrix,
 * imageRect and cropRect are null until then. getHit turns a touch into edge bits or MOVE, and
 * handleMotion applies drags for that result: a move is clamped inside the image, while a grow
 * step is dropped entirely if it would leave the image or go below the minimum size.
 */
package com.valralin.bxt.ui.widget.share;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop rectangle drawn over a CropImageView. cropRect is kept in image coordinates and drawn
 * through the image matrix; the user moves it (touch inside) or grows it (touch near an edge),
 * always inside imageRect. With maxSqrt its height never exceeds its width; with
 * maintainAspectRatio growing keeps its ratio.
 */
public class HighlightView {
    /**
     * Bit flags: a corner hit combines two edge bits, and getHit's edge results keep the GROW_NONE
     * bit set, so edges are tested bit by bit while MOVE and GROW_NONE are compared whole.
     */
    public static final int GROW_NONE = 1;
    public static final int GROW_LEFT_EDGE = 1 << 1;
    public static final int GROW_RIGHT_EDGE = 1 << 2;
    public static final int GROW_TOP_EDGE = 1 << 3;
    public static final int GROW_BOTTOM_EDGE = 1 << 4;
    public static final int MOVE = 1 << 5;

    private final View ownerView;
    private final Paint outsidePaint = new Paint();
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Touch slop of 20 dp on either side of an edge; minSize is the smallest width and height a
     * grow may leave.
     */
    private final float hysteresis;
    private final float minSize;

    private Matrix matrix;
    private Rect imageRect;
    private RectF cropRect;
    private boolean maintainAspectRatio, circle, maxSqrt, showPlusCircleCenter;
    private float initialAspectRatio;
    private boolean focused;

    public HighlightView(View ownerView) {
        this.ownerView = ownerView;
        float density = ownerView.getResources().getDisplayMetrics().density;
        hysteresis = 20 * density;
        minSize = 40 * density;
        outsidePaint.setColor(0x88000000);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * density);
    }

    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean maintainAspectRatio,
                      boolean circle, boolean maxSqrt, boolean showPlusCircleCenter) {
        // Copies are kept, so later changes to the caller's objects do not move this rectangle; a
        // null matrix makes view and image coordinates the same.
        this.matrix = m == null ? new Matrix() : new Matrix(m);
        this.imageRect = new Rect(imageRect);
        this.cropRect = new RectF(cropRect);
        // A circle is always grown with its starting ratio.
        this.maintainAspectRatio = maintainAspectRatio || circle;
        this.circle = circle;
        this.maxSqrt = maxSqrt;
        this.showPlusCircleCenter = showPlusCircleCenter;
        // Ratio taken from the starting rectangle and used by every later grow; a zero-height
        // start counts as 1.
        this.initialAspectRatio = cropRect.height() == 0 ? 1f : cropRect.width() / cropRect.height();
    }

    public void setFocus(boolean focus) {
        focused = focus;
        ownerView.invalidate();
    }

    public boolean hasFocus() {
        return focused;
    }

    /** The crop rectangle in image coordinates, rounded to whole pixels. */
    public Rect getCropRect() {
        // The int casts drop the fractional part of each edge.
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }

    /** Top of the crop rectangle as drawn on the view. */
    public int getCropRectTop() {
        return Math.round(computeLayout().top);
    }

    private RectF computeLayout() {
        RectF r = new RectF(cropRect);
        matrix.mapRect(r);
        return r;
    }

    /** Which edges (or MOVE) a touch at (x, y) in view coordinates takes hold of, GROW_NONE if none. */
    public int getHit(float x, float y) {
        RectF r = computeLayout();
        // A side edge is taken only within the rectangle's vertical span widened by the slop, and
        // top or bottom only within the widened horizontal span, so a touch far along the line of
        // an edge takes nothing.
        boolean verticalCheck = y >= r.top - hysteresis && y < r.bottom + hysteresis;
        boolean horizCheck = x >= r.left - hysteresis && x < r.right + hysteresis;
        int retval = GROW_NONE;
        // Example at density 1 with the rectangle drawn at 100,100–300,300: a touch at (105, 110)
        // is within 20 px of the left and top edges and gives GROW_NONE | GROW_LEFT_EDGE |
        // GROW_TOP_EDGE = 11; (200, 200) is near no edge and gives MOVE; (400, 400) gives
        // GROW_NONE.
        if (Math.abs(r.left - x) < hysteresis && verticalCheck) retval |= GROW_LEFT_EDGE;
        if (Math.abs(r.right - x) < hysteresis && verticalCheck) retval |= GROW_RIGHT_EDGE;
        if (Math.abs(r.top - y) < hysteresis && horizCheck) retval |= GROW_TOP_EDGE;
        if (Math.abs(r.bottom - y) < hysteresis && horizCheck) retval |= GROW_BOTTOM_EDGE;
        if (retval == GROW_NONE && r.contains(x, y)) retval = MOVE;
        return retval;
    }

    /** Applies a drag of (dx, dy) view pixels to the edges taken by getHit. */
    public void handleMotion(int edge, float dx, float dy) {
        RectF r = computeLayout();
        if (edge == GROW_NONE) {
            return;
        }
        // View pixels become image pixels by the ratio of the two widths (and heights): a
        // rectangle 400 image px wide drawn 200 px wide turns a 10 px drag into 20. The floor of 1
        // avoids dividing by zero for a rectangle drawn with no size.
        float xScale = cropRect.width() / Math.max(r.width(), 1f);
        float yScale = cropRect.height() / Math.max(r.height(), 1f);
        dx *= xScale;
        dy *= yScale;
        if (edge == MOVE) {
            moveBy(dx, dy);
            return;
        }
        RectF next = new RectF(cropRect);
        if ((edge & GROW_LEFT_EDGE) != 0) next.left += dx;
        if ((edge & GROW_RIGHT_EDGE) != 0) next.right += dx;
        if ((edge & GROW_TOP_EDGE) != 0) next.top += dy;
        if ((edge & GROW_BOTTOM_EDGE) != 0) next.bottom += dy;
        // With a kept ratio, a drag on top or bottom alone sets the width from the new height; any
        // drag that takes a side sets the height from the new width, pinning the bottom when the
        // top is held and the top otherwise.
        if (maintainAspectRatio && (edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
            next.right = next.left + next.height() * initialAspectRatio;
        } else if (maintainAspectRatio) {
            float height = next.width() / initialAspectRatio;
            if ((edge & GROW_TOP_EDGE) != 0) next.top = next.bottom - height; else next.bottom = next.top + height;
        }
        // maxSqrt trims the height back to the width, anchored on the same side as above.
        if (maxSqrt && next.height() > next.width()) {
            if ((edge & GROW_TOP_EDGE) != 0) next.top = next.bottom - next.width(); else next.bottom = next.top + next.width();
        }
        // The rectangle keeps its last valid shape and nothing is redrawn.
        if (next.width() < minSize || next.height() < minSize
                || next.left < imageRect.left || next.top < imageRect.top
                || next.right > imageRect.right || next.bottom > imageRect.bottom) {
            return;
        }
        invalidateAround(next);
    }

    private void moveBy(float dx, float dy) {
        RectF next = new RectF(cropRect);
        next.offset(dx, dy);
        // keep inside the image
        next.offset(Math.max(0, imageRect.left - next.left), Math.max(0, imageRect.top - next.top));
        // Then pulled back left or up by any overhang past the right or bottom edge: with the
        // image spanning 0–1000, a rectangle at 980–1080 moves back by 80 to 900–1000.
        next.offset(Math.min(0, imageRect.right - next.right), Math.min(0, imageRect.bottom - next.bottom));
        invalidateAround(next);
    }

    private void invalidateAround(RectF next) {
        // Every accepted change ends here: the new shape is copied into cropRect and the owner is
        // asked to draw again.
        cropRect.set(next);
        ownerView.invalidate();
    }

    public void draw(Canvas canvas) {
        RectF r = computeLayout();
        canvas.save();
        Path path = new Path();
        if (circle) {
            // The circle's radius is half the drawn width.
            path.addCircle(r.centerX(), r.centerY(), r.width() / 2, Path.Direction.CW);
        } else {
            path.addRect(r, Path.Direction.CW);
        }
        // darken everything outside the crop area
        Path outside = new Path();
        outside.addRect(0, 0, ownerView.getWidth(), ownerView.getHeight(), Path.Direction.CW);
        outside.addPath(path);
        // EVEN_ODD makes the crop shape a hole in the full-view rectangle, so the dimming paint
        // lands only outside it.
        outside.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(outside, outsidePaint);
        // Orange while focused, which a hit in CropImageView sets; white otherwise.
        outlinePaint.setColor(focused ? 0xFFFF8A00 : 0xFFFFFFFF);
        canvas.drawPath(path, outlinePaint);
        if (showPlusCircleCenter) {
            // Each arm reaches minSize / 4 from the centre, so the plus is 20 dp across at any
            // rectangle size.
            float arm = minSize / 4;
            canvas.drawLine(r.centerX() - arm, r.centerY(), r.centerX() + arm, r.centerY(), outlinePaint);
            canvas.drawLine(r.centerX(), r.centerY() - arm, r.centerX(), r.centerY() + arm, outlinePaint);
        }
        canvas.restore();
    }
}
