/*
 * Shows a pager of report sample images with prev and next arrows, a title area and an analyze
 * button, and closes when the close area, the analyze button or any other view routed to onClick
 * is tapped. onCreate checks the intent extras, reads the ReportDetail and picks one of two pager
 * adapters: drawable ids from an int array, or four image URLs built from one part's sample URL.
 * The page-change listener and onClick share the pager and keep the arrows and the current page
 * within the adapter's range. The title area is filled in one of three ways chosen from the
 * report's parts, and the analyze label puts an icon into the text before the energy count.
 */
package com.valralin.bxt.ui.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralin.bxt.R;
import com.valralin.bxt.model.Report;
import com.valralin.bxt.model.ReportDetail;
import com.valralin.bxt.model.ReportDetailPart;
import com.valralin.bxt.ui.core.BaseActivity;
import com.valralin.bxt.ui.widget.BXTTextView;
import com.valralin.bxt.ui.widget.FitXImageView;
import com.valralin.bxt.util.BitmapUtil;
import com.valralin.bxt.util.DateUtil;
import com.valralin.bxt.util.DeviceUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetImageUtil;

/**
 * 리포트 샘플 이미지를 보여주는 activity
 */
public class ReportSampleActivity extends BaseActivity<Void> implements View.OnClickListener {

    private static final String TAG = LogUtils.makeLogTag(ReportSampleActivity.class);

