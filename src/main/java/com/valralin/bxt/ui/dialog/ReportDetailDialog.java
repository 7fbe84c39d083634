/*
 * Shows the detail of a single report: after the base dialog's setup it fills in the title, theme,
 * analyze button, energy cost, sample thumbnails, HTML content, a free or discount badge and an
 * optional notice. Analysis is requested either by the analyze button or by a non-cancelled result
 * under REQUEST_DETAIL_SAMPLE. Both paths call returnResultAnalyze, which passes the report's type
 * to the target fragment, and then dismiss the dialog.
 */
package com.valralin.bxt.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralin.bxt.R;
import com.valralin.bxt.model.Report;
import com.valralin.bxt.ui.main.ReportSampleActivity;
import com.valralin.bxt.ui.widget.ObservableScrollView;
import com.valralin.bxt.util.AnalyticsUtil;
import com.valralin.bxt.util.BitmapUtil;
import com.valralin.bxt.util.EnumUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.StringConvertUtil;

/**
 * it's a dialog for reprot detail
 *
 */
public class ReportDetailDialog extends BaseReportDetailDialog implements View.OnClickListener, ObservableScrollView.Callbacks {

    private static final String TAG = LogUtils.makeLogTag(ReportDetailDialog.class);

    /**
     * Request code for the sample screen; onActivityResult treats any non-cancelled result under
     * it as a request to analyze.
     */
    public static final int REQUEST_DETAIL_SAMPLE = 1002;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void recyclerSampleImages() {
        // Frees each thumbnail bitmap found by its "sampleImageView_i" tag, for i below the sample
        // row's child count. Any exception, such as a missing row, is swallowed without logging
        // and the method simply returns.
        try {
            LinearLayout sampleLayout = (LinearLayout) rootView.findViewById(R.id.report_detail_content_sample_layout);
            for (int i = 0; i < sampleLayout.getChildCount(); i++) {
                ImageView sampleImageView = (ImageView) sampleLayout.findViewWithTag("sampleImageView_" + i);
                if(sampleImageView != null) {BitmapUtil.recycleBitmapFromImageView(sampleImageView);}
            }
        } catch (Exception e) {}
    }

