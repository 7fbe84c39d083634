/*
 * Acts as the buy button for a whole report package or for one part of a report. It is a
 * RelativeLayout that inflates its own label, price and divider views and starts hidden. Callers
 * fill it with setReportPackageBuyBtn or setReportPartBuyBtn. Each reads an energy count and
 * either shows a price, a colored rounded background, a tag and the caller's click listener, or,
 * for a negative count, a completed label in a grey, unclickable state. Both paths share the
 * disabled styling in disableBuyBtn, and disableBuyBtnAnim is its animated form that falls back to
 * it.
 */
package com.valralin.bxt.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.bxt.R;
import com.valralin.bxt.model.ReportDetail;
import com.valralin.bxt.model.ReportDetailPart;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.BitmapUtil;

public class ReportBuyBtn extends RelativeLayout{
    /**
     * Prefix of the tag for a part button, with the part's position appended, so part 2 is tagged
     * "reportPartBuy_2".
     */
    public static final String TAG_REPORT_PART_BUY = "reportPartBuy_";
    /**
     * Tag set on the button in its package form; both tags are set only in the branches that also
     * attach the click listener.
     */
    public static final String TAG_REPORT_PACKAGE_BUY = "reportPackageBuy";

    public ReportBuyBtn(Context context) {
        super(context);
        initLayout();
    }