    private ViewPager sampleImagePager;
    /**
     * Read once in onCreate from the report_detail extra; both the title setup and the analyze
     * click branch on whether its part list is null.
     */
    private ReportDetail reportDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_sample);

        // The screen needs report_detail plus either sample_image_array or sample_image_part_pos;
        // without them it closes at once and nothing below runs.
        if( getIntent() == null || !getIntent().hasExtra("report_detail")
                || ( !getIntent().hasExtra("sample_image_array") && !getIntent().hasExtra("sample_image_part_pos") ) ) {
            finish();
            return;
        }

        reportDetail = getIntent().getParcelableExtra("report_detail");

        // Defaults to page 0 when the extra is absent.
        int startPosition = getIntent().getIntExtra("sample_image_start_pos", 0);

        final LinearLayout prevArrowBtn = (LinearLayout) findViewById(R.id.report_sample_prev_arrow_btn);
        prevArrowBtn.setOnClickListener(this);

        final LinearLayout nextArrowBtn = (LinearLayout) findViewById(R.id.report_sample_next_arrow_btn);
        nextArrowBtn.setOnClickListener(this);

        sampleImagePager = (ViewPager) findViewById(R.id.report_sample_image_pager);

        // The int array wins when both extras are present; the URL path is used only when the part
        // position is given alone.
        if( getIntent().hasExtra("sample_image_array") ) {
            setSampleAdapter();
        } else {
            setSampleAdapterByUrl();
        }

        sampleImagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Both arrows are reset to visible first so each change recomputes them: the first
                // page hides prev, the last hides next, and with one page both are hidden.
                prevArrowBtn.setVisibility(View.VISIBLE);
                nextArrowBtn.setVisibility(View.VISIBLE);

                if( position == 0 ) {
                    prevArrowBtn.setVisibility(View.GONE);
                }

                if( position == sampleImagePager.getAdapter().getCount() - 1 ) {
                    nextArrowBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // false jumps without animation; the listener is set before this call so a nonzero start
        // position sets the arrows through onPageSelected.
        sampleImagePager.setCurrentItem(startPosition, false);

        // Starting at 0 leaves the current page unchanged, so the arrows are not set by the
        // listener. The next arrow is shown here when a next page exists, and the prev arrow keeps
        // its layout visibility.
        if( startPosition == 0 && sampleImagePager.getAdapter().getCount() > 1 ) {
            nextArrowBtn.setVisibility(View.VISIBLE);
        }

        setDialogTitle(reportDetail);
    }

    private void setSampleAdapter() {
        // Each entry is a drawable resource id that SampleImageAdapter decodes when its page is
        // created.
        int[] sampleImages = getIntent().getIntArrayExtra("sample_image_array");
        sampleImagePager.setAdapter(new SampleImageAdapter(this, sampleImages));
    }

    private void setSampleAdapterByUrl() {
        int partPos = getIntent().getIntExtra("sample_image_part_pos", 0);
        // partPos indexes the part list directly, so the default 0 picks the first part.
        ReportDetailPart part = reportDetail.getReportDetailPart().get(partPos);

        String[] sampleImageUrls = new String[4]; // 고정길이...

        // With partPos 0 the four URLs are the part's sample URL followed by "1_org1.png" through
        // "1_org4.png"; with partPos 2 they end in "3_org1.png" to "3_org4.png".
        for(int i = 0; i < 4; i ++) {
            sampleImageUrls[i] = part.getSampleImageUrl() + (partPos + 1) + "_org" + (i + 1) + ".png";
        }

        sampleImagePager.setAdapter(new SampleImageUrlAdapter(sampleImageUrls));
    }

    private void setDialogTitle(ReportDetail reportDetail) {

        findViewById(R.id.report_sample_close_layout).setOnClickListener(this);

        BXTTextView analyzeBtn = (BXTTextView) findViewById(R.id.report_sample_analyze_btn);

        TextView subtitleTextView = (TextView) findViewById(R.id.report_sample_subtitle_textview);
        TextView titleTextView = (TextView) findViewById(R.id.report_sample_title_textview);

        // A null part list selects the basic title, a first part with no energy count selects the
        // package title, and otherwise the part title is used.
        if (reportDetail.getReportDetailPart() == null) { // basic
            setBaseDialogTitle(analyzeBtn, subtitleTextView, titleTextView);
        } else {
            ReportDetailPart part = reportDetail.getReportDetailPart().get(0);
            if (part.getPartEnergyCnt() == null) {  // package
                setPackageDialogTitle(analyzeBtn, subtitleTextView, titleTextView);
            } else {
                setPartDialogTitle(analyzeBtn, subtitleTextView, titleTextView);
            }
        }
    }

    private void setBaseDialogTitle(BXTTextView analyzeBtn, TextView subtitleTextView, TextView titleTextView) {
        subtitleTextView.setText(reportDetail.getDetailSubtitle(this));
        titleTextView.setText(reportDetail.getDetailTitle(this));

        analyzeBtn.setOnClickListener(this);
        // Goes through setBackgroundResource below so the button keeps its padding on versions
        // before Lollipop.
        setBackgroundResource(analyzeBtn, reportDetail.getAnalyzeBtnBackground());
        analyzeBtn.setText(getAnalyzeSpannable(reportDetail.getReportEnergyCnt()));

        // A count of 0 shows the free icon and leaves the sale label untouched; otherwise the
        // label appears only for a positive rate, so 20 gives "-20%".
        if (reportDetail.getReportEnergyCnt() == 0) {
            rootView.findViewById(R.id.report_sample_free_icon).setVisibility(View.VISIBLE);
        } else {
            int discountRate = reportDetail.getReportEnergyDiscountRate();
            TextView salePercentTextView = (TextView) findViewById(R.id.report_sample_sale_textview);
            if (discountRate > 0) {
                salePercentTextView.setVisibility(View.VISIBLE);
                salePercentTextView.setText("-" + discountRate + "%");
            } else {
                salePercentTextView.setVisibility(View.GONE);
            }
        }
    }

    private void setPackageDialogTitle(BXTTextView analyzeBtn, TextView subtitleTextView, TextView titleTextView) {
        // 7.33dp and 4dp are converted to pixels for the screen density and truncated; at density
        // 2.0 they give 14 and 8 pixels.
        final int paddingHor = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.33f, getResources().getDisplayMetrics());
        final int paddingVer = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        subtitleTextView.setBackgroundDrawable(BitmapUtil.getRoundedBg(1,
                getResources().getDimension(R.dimen.rad_package_report_subtitle),
                reportDetail.getPackageColor(),
                reportDetail.getPackageColor()));
        subtitleTextView.setTextColor(Color.WHITE);
        // The extra 5 on the top padding is raw pixels, not dp.
        subtitleTextView.setPadding(paddingHor, paddingVer + 5, paddingHor, paddingVer);

        // The subtitle shows only the notification's expiry date, formatted as month and day.
        subtitleTextView.setText(getString(R.string.report_limit_period_subtitle_only_enddate, DateUtil.getMonthDayWithSlush(reportDetail.getNotification().getExpiresIn())));
        titleTextView.setText(reportDetail.getDetailTitle(this));

        // For a year-end report whose notification description parses to a negative number, the
        // button gets no click listener, a grey rounded background and a completion label instead
        // of the energy label.
        if (Report.Type.YEAR_END.equals(reportDetail.getType())
                && Integer.parseInt(reportDetail.getNotification().getDescription()) < 0) {
            analyzeBtn.setOnClickListener(null);
            analyzeBtn.setBackgroundDrawable(BitmapUtil.getRoundedBg(
                    (int) getResources().getDimension(R.dimen.rad_report_event_btn),
                    getResources().getDimension(R.dimen.rad_report_event_btn),
                    0xFFBEBEBE, 0xFFBEBEBE));
            // The string is formatted with an empty argument and trimmed, so spacing around the
            // placeholder does not show.
            analyzeBtn.setText(getString(R.string.report_detail_complete, "").trim());
        } else {
            analyzeBtn.setOnClickListener(this);
            setBackgroundResource(analyzeBtn, reportDetail.getAnalyzeBtnBackground());
            analyzeBtn.setText(getAnalyzeSpannable(reportDetail.getReportEnergyCnt()));
            // Same free-icon and sale-label rule as the basic title.
            if(reportDetail.getReportEnergyCnt() == 0) {
                rootView.findViewById(R.id.report_sample_free_icon).setVisibility(View.VISIBLE);
            } else {
                int discountRate = reportDetail.getReportEnergyDiscountRate();
                TextView salePercentTextView = (TextView) findViewById(R.id.report_sample_sale_textview);
                if(discountRate > 0) {
                    salePercentTextView.setVisibility(View.VISIBLE);
                    salePercentTextView.setText("-" + discountRate + "%");
                } else {
                    salePercentTextView.setVisibility(View.GONE);
                }
            }
        }

    }

    private void setPartDialogTitle(BXTTextView analyzeBtn, TextView subtitleTextView, TextView titleTextView) {
        // Reads the same extra as setSampleAdapterByUrl, so the title describes the part whose
        // images are shown.
        final int partPos = getIntent().getIntExtra("sample_image_part_pos", 0);

        ReportDetailPart reportDetailPart = reportDetail.getReportDetailPart().get(partPos);

        subtitleTextView.setText(reportDetail.getDetailTitle(this));
        titleTextView.setText(reportDetailPart.getPartTitle(this, reportDetail.getNotification()));

        // The part color string goes through Color.parseColor and is passed for both colour
        // arguments of the rounded button background.
        int partColor = Color.parseColor(reportDetailPart.getPartColor());

        analyzeBtn.setOnClickListener(this);
        analyzeBtn.setBackgroundDrawable(BitmapUtil.getRoundedBg((int) getResources().getDimension(R.dimen.rad_report_event_btn),
                getResources().getDimension(R.dimen.rad_report_event_btn), partColor, partColor));

        // The label count comes from the sample_image_part_energycnt extra, 0 if absent, while the
        // free-icon check below uses the part's own count.
        analyzeBtn.setText(getAnalyzeSpannable(getIntent().getIntExtra("sample_image_part_energycnt", 0)));
        if(reportDetailPart.getPartEnergyCnt() == 0) {
            rootView.findViewById(R.id.report_sample_free_icon).setVisibility(View.VISIBLE);
        } else {
            // The sale label is shown only for a non-null rate; when the rate is null the label
            // keeps its layout visibility.
            if(reportDetailPart.getPartEnergyDiscountRate() != null) {
                int discountRate = reportDetailPart.getPartEnergyDiscountRate();
                TextView salePercentTextView = (TextView) findViewById(R.id.report_sample_sale_textview);
                salePercentTextView.setVisibility(View.VISIBLE);
                salePercentTextView.setText("-" + discountRate + "%");
            }
        }
    }

    /**
     * 버전에 따라 배경 설정을 달리 해야함
     */
    public void setBackgroundResource(@NonNull View v, @DrawableRes int resId) {
        // Below Lollipop, setting a background resource can replace the view's padding with the
        // drawable's padding, so the four values are saved and put back afterwards.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final int paddingTop = v.getPaddingTop();
            final int paddingLeft = v.getPaddingLeft();
            final int paddingRight = v.getPaddingRight();
            final int paddingBottom = v.getPaddingBottom();

            v.setBackgroundResource(resId);

            v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        } else {
            v.setBackgroundResource(resId);
        }
    }

    public SpannableStringBuilder getAnalyzeSpannable(int energy) {

        // Bounds are set before the drawable goes into the ImageSpan, because the span takes its
        // size from them.
        Drawable d = getResources().getDrawable(R.drawable.icon_power);

        d.setBounds(0, 0, (int) getResources().getDimension(R.dimen.w_card_crystal),
                (int) getResources().getDimension(R.dimen.h_card_crystal));

        String prefix = getString(R.string.report_detail_analyze);

        SpannableStringBuilder ssb = new SpannableStringBuilder(prefix + String.valueOf(energy));
        // The icon replaces the second-to-last character of the prefix; for a 6-character prefix
        // it covers index 4, and the count follows the prefix.
        ssb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), prefix.length() - 2, prefix.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    @Override
    public void onClick(View v) {
        // Prev and next return early without finishing, and do nothing at the first or last page.
        if (v.getId() == R.id.report_sample_prev_arrow_btn) {
            if (sampleImagePager.getCurrentItem() - 1 < 0) {
                return;
            }
            sampleImagePager.setCurrentItem(sampleImagePager.getCurrentItem() - 1);
            return;
        } else if (v.getId() == R.id.report_sample_next_arrow_btn) {
            if (sampleImagePager.getCurrentItem() + 1 >= sampleImagePager.getAdapter().getCount()) {
                return;
            }
            sampleImagePager.setCurrentItem(sampleImagePager.getCurrentItem() + 1);
            return;
        } else if(v.getId() == R.id.report_sample_analyze_btn) {
            // When the report has parts, the launching intent is sent back as the result, so the
            // caller gets its own extras such as the part position; a basic report returns
            // RESULT_OK with no data.
            if(reportDetail.getReportDetailPart() != null) {
                setResult(RESULT_OK, getIntent());
            } else {
                setResult(RESULT_OK);
            }
        }

        // Reached by the close area, the analyze button and any other view that uses this
        // listener; only analyze sets a result first.
        finish();
    }

    /**
     * Decodes each page from a drawable resource toward the screen area above the bottom bar, and
     * recycles the bitmap when its page is destroyed.
     */
    private class SampleImageAdapter extends PagerAdapter {

        private int[] sampleImages;
        private int targetWidth, targetHeight;

        public SampleImageAdapter(Context ctx, int[] sampleImages) {
            this.sampleImages = sampleImages;

            this.targetWidth = DeviceUtil.getDeviceWidth(ctx);
            // The target height is the device height minus the bottom area's height, cast to int
            // after the subtraction.
            this.targetHeight = (int) (DeviceUtil.getDeviceHeight(ctx) - getResources().getDimension(R.dimen.h_report_sample_bottom));
        }

        @Override
        public int getCount() {
            return sampleImages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            FitXImageView iv = new FitXImageView(ReportSampleActivity.this);

            // Any exception while decoding or adding is ignored; the view is still returned,
            // possibly without being in the container.
            try {
                iv.setImageBitmap(BitmapUtil.decodeSamplingBitmapFromRsc(getResources(), sampleImages[position], targetWidth, targetHeight, 1));
                container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (Exception ignored) { }

            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // The bitmap is recycled only after the view has been removed from the container.
            BitmapUtil.recycleBitmapFromImageView((ImageView) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, so the match is by identity.
            return view == object;
        }
    }

    /**
     * Loads each page from a URL through NetImageUtil, with the page count fixed by the array
     * length.
     */
    private class SampleImageUrlAdapter extends PagerAdapter {

        private String[] sampleImagesUrls;

        public SampleImageUrlAdapter(String[] sampleImagesUrls) {
            this.sampleImagesUrls = sampleImagesUrls;
        }

        @Override
        public int getCount() {
            return sampleImagesUrls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            FitXImageView iv = new FitXImageView(ReportSampleActivity.this);

            try {
                NetImageUtil.displayImage(ReportSampleActivity.this, sampleImagesUrls[position], iv);
                container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (Exception ignored) { }

            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; unlike SampleImageAdapter, no bitmap is recycled here.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
