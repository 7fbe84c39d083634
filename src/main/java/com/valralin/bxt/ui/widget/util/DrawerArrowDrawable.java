package com.valralin.bxt.ui.widget.util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The drawer button's icon: three bars (parameter 0, drawer closed) that turn into a back arrow
 * (parameter 1, drawer open). Flipped, the icon turns the other way round while it morphs.
 */
public class DrawerArrowDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float size;
    private float parameter;
    private boolean flip;

    public DrawerArrowDrawable(Resources resources) {
        float density = resources.getDisplayMetrics().density;
        size = 24 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xFF000000);
    }

    public void setStrokeColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
        invalidateSelf();
    }

    /** @param parameter 0 (bars) to 1 (arrow) */
    public void setParameter(float parameter) {
        this.parameter = Math.max(0f, Math.min(1f, parameter));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float half = size / 2f;
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        float p = parameter;
        float barHalf = half * 0.75f;
        float gap = half * 0.5f;

        canvas.save();
        canvas.rotate((flip ? -360f : 360f) * p, cx, cy);
        // middle bar: shortens a little towards the arrow's shaft
        canvas.drawLine(cx - barHalf + p * gap * 0.3f, cy, cx + barHalf, cy, paint);
        // top and bottom bars fold onto the arrow's head at the left end
        float tipX = cx - barHalf;
        float headLen = barHalf * (1f - 0.4f * p);
        for (int sign = -1; sign <= 1; sign += 2) {
            float startX = tipX;
            float startY = cy + sign * gap * (1f - p);
            float endX = startX + headLen * (float) Math.cos(Math.toRadians(45 * p));
            float endY = startY + sign * headLen * (float) Math.sin(Math.toRadians(45 * p));
            canvas.drawLine(startX, startY, endX, endY, paint);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) size;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
