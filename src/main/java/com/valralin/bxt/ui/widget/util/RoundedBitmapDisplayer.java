/*
 * Wraps each bitmap the image loader delivers in a RoundedDrawable and sets it on the target view,
 * ignoring where it was loaded from. The drawable keeps the bitmap's size as its intrinsic size.
 * It maps the bitmap, less margin on each side, onto its bounds, less the same margin, through the
 * shader's matrix. It then draws that area as a rounded rectangle with an optional white outline
 * inside it.
 */
package com.valralin.bxt.ui.widget.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a loaded image with rounded corners (cornerRadius px), inset by margin px, inside a white
 * border strokeWidth px wide.
 */
public class RoundedBitmapDisplayer implements BitmapDisplayer {
    private final int cornerRadius;
    private final int margin;
    private final int strokeWidth;

    public RoundedBitmapDisplayer(int cornerRadiusPixels, int marginPixels, int strokeWidthPixels) {
        this.cornerRadius = cornerRadiusPixels;
        this.margin = marginPixels;
        this.strokeWidth = strokeWidthPixels;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // A new drawable is built on each call, so the three sizes given to the constructor apply
        // to every image shown.
        imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin, strokeWidth));
    }

    public static class RoundedDrawable extends Drawable {
        private final float cornerRadius;
        private final int margin;
        private final int strokeWidth;
        private final RectF bitmapRect;
        private final int width, height;
        /**
         * Destination area in drawable coordinates; it stays empty until onBoundsChange sets it,
         * so draw paints nothing before bounds are known.
         */
        private final RectF rect = new RectF();
        private final BitmapShader shader;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public RoundedDrawable(Bitmap bitmap, int cornerRadius, int margin, int strokeWidth) {
            this.cornerRadius = cornerRadius;
            this.margin = margin;
            this.strokeWidth = strokeWidth;
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The source area skips margin px of the bitmap on each side, e.g. a 200x100 bitmap
            // with margin 10 gives (10,10,190,90).
            bitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);
            paint.setShader(shader);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(0xFFFFFFFF);
            strokePaint.setStrokeWidth(strokeWidth);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            rect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);
            Matrix matrix = new Matrix();
            // FILL scales each axis on its own, so the image may stretch: mapping (10,10,190,90)
            // onto (10,10,90,90) of 100x100 bounds scales x by 80/180 and y by 80/80.
            matrix.setRectToRect(bitmapRect, rect, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(matrix);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            if (strokeWidth > 0) {
                // A stroke is centred on its path, so insetting by half its width keeps the whole
                // outline inside rect; width 4 gives inset 2.
                float inset = strokeWidth / 2f;
                RectF strokeRect = new RectF(rect.left + inset, rect.top + inset, rect.right - inset, rect.bottom - inset);
                canvas.drawRoundRect(strokeRect, cornerRadius, cornerRadius, strokePaint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return width;
        }

        @Override
        public int getIntrinsicHeight() {
            return height;
        }

        @Override
        public int getOpacity() {
            // Rounded corners leave transparent pixels, so the drawable is not reported opaque.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            strokePaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            // Only the image is filtered; the outline stays white.
            paint.setColorFilter(cf);
        }
    }
}