    @Override
    public void onClick(View pView) {
        if(pView.getId() == R.id.report_detail_close_layout) {
            getDialog().dismiss();
        } else if(pView.getId() == R.id.report_detail_analyze_btn) {
			// The analytics event is sent before the result is delivered and the dialog closes.
			AnalyticsUtil.getInstance().eventReport(AnalyticsUtil.ReportEvent.ANALYZE_REPORT, reportDetail.getType().name(), reportDetail.getReportEnergyCnt());

			// return result as analyze
            returnResultAnalyze();
            // dismiss
            getDialog().dismiss();
        } else if(pView.getId() == rootView.getId()) {
            getDialog().dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_CANCELED is ignored; any other result code under REQUEST_DETAIL_SAMPLE
        // counts as a request to analyze.
        if (resultCode == Activity.RESULT_CANCELED) return;
        if (requestCode == REQUEST_DETAIL_SAMPLE) {
			AnalyticsUtil.getInstance().eventReport(AnalyticsUtil.ReportEvent.ANALYZE_REPORT_FROM_SAMPLE, reportDetail.getType().name(), reportDetail.getReportEnergyCnt());

			// return result as analyze
            returnResultAnalyze();
            // dismiss
            getDialog().dismiss();
        }
    }

    /**
     * return result intent to analyze report
     */
    private void returnResultAnalyze() {
        Intent intent = new Intent();
        // Unlike the package dialog, which sends a numbered part type, this sends the report's own
        // type unchanged.
        EnumUtil.serialize(reportDetail.getType()).to(intent);
        // Delivered directly to the target fragment's onActivityResult with RESULT_OK and the
        // target request code; both callers dismiss the dialog afterwards.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }

    ///
    // set layout
    //

    /**
     * set contents layout of report detail
     */
    @Override
    protected void setContentLayout() {
        super.setContentLayout();

        // set samnple images
        setSampleImageView(reportDetail.getType());

        // set report content
        TextView contentTxtView = (TextView) rootView.findViewById(R.id.report_detail_content_textview);
        // Name tags in the content are converted by StringConvertUtil before the text is parsed as
        // HTML.
        contentTxtView.setText(Html.fromHtml(StringConvertUtil.convertNameTag(getActivity(), reportDetail.getDetailContent(this.getContext()))));

        // free report
        if(reportDetail.getReportEnergyCnt() == 0) {
            // An energy count of 0 marks the report as free and shows the free icon; in that case
            // the sale label is not touched.
            rootView.findViewById(R.id.report_detail_free_icon).setVisibility(View.VISIBLE);
        } else {
            // set sale
            int saleRate = reportDetail.getReportEnergyDiscountRate();

            TextView saleTv = (TextView)rootView.findViewById(R.id.report_detail_sale_textview);
            if(saleRate > 0) {
                saleTv.setVisibility(View.VISIBLE);
                // A discount rate of 30 gives the label "-30%"; a rate of 0 or below hides the
                // label.
                saleTv.setText("-" + saleRate + "%");
            } else {
                saleTv.setVisibility(View.GONE);
            }
        }

        // notification
        if(reportDetail.getNotification() == null) return;

        String notiMsg = reportDetail.getNotification().getDescription();
        if(notiMsg != null) {
            LinearLayout notiLayout = (LinearLayout) rootView.findViewById(R.id.report_detail_noti_layout);
            notiLayout.setVisibility(View.VISIBLE);

            TextView notiTw = (TextView) rootView.findViewById(R.id.report_detail_noti_textview);
            notiTw.setText(notiMsg);
        }
    }

    /**
     * set report title layout
     */
    @Override
    protected void setDialogTitle() {
        // set close button
        FrameLayout closeLayout = (FrameLayout) rootView.findViewById(R.id.report_detail_close_layout);
        closeLayout.setOnClickListener(this);

        // report theme background
        this.themeImg = (ImageView) rootView.findViewById(R.id.report_detail_theme_image);
        themeImg.setBackgroundResource(reportDetail.getDetailThemeBackground());
        // set sub title
        TextView subTitleTxtView = (TextView) rootView.findViewById(R.id.report_detail_subtitle_textview);
        subTitleTxtView.setText(reportDetail.getDetailSubtitle(this.getContext()));
        // set title
        TextView titleTxtView = (TextView) rootView.findViewById(R.id.report_detail_title_textview);
        titleTxtView.setText(reportDetail.getDetailTitle(this.getContext()));
        // analyze button
        LinearLayout analyzeBtn = (LinearLayout) rootView.findViewById(R.id.report_detail_analyze_btn);
        // The padding is saved before the background is changed because setting a background
        // resource can replace a view's padding with the drawable's own; it is put back right
        // after.
        int paddingLeft = analyzeBtn.getPaddingLeft();
        int paddingTop = analyzeBtn.getPaddingTop();
        int paddingRight = analyzeBtn.getPaddingRight();
        int paddingBottom = analyzeBtn.getPaddingBottom();

        analyzeBtn.setBackgroundResource(reportDetail.getAnalyzeBtnBackground());
        analyzeBtn.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        analyzeBtn.setOnClickListener(this);

        // set engery
        TextView energyTextView = (TextView) rootView.findViewById(R.id.report_detail_energycnt_textview);
        energyTextView.setText(" " + reportDetail.getReportEnergyCnt());
    }


    /**
     * set samnple images of report detail
     *
     * @param type
     */
    private void setSampleImageView(Report.Type type) {
        // init the smaple image layout
        LinearLayout sampleLayout = (LinearLayout)rootView.findViewById(R.id.report_detail_content_sample_layout);

        // sample image data
        final int[] sampleImageRscs = type.getReportSampleImages();
        // One new ImageView is appended to the row for each entry in the type's sample array; an
        // empty array leaves the row empty.
        for(int i = 0; i < sampleImageRscs.length; i++) {
            int sampleImageWidth = (int) getResources().getDimension(R.dimen.w_report_sample_image);
            int sampleImageHeight = (int) getResources().getDimension(R.dimen.h_report_sample_image);
            // Decoded at the thumbnail dimensions; recyclerSampleImages later frees these bitmaps
            // by their tags.
            Bitmap sampleImageBitmap = BitmapUtil.decodeSamplingBitmapFromRsc(getResources(),
                    sampleImageRscs[i], sampleImageWidth, sampleImageHeight);

            ImageView sampleImage = new ImageView(getActivity());
            sampleImage.setImageBitmap(sampleImageBitmap);
            sampleImage.setLayoutParams(new ViewGroup.LayoutParams((int)getResources().getDimension(R.dimen.w_report_sample_image), (int)getResources().getDimension(R.dimen.h_report_sample_image)));
            sampleImage.setScaleType(ImageView.ScaleType.FIT_XY);
            sampleImage.setTag("sampleImageView_" + i);

            sampleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is parsed back from the "sampleImageView_" tag, so the tag
                    // format must stay in step with the setTag call above.
                    int sampleImageStartPos = Integer.valueOf(view.getTag().toString().split("_")[1]);

                    Intent sampleIntent = new Intent(getActivity(), ReportSampleActivity.class);
                    sampleIntent.putExtra("report_detail", reportDetail);
                    sampleIntent.putExtra("sample_image_array", sampleImageRscs);
                    sampleIntent.putExtra("sample_image_start_pos", sampleImageStartPos);
                    // This is the activity's startActivityForResult, so the result is delivered to
                    // the activity's onActivityResult, not straight to this fragment's.
                    getActivity().startActivityForResult(sampleIntent, REQUEST_DETAIL_SAMPLE);

                    AnalyticsUtil.getInstance().eventReport(AnalyticsUtil.ReportEvent.CLICK_SAMPLE, reportDetail.getType().name(), reportDetail.getReportEnergyCnt());
                }
            });
            sampleImage.setPadding(0, 0, 20, 0);

            // add
            sampleLayout.addView(sampleImage);
        }
    }

    @Override
    protected int getRootRscId() {
        return R.layout.dialog_report_detail_wrapper;
    }
}
