/*
 * Builds a crop-and-share overlay around a shared view. It inflates the crop layout into itself,
 * sends back, crop and complete taps to an OnShareListener, and hands the crop view's touches to
 * the shared view. Construction starts a StartCropTask, which gives the shared view a bottom
 * margin and, once the crop view has a height, installs a default highlight area. saveCropImage
 * then reads that area's rectangle and cuts it out of a screenshot of a given view. It passes the
 * cut bitmap to ShareUtil, whose finish callback updates the complete label and is forwarded to
 * the listener from setShareListener.
 */
package com.valralin.bxt.ui.widget.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.bxt.R;
import com.valralin.bxt.util.BitmapUtil;
import com.valralin.bxt.util.DeviceUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.ShareUtil;

import java.io.File;

public class SharableLayout extends RelativeLayout {

    private static final String TAG = LogUtils.makeLogTag(SharableLayout.class);

    /**
     * Found in the inflated layout; saveCropImage reads the crop rectangle from its highlight
     * view, which StartCropTask installs.
     */
    private CropImageView cropImageView;

    /**
     * May stay null; the button handlers skip a null listener, while the save-finish callback in
     * saveCropImage calls it directly.
     */
    private OnShareListener shareListener;

    public SharableLayout(Context context,
                          View sharedView) {
        super(context);

        init(sharedView);
    }

    /**
     * The context must be an Activity, because its layout inflater is used, and the layout is
     * attached to this view as its children; the crop task starts last, after every view it uses
     * has been found.
     */
    private void init(View sharedView) {
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.inc_sharableview, this, true);

        final RelativeLayout shareTopView = (RelativeLayout) findViewById(R.id.inc_sharable_crop_top_layout);
        // Made clickable so taps on the top bar are consumed there rather than reaching the views
        // underneath.
        shareTopView.setClickable(true);