    public ReportBuyBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }
    public ReportBuyBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    /**
     * Every constructor ends here. The view stays GONE until a setter has something to show, gets
     * left and vertical padding from dimension resources with no right padding, and inflates its
     * children straight into itself, which the findViewById lookups below rely on.
     */
    private void initLayout() {
        setVisibility(GONE);
        setPadding((int)getResources().getDimension(R.dimen.pad_lr_package_report_bot_buybtn)
                , (int)getResources().getDimension(R.dimen.pad_tb_package_report_bot_buybtn)
                , 0
                ,(int)getResources().getDimension(R.dimen.pad_tb_package_report_bot_buybtn));

        LayoutInflater.from(getContext()).inflate(R.layout.inc_report_package_buy_btn, this, true);
    }

    public void setReportPackageBuyBtn(final ReportDetail reportDetail, boolean animate, OnClickListener onClickListener) {
        // A count of zero hides the button and leaves every child untouched, so the branch below
        // only sees positive (buyable) or negative (completed) counts.
        if(reportDetail.getReportEnergyCnt() == 0) {
            setVisibility(GONE);
            return;
        }
        int reportEnergyCnt = reportDetail.getReportEnergyCnt();
        setVisibility(VISIBLE);

        TextView button = (TextView) findViewById(R.id.report_detail_buybtn_text);
        TextView originPrice = (TextView) findViewById(R.id.report_detail_origin_price);
        TextView disCountPrice = (TextView) findViewById(R.id.report_detail_discount_price);
        if(reportEnergyCnt >= 0) {
            button.setText(reportDetail.getDetailSubtitle(getContext()));
            // Example: a count of 5 against an original of 8 shows "8" struck through and the
            // discount string formatted with 5; with both at 8 the original view is hidden and a
            // plain "8" is shown.
            if(reportEnergyCnt != reportDetail.getReportEnergyOriginCnt()) {
                originPrice.setVisibility(VISIBLE);
                originPrice.setText(String.valueOf(reportDetail.getReportEnergyOriginCnt()));
                originPrice.setPaintFlags(originPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                disCountPrice.setText(getContext().getString(R.string.report_arrow_discount_price, reportEnergyCnt));
            }
            else {
                originPrice.setVisibility(GONE);
                disCountPrice.setText(String.valueOf(reportEnergyCnt));
            }
            setTag(TAG_REPORT_PACKAGE_BUY);
            // Both color arguments get the package color, so the rounded background takes the
            // package's own color.
            setBackgroundDrawable(BitmapUtil.getRoundedBg(1,
                    getResources().getDimension(R.dimen.rad_report_event_btn),
                    reportDetail.getPackageColor(),
                    reportDetail.getPackageColor()));
            setOnClickListener(onClickListener);
        }
        else {
            // Negative count: the report is labelled complete, both prices are blanked and the
            // listener removed before the grey styling is applied, either animated or at once.
            button.setText(
                    getContext().getString(R.string.report_detail_complete, reportDetail.getDetailTitle(getContext())));
            button.setGravity(Gravity.CENTER);
            originPrice.setText("");
            disCountPrice.setText("");
            setOnClickListener(null);

            if(animate) {
                disableBuyBtnAnim();
            }
            else {
                disableBuyBtn();
            }
        }
    }

    public void setReportPartBuyBtn(final ReportDetail reportDetail, final int partPosition, boolean animate, OnClickListener onClickListener) {
        // The part is looked up by list index, so partPosition must be a valid index into the
        // detail's part list.
        ReportDetailPart reportPart = reportDetail.getReportDetailPart().get(partPosition);
        Integer reportPartEnergyCnt = reportPart.getPartEnergyCnt();
        String reportPartSubTitle = reportPart.getPartSubtitle(getContext(), reportDetail.getNotification());

        // Without a count or a subtitle the method returns before touching visibility or any
        // child, so the button keeps whatever state it had.
        if(reportPartEnergyCnt == null || reportPartSubTitle == null) {
            return;
        }
        Integer reportPartEnergyOriginCnt = reportPart.getPartEnergyOriginCnt();

        setVisibility(VISIBLE);
        TextView button = (TextView) findViewById(R.id.report_detail_buybtn_text);
        TextView originPrice = (TextView) findViewById(R.id.report_detail_origin_price);
        TextView disCountPrice = (TextView) findViewById(R.id.report_detail_discount_price);
        // The Integer values are compared with equals; a missing original count is treated as no
        // discount, and only the current count is shown.
        if(reportPartEnergyOriginCnt != null && !reportPartEnergyOriginCnt.equals(reportPartEnergyCnt)) {
            originPrice.setVisibility(VISIBLE);
            originPrice.setText(String.valueOf(reportPartEnergyOriginCnt));
            originPrice.setPaintFlags(originPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            disCountPrice.setText(getContext().getString(R.string.report_arrow_discount_price, reportPartEnergyCnt));
        }
        else {
            originPrice.setVisibility(GONE);
            disCountPrice.setText(String.valueOf(reportPartEnergyCnt));
        }

        // The count is known to be non-null here, so unboxing cannot fail; unlike the package
        // setter, a count of zero is treated as buyable.
        if(reportPartEnergyCnt >= 0) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // the part color must be in a form it accepts, such as "#RRGGBB".
            int packageColorInt = Color.parseColor(reportPart.getPartColor());
            button.setText(reportPartSubTitle);
            setTag(TAG_REPORT_PART_BUY + partPosition);
            setBackgroundDrawable(BitmapUtil.getRoundedBg(1,
                    getResources().getDimension(R.dimen.rad_report_event_btn),
                    packageColorInt,
                    packageColorInt));
            setOnClickListener(onClickListener);
        }
        else{
            // A completed part keeps the price text set above; only the label changes before the
            // button is greyed out.
            button.setText(
                    getContext().getString(R.string.report_detail_complete, reportPart.getPartTitle(getContext()
                            , reportDetail.getNotification())));

            if(animate) {
                disableBuyBtnAnim();
            }
            else {
                disableBuyBtn();
            }
        }
    }

    /**
     * Applies the disabled look at once: no listener, a grey rounded background, the label
     * centered with no padding, and the energy count layout hidden. The tag is left as it was.
     */
    public void disableBuyBtn() {
        final int btnDisable = getResources().getColor(R.color.report_btn_disable);

        setOnClickListener(null);
        setBackgroundDrawable(
                BitmapUtil.getRoundedBg(1,
                        getResources().getDimension(R.dimen.rad_report_event_btn),
                        btnDisable,
                        btnDisable));

        TextView button = (TextView) findViewById(R.id.report_detail_buybtn_text);
        RelativeLayout.LayoutParams textViewParam = (LayoutParams) button.getLayoutParams();
        // The CENTER_IN_PARENT rule added here is also what disableBuyBtnAnim checks to skip
        // moving the label to the center.
        textViewParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        button.setPadding(0, 0, 0, 0);

        findViewById(R.id.report_detail_energycnt_layout).setVisibility(GONE);
    }

    public void disableBuyBtnAnim() {
        final int btnDisable = getResources().getColor(R.color.report_btn_disable);
        // Unlike disableBuyBtn, this also clears the tag.
        setTag(null);
        setOnClickListener(null);
        setBackgroundDrawable(BitmapUtil.getRoundedBg(1,
                getResources().getDimension(R.dimen.rad_report_event_btn),
                btnDisable,
                btnDisable));

        TextView button = (TextView) findViewById(R.id.report_detail_buybtn_text);

        // false when the text is already centered in the button
        boolean moveToCenter = true;
        RelativeLayout.LayoutParams textViewParam = (LayoutParams) button.getLayoutParams();
        // getRules() is indexed by verb, and TRUE is the value addRule in disableBuyBtn stores, so
        // a button that was already disabled at once is not moved again.
        if(textViewParam.getRules()[RelativeLayout.CENTER_IN_PARENT] == RelativeLayout.TRUE) {
            moveToCenter = false;
        }
        View dividerView = findViewById(R.id.report_detail_energycnt_layout);

        // The animation runs for 200 ms on the label and the energy count layout. If building or
        // starting it throws, the same end state is applied at once through disableBuyBtn.
        try {
            AnimatorUtil.getDisableReportDetailBtnAnim(button, dividerView, 200, moveToCenter)
                    .start();
        } catch(Exception ex) {
            disableBuyBtn();
        }
    }
}
