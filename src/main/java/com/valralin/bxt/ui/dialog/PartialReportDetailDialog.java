/*
 * Shows a package report split into parts, building one part panel per ReportDetailPart under the
 * content container after the base dialog's own setup, each with sample thumbnails, a buy button
 * and HTML text. Part and thumbnail positions are kept as suffixes of view tags such as
 * "partReportView_1" and "sampleImageView_2", and click handlers parse them back out of those
 * tags. A purchase can start from a "reportPartBuy_" tag click or from a non-cancelled result of
 * the sample screen. Both end in buyPartReport, which maps the position to a numbered Report.Type,
 * hands it to the target fragment and closes the dialog.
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

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valralin.bxt.R;
import com.valralin.bxt.model.Report;
import com.valralin.bxt.model.ReportDetailPart;
import com.valralin.bxt.ui.main.ReportSampleActivity;
import com.valralin.bxt.ui.widget.ObservableScrollView;
import com.valralin.bxt.ui.widget.ReportBuyBtn;
import com.valralin.bxt.util.AnalyticsUtil;
import com.valralin.bxt.util.BitmapUtil;
import com.valralin.bxt.util.EnumUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetImageUtil;

/**
 * 펙키지 리포트 다이얼로그
 *
 */
public class PartialReportDetailDialog extends BaseReportDetailDialog implements
        View.OnClickListener, ObservableScrollView.Callbacks {

    private static final String TAG = LogUtils.makeLogTag(PartialReportDetailDialog.class);

    /**
     * Request code for ReportSampleActivity when it is opened from a part thumbnail;
     * onActivityResult matches it and buys the part position the sample screen sends back.
     */
    public static final int REQUEST_PACKAGE_DETAIL_SAMPLE = 1003;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Frees only thumbnails decoded from local resources; a part with a sample URL is skipped
     * because its images come through NetImageUtil. The inner loop runs up to the part panel's
     * child count and looks thumbnails up by tag inside that panel. A missing panel throws, the
     * catch logs it, and later parts are not visited.
     */
    @Override
    protected void recyclerSampleImages() {
        // report part 샘플 이미지 처리
        try {
            for (int i = 0; i < this.reportDetail.getReportDetailPart().size(); i++) {
                ViewGroup reportPartLayout = (ViewGroup) rootView.findViewWithTag("partReportView_" + i);
                for(int j = 0; j < reportPartLayout.getChildCount(); j++) {
                    ImageView sampleImageView = (ImageView) reportPartLayout.findViewWithTag("sampleImageView_" + j);
                    if(sampleImageView != null && this.reportDetail.getReportDetailPart().get(i).getSampleImageUrl() == null) {BitmapUtil.recycleBitmapFromImageView(sampleImageView);}
                }
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Exception package report detail dialog in onDestroyView : ", e);
        }
    }

    // click event
    @Override
    public void onClick(View pView) {
        // Clicks on the close area or on the root view itself dismiss the dialog without buying
        // anything.
        if(pView.getId() == R.id.report_detail_close_layout || pView.getId() == rootView.getId()) {
            getDialog().dismiss();
        } else if(pView.getTag() != null && ((String)pView.getTag()).startsWith("reportPartBuy_")) {
            String tag = (String)pView.getTag();
            buyPartReport(Integer.valueOf(tag.split("_")[1]));
        }
    }

    /** recevie result and handle it **/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled sample screen buys nothing and leaves the dialog open.
        if (resultCode == Activity.RESULT_CANCELED) return;
        if (requestCode == REQUEST_PACKAGE_DETAIL_SAMPLE) {
			AnalyticsUtil.getInstance().eventReport(AnalyticsUtil.ReportEvent.ANALYZE_REPORT_FROM_SAMPLE, reportDetail.getType().name(), reportDetail.getReportEnergyCnt());
			// Reads the part position that setSampleImageView put on the sample intent; the
			// default -1 means the extra did not come back, and nothing is bought.
			int partReportPos = data.getIntExtra("sample_image_part_pos", -1);
            if(partReportPos < 0) return;
            buyPartReport(partReportPos);
        }
    }

    /**
     * it returns result intent to call fragment to buy report
     *
     * @param partReportPos
     */
    private void buyPartReport(int partReportPos) {
        // Part types are named after the package type plus a 1-based index: for a type named "P"
        // and position 0 this looks up "P1". valueOf throws IllegalArgumentException when no
        // constant has that name.
        Report.Type psReportType = Report.Type.valueOf(reportDetail.getType().name() + (partReportPos+1));
        Intent intent = new Intent();
        EnumUtil.serialize(psReportType).to(intent);
        // The result goes straight to the target fragment's onActivityResult, with its target
        // request code and RESULT_OK, so a target fragment must be set before the dialog is shown.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        getDialog().dismiss();
    }

    /**
     * set contents layout of report detail
     */
    @Override
    protected void setContentLayout() {
        super.setContentLayout();

        // set package title description
        setPackageDescription();

        // set package part description
        LinearLayout partReportLayout = (LinearLayout) rootView.findViewById(R.id.report_detail_content_container);
        // j runs from 1 to size and passes j - 1, so each part from position 0 to size - 1 gets a
        // panel, in order.
        for (int j = 1; j <= this.reportDetail.getReportDetailPart().size(); j++) {
            setPartDescription(partReportLayout, j - 1);
        }
    }

    /**
     * set report title layout
     */
    @Override
    protected void setDialogTitle() {
        // close
        FrameLayout closeLayout = (FrameLayout) rootView.findViewById(R.id.report_detail_close_layout);
        // Only the close area gets this dialog as its click listener here; the title, subtitle and
        // theme background all come from the report detail.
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
    }

    /**
     * set report whole description
     *
     */
    private void setPackageDescription() {
        // set package description
        TextView contentTxtView = (TextView) rootView.findViewById(R.id.report_detail_content_textview);
        contentTxtView.setText(Html.fromHtml(reportDetail.getDetailContent(this.getContext())));
    }

    /**
     * set part report description
     *
     * @param pContianerLayout
     * @param pPartReportPos
     */
    private void setPartDescription(ViewGroup pContianerLayout, int pPartReportPos) {
        // get part report view
        View partReportView = pContianerLayout.findViewWithTag("partReportView_" + pPartReportPos);

        // init part report view
        if(partReportView == null) {
            // Panels are found again by tag, so a repeated setContentLayout refreshes the existing
            // panels instead of stacking duplicates. A new panel is inserted at its own position
            // to keep the panels in part order.
            partReportView = getActivity().getLayoutInflater().inflate(R.layout.inc_report_detail_part, pContianerLayout, false);
            partReportView.setTag("partReportView_" + pPartReportPos);
            pContianerLayout.addView(partReportView, pPartReportPos);
        }

        int partReportEnegeryCnt = 0;
        // A part without its own energy count falls back to the report's count; the chosen value
        // travels to the sample screen as "sample_image_part_energycnt".
        if(reportDetail.getReportDetailPart().get(pPartReportPos).getPartEnergyCnt() == null) {
            partReportEnegeryCnt  = reportDetail.getReportEnergyCnt();
        } else {
            partReportEnegeryCnt  = reportDetail.getReportDetailPart().get(pPartReportPos).getPartEnergyCnt();
        }

        // set samnple images
        setSampleImageView(partReportView, partReportEnegeryCnt, pPartReportPos);

        // report buy layout
        ReportBuyBtn reportBuyBtnLayout = (ReportBuyBtn)partReportView.findViewById(R.id.report_detail_buybtn_layout);
        reportBuyBtnLayout.setReportPartBuyBtn(reportDetail, pPartReportPos, needRefresh, this);

        // set a part of report description
        ReportDetailPart part = reportDetail.getReportDetailPart().get(pPartReportPos);
        TextView contentTxtView = (TextView) partReportView.findViewById(R.id.report_detail_content_textview);
        contentTxtView.setText(Html.fromHtml(part.getPartContent()));

        // set the first description to have gone background
        if (pPartReportPos == 0) {
            // A resource id of 0 clears the background, so only the first part's text is shown
            // without the background that later parts keep.
            contentTxtView.setBackgroundResource(0);
        }
    }

    /**
     * set samnple images of report detail
     *
     */
    private void setSampleImageView(View pPartReportLayout, int pPartReportEnegeryCnt, final int pPartReportPos) {
        // get part of report
        ReportDetailPart part = reportDetail.getReportDetailPart().get(pPartReportPos);
        // init the smaple image layout
        LinearLayout sampleLayout = (LinearLayout)pPartReportLayout.findViewById(R.id.report_detail_content_sample_layout);
        // Shown first so that a row hidden by an earlier call comes back when the part now has
        // samples.
        sampleLayout.setVisibility(View.VISIBLE);

        // One intent per part is shared by all of its thumbnails. It copies the dialog's arguments
        // and adds the part's energy count and position; each click only overwrites the start
        // position.
        final Intent sampleIntent = new Intent(getContext(), ReportSampleActivity.class);
        sampleIntent.putExtras(getArguments());
        sampleIntent.putExtra("sample_image_part_energycnt", pPartReportEnegeryCnt);
        sampleIntent.putExtra("sample_image_part_pos", pPartReportPos);

        // With an empty resource array the part relies on its URL and four thumbnails are assumed.
        // For example, an empty array with a URL gives 4, while a 3-entry array gives 3 whether or
        // not a URL is set.
        final int[] sampleImageRscs = part.getPartType().getReportSampleImages();
        int sampleImageCnt = sampleImageRscs.length;
        // sample image set array would be 4 when a report only has sample images set url
        if(sampleImageRscs.length == 0)  {
            sampleImageCnt = 4;
        }

        // No URL and no resources leaves nothing to show, so the sample row is hidden and no
        // listeners are set.
        if(part.getSampleImageUrl() == null && sampleImageRscs.length == 0) {
            sampleLayout.setVisibility(View.GONE);
            return;
        }

        // The resource array goes on the intent only for resource-backed parts; for URL parts the
        // sample screen receives just the copied arguments and the part extras.
        if(part.getSampleImageUrl() == null) {
            sampleIntent.putExtra("sample_image_array", sampleImageRscs);
        }

        for(int i = 0; i < sampleImageCnt; i++) {
            ImageView sampleImage = (ImageView) sampleLayout.findViewWithTag("sampleImageView_" + i);
            if(sampleImage == null) {
                sampleImage = new ImageView(getActivity());
                // width
                int sampleImageWidth = (int) getResources().getDimension(R.dimen.w_report_sample_image);
                // height
                int sampleImageHeight = (int) getResources().getDimension(R.dimen.h_report_sample_image);
                // set params
                sampleImage.setLayoutParams(new ViewGroup.LayoutParams(sampleImageWidth, sampleImageHeight));
                // set tag
                sampleImage.setTag("sampleImageView_" + i);
                // scale ty
                sampleImage.setScaleType(ImageView.ScaleType.FIT_XY);
                // padding
                sampleImage.setPadding(0, 0, 20, 0);

                // get biticmap
                if(part.getSampleImageUrl() == null) {
                    // Resource thumbnails are decoded at the sample dimensions;
                    // recyclerSampleImages frees these bitmaps and leaves the URL-loaded ones
                    // alone.
                    Bitmap sampleImageBitmap = BitmapUtil.decodeSamplingBitmapFromRsc(getResources(), sampleImageRscs[i], sampleImageWidth, sampleImageHeight);
                    sampleImage.setImageBitmap(sampleImageBitmap);
                } else {
                    // URL thumbnails follow a naming scheme from the part's base URL with 1-based
                    // part and image indexes: part position 0 and loop index 2 give base +
                    // "1_mini3.png".
                    String sampleImageUrl = part.getSampleImageUrl() + (pPartReportPos+1) + "_mini" + (i + 1) + ".png";

                    NetImageUtil.displaySamplingImage(getActivity(), sampleImageUrl, sampleImage, ImageScaleType.IN_SAMPLE_POWER_OF_2, sampleImageWidth, sampleImageHeight);
                }

                // add
                sampleLayout.addView(sampleImage);
            }

            // click listner
            sampleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The start position comes from the clicked view's "sampleImageView_N" tag, so
                    // N must stay the numeric suffix after the only underscore.
                    int sampleImageStartPos = Integer.valueOf(view.getTag().toString().split("_")[1]);

                    // put data on intent to be called sample activity
                    sampleIntent.putExtra("sample_image_start_pos", sampleImageStartPos);
                    // This is the fragment's own startActivityForResult, so the result comes back
                    // to this dialog's onActivityResult under REQUEST_PACKAGE_DETAIL_SAMPLE.
                    startActivityForResult(sampleIntent, REQUEST_PACKAGE_DETAIL_SAMPLE);

                    AnalyticsUtil.getInstance().eventReport(AnalyticsUtil.ReportEvent.CLICK_SAMPLE, reportDetail.getType().name(), reportDetail.getReportEnergyCnt());
                }
            });
        }
    }

    @Override
    protected int getRootRscId() {
        return R.layout.dialog_report_detail_partial_wrapper;
    }
}