        final LinearLayout btnBackView = (LinearLayout) findViewById(R.id.inc_sharable_crop_back_layout);
        btnBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareListener != null) {
                    shareListener.onBackBtnListener();
                }
            }
        });

        cropImageView = (CropImageView)findViewById(R.id.inc_sharable_crop_imageview);
        cropImageView.setCropTouchDelegate(sharedView);

        ImageView btnCropView = (ImageView)findViewById(R.id.inc_sharable_crop_btn);
        btnCropView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(shareListener != null) {
                    shareListener.onCropBtnListener();
                }
            }
        });

        TextView cropCompTxtView = (TextView)findViewById(R.id.inc_sharable_crop_complete);
        cropCompTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(shareListener != null) {
                    shareListener.onCompleteBtnListener();
                }
            }
        });

        // The task's constructor runs now, on this thread, and changes the shared view's layout
        // params; the default crop area follows only through the async callbacks.
        new StartCropTask(sharedView).execute();
    }

    /**
     * Copies the crop rectangle's pixels from a screenshot of downloadedCaptureView into a bitmap
     * of the rectangle's size; for example, a rect from (0,420) to (1080,1400) gives a 1080x980
     * bitmap. A rect with zero width or height makes Bitmap.createBitmap throw, and the exception
     * leaves through the throws clause.
     */
    public void saveCropImage(final ShareUtil.ShareType shareType, final View downloadedCaptureView, final int currentIndex) throws Exception {
        Rect resultRect = cropImageView.getHighlightView().getCropRect();
        int resultTopMargin = cropImageView.getHighlightView().getCropRectTop();

        int width = resultRect.width();
        int height = resultRect.height();

        // create a bitmap screenshot
        Bitmap capturedBitmap = BitmapUtil.getScreenshotBitmap(downloadedCaptureView);

        // create a bitmap for the result
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // draw the selected area into the result bitmap
        final Canvas canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(capturedBitmap, resultRect, new Rect(0, 0, width, height), null);

        // Recycling happens only after drawing, since the output bitmap holds its own copy of the
        // selected pixels.
        if(capturedBitmap != null && !capturedBitmap.isRecycled()) {
            capturedBitmap.recycle();
        }

        // The listener has to implement all of OnShareListener, so the button callbacks are left
        // empty; only the finish callback acts.
        ShareUtil.saveCropImageViewWithFrame(getContext(), SharableLayout.this, shareType, outputBitmap, resultTopMargin,
                                                new OnShareListener() {
                                                    @Override
                                                    public void onBackBtnListener() {
                                                       // do nothing
                                                    }

                                                    @Override
                                                    public void onCropBtnListener() {
                                                        // do nothing
                                                    }

                                                    @Override
                                                    public void onCompleteBtnListener() {
                                                        // do nothing
                                                    }

                                                    @Override
                                                    public void onSaveFinishListener(File imageFile) {
                                                        TextView completeTxtView = (TextView)findViewById(R.id.inc_sharable_crop_complete);
                                                        // The count shown is one-based, so currentIndex 0
                                                        // displays 1.
                                                        completeTxtView.setText(getContext().getString(R.string.share_complete_and_cnt, currentIndex + 1));

                                                        shareListener.onSaveFinishListener(imageFile);
                                                    }
                                                });
    }

    public void setShareListener(OnShareListener listener) {
        shareListener = listener;
    }


    public CropImageView getCropImageView() {
        return cropImageView;
    }

    /**
     * onPreExecute reads the image matrix on the UI thread, and doInBackground only publishes
     * progress. onProgressUpdate then builds the highlight on the UI thread once the crop view has
     * been laid out.
     */
    private class StartCropTask extends AsyncTask<Void, Void, Void> {
        /**
         * Inverted in doInBackground; starting from 1 it stays 1, and nothing else in this class
         * reads it.
         */
        float mScale = 1; // default : 1
        /**
         * Stays null if reading the matrix throws; it is passed to HighlightView.setup.
         */
        Matrix mImageMatrix;

        public StartCropTask(View sharedView) {
            // Copying into MarginLayoutParams keeps the shared view's width and height. setMargins
            // sets left, top and right to zero and only the bottom to the crop layout height, and
            // the result is wrapped as RelativeLayout params.
            ViewGroup.MarginLayoutParams originalParams = new ViewGroup.MarginLayoutParams(sharedView.getLayoutParams());
            originalParams.setMargins(0, 0, 0,
                    (int) getResources().getDimension(R.dimen.h_crop_camera_layout)); // left, top, right, bottom
            RelativeLayout.LayoutParams croppedLayoutParams = new RelativeLayout.LayoutParams(originalParams);
            sharedView.setLayoutParams(croppedLayoutParams);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mImageMatrix = cropImageView.getImageMatrix();
            } catch (Exception e) {
                // do nothing
            }
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                mScale = 1F / mScale;

                // Passes the work to onProgressUpdate, which runs on the UI thread where views may
                // be changed.
                publishProgress();

            } catch (Exception e) {
                // do nothing
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... voids) {
            super.onProgressUpdate(voids);
            // The crop area is sized from the crop view, so it waits for the view's first layout.
            if (cropImageView.getHeight() == 0) {
                cropImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Removed before the retry so it fires once; if the height is still zero,
                        // the retry registers a new listener.
                        cropImageView.removeOnLayoutChangeListener(this);
                        onProgressUpdate();
                    }
                });
                return;
            }
            try {
                // 1. default crop ui
                makeDefault();

                // 2. activate focus(border) of the crop area
                cropImageView.invalidate();

                cropImageView.getHighlightView().setFocus(true);
            } catch (Exception e) {
                // do nothing
            }
        }

        /**
         * The image bounds span the device width and run from the top padding down to the measured
         * height less the bottom padding, and y = (height - width) / 2 offsets the crop rect. For
         * example, width 1080, measured height 1920, top padding 100 and bottom padding 200 give
         * height 1720, y 320 and a crop rect from 420 to 1400. Earlier highlights are cleared
         * before the new one is added.
         */
        private void makeDefault() {
            HighlightView baseHs = new HighlightView(cropImageView);

            int width = DeviceUtil.getDeviceWidth(getContext());
            int height = cropImageView.getMeasuredHeight() - cropImageView.getPaddingBottom();

            int topMargin = cropImageView.getPaddingTop();
            Rect imageRect = new Rect(0, topMargin, width, height);

            int y = (height - width) / 2;

            final RectF cropRect = new RectF(0, topMargin +  y , width, y + width);
            boolean maintainAspectRatio = false;
            boolean circleCrop = false;
            boolean maxSqrt = true;
            boolean showPlusCircleCenter = false;

            baseHs.setup(mImageMatrix, imageRect, cropRect, maintainAspectRatio, circleCrop, maxSqrt, showPlusCircleCenter);

            cropImageView.clearHighlightView();
            cropImageView.addHighlightView(baseHs);
        }
    }
}
