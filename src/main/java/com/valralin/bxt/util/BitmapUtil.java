package com.valralin.bxt.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

/**
 * Bitmap and drawable helpers.<br/>
 * BitmapUtil.java
 */
public class BitmapUtil {
    /** Log tag. */
    private static final String TAG = LogUtils.makeLogTag(BitmapUtil.class);

    /**
     * Draws the view as it is laid out into a new bitmap of its size.
     */
    public static Bitmap getScreenshotBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Takes the bitmap out of the image view and recycles it.
     */
    public static void recycleBitmapFromImageView(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Rounded rectangle filled with color and outlined strokeWidth px wide in strokeColor.
     */
    public static Drawable getRoundedBg(int strokeWidth, float radius, int color, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * Card category label background: a rounded outline in the category colour (the label's text
     * has that colour too), at least width px wide.
     */
    public static GradientDrawable getCategoryDrawableBg(Context context, int width, float corner, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(corner);
        drawable.setStroke(Math.max(1, Math.round(context.getResources().getDisplayMetrics().density)), color);
        drawable.setSize(width, -1);
        return drawable;
    }

    public static Bitmap decodeSamplingBitmapFromRsc(Resources res, int resId, int reqWidth, int reqHeight) {
        return decodeSamplingBitmapFromRsc(res, resId, reqWidth, reqHeight, 1);
    }

    /**
     * Decodes the resource image down-sampled (power of two, at least minSampleSize) so that it is
     * still at least reqWidth x reqHeight.
     */
    public static Bitmap decodeSamplingBitmapFromRsc(Resources res, int resId, int reqWidth, int reqHeight,
            int minSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while ((options.outWidth / (inSampleSize * 2)) >= reqWidth
                    && (options.outHeight / (inSampleSize * 2)) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = Math.max(inSampleSize, minSampleSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * The drawable resource drawn into a bitmap of its intrinsic size.
     */
    public static Bitmap toBitmap(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
