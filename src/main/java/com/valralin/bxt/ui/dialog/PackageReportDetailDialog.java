/*
 * Shows the details of a package report that can be bought whole or part by part, builds one
 * section per part with sample thumbnails, and runs each purchase in a background task.
 * setContentLayout fills in the package text and then one section per part. Buy buttons and
 * returns from the sample viewer reach buyPackageReport or buyPartReport, which start one
 * ReportBuyTask at a time, guarded by the buyTask field. For anniversary reports, the first
 * purchase call opens a date picker, and its result calls buyPackageReport again with two periods
 * and a message. A successful purchase updates the user info, then either dismisses the dialog or
 * rebuilds it through refreshDialog, which sets needRefresh.
 */
package com.valralin.bxt.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valralin.bxt.BXTConfig;
import com.valralin.bxt.R;
import com.valralin.bxt.business.HomeHandler;
import com.valralin.bxt.business.ReportHandler;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.Notification;
import com.valralin.bxt.model.Report;
import com.valralin.bxt.model.ReportDetailPart;
import com.valralin.bxt.ui.main.CardDetailActivity;
import com.valralin.bxt.ui.main.ReportSampleActivity;
import com.valralin.bxt.ui.widget.ObservableScrollView;
import com.valralin.bxt.ui.widget.ReportBuyBtn;
import com.valralin.bxt.util.AnalyticsUtil;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.BitmapUtil;
import com.valralin.bxt.util.DateUtil;
import com.valralin.bxt.util.EnumUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetImageUtil;
import com.valralin.bxt.util.NotificationUtil;
import com.valralin.bxt.util.StringConvertUtil;

import java.util.Locale;

/**
 * 사용자원 리포트 구독/구입 다이얼로그
 */
public class PackageReportDetailDialog extends BaseReportDetailDialog implements View.OnClickListener, ObservableScrollView.Callbacks {
    private static final String TAG = LogUtils.makeLogTag(PackageReportDetailDialog.class);
    /**
     * The purchase in progress. While it is non-null, both buy methods return without doing
     * anything. onPostExecute clears it only when the fragment still has an activity.
     */
    private AsyncTask<String, Void, AsyncTaskResult<String>> buyTask;
    /**
     * Request codes passed to this fragment's own startActivityForResult calls and matched in
     * onActivityResult: one for the sample viewer, one for the anniversary date selector.
     */
    public static final int REQUEST_PACKAGE_DETAIL_SAMPLE = 1003;
    public static final int REQUEST_PACKAGE_DATE_SELECT = 1004;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Walks each part section found by its tag. Thumbnails are recycled only for parts that have
     * no sample URL, so only bitmaps decoded from local resources are freed. Images loaded from
     * the network are left to the image loader.
     */
    @Override
    protected void recyclerSampleImages() {
        ViewGroup sampleGroup;
        ImageView sampleImageView;

        // Any lookup failure, for example a missing part view, is only logged, so the needRefresh
        // notification below still runs.
        try{
            for (int i = 0; i < reportDetail.getReportDetailPart().size(); i++) {
                sampleGroup = (ViewGroup)rootView.findViewWithTag("partReportView_" + i);

                for (int j = 0; j < sampleGroup.getChildCount(); j++) {
                    sampleImageView = (ImageView)sampleGroup.findViewWithTag("sampleImageView_" + j);

                    if (sampleImageView != null && reportDetail.getReportDetailPart().get(i).getSampleImageUrl() == null) {
                        BitmapUtil.recycleBitmapFromImageView(sampleImageView);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Exception package report detail dialog in onDestroyView : ", e);
        }

        // needRefresh is set by refreshDialog after a purchase, so the target fragment gets
        // RESULT_OK with an empty intent and can reload its list.
        if (needRefresh) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
        }
    }

    /**
     * 닫기 및 구매 버튼 클릭 처리
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Tapping the close area or the root view outside the content dismisses the dialog.
        if (id == R.id.report_detail_close_layout || id == rootView.getId()) {
            getDialog().dismiss();
        } else {
            // 한번에 구매용
            if ("reportPackageBuy".equals(v.getTag())) {
                buyPackageReport();
                // part별 구매용
            } else {
                // A part button tag such as "reportPartBuy_2" splits on "_" to give "2", so
                // buyPartReport(2) buys the third part.
                if (v.getTag() != null && ((String)v.getTag()).startsWith("reportPartBuy_")) {
                    buyPartReport(Integer.valueOf(((String) v.getTag()).split("_")[1]));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes ignore a cancelled result, so backing out of the sample viewer or the
        // date picker buys nothing.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // 1003은 샘플 이미지 구매하기 self-onActivityResult
        if (requestCode == REQUEST_PACKAGE_DETAIL_SAMPLE) {
            AnalyticsUtil.getInstance().eventReport(AnalyticsUtil.ReportEvent.ANALYZE_REPORT_FROM_SAMPLE, reportDetail.getType().name(), reportDetail.getReportEnergyCnt());
            // The sample viewer echoes back the part position this dialog put into its intent. A
            // value of -1 means the extra was absent, so no purchase starts.
            int partPos = data.getIntExtra("sample_image_part_pos", -1);

            if (partPos < 0) {
                return;
            }

            // A null energy count on the first part means parts are not sold separately, so the
            // whole package is bought instead of the chosen part.
            if (reportDetail.getReportDetailPart().get(0).getPartEnergyCnt() == null) {
                buyPackageReport();
            } else {
                buyPartReport(partPos);
            }
        }

        // 1004는 기념일 날짜 선택 self-onActivityResult
        if (requestCode == REQUEST_PACKAGE_DATE_SELECT && data != null) {
            // The date selector can also return a request to open the store instead of a date
            // choice. callStore forwards that request and closes this dialog.
            if (BXTConfig.SideMenu.STORE.equals(EnumUtil.deserialize(BXTConfig.SideMenu.class).from(data))) {
                callStore();
                return;
            }

            // All three extras must be present and non-null. Otherwise an unknown-error alert is
            // shown, and its button closes both the alert and this dialog.
            if (!data.hasExtra("period1") || !data.hasExtra("period2") || !data.hasExtra("userMessage")
                    || data.getStringExtra("period1") == null || data.getStringExtra("period2") == null || data.getStringExtra("userMessage") == null) {
                getBaseUiUtil().defaultAlert(getString(R.string.err_unknown), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getDialog().dismiss();
                    }
                });
                return;
            }

            // This second call carries three parameters, so ReportBuyTask makes the real
            // anniversary purchase instead of asking for dates again.
            buyPackageReport(data.getStringExtra("period1"), data.getStringExtra("period2"), data.getStringExtra("userMessage"));
            return;
        }
    }

    /**
     * 사용자 정의리포트를 한번에 구입하는 메소드
     */
    private void buyPackageReport(String... params) {
        // 중복 작업시
        if (buyTask != null) {
            return;
        }

        // params is empty on a plain package purchase. It holds period1, period2 and userMessage
        // on the anniversary pass after dates are chosen.
        buyTask = new ReportBuyTask().execute(params);
    }

    /**
     * part별로 구입하는 메소드
     */
    private void buyPartReport(int partPos) {
        // 중복 작업시
        if (buyTask != null) {
            return;
        }

        // The part index goes in as a string, and doInBackground parses it back and adds one for
        // the server's part name.
        buyTask = new ReportBuyTask().execute(String.valueOf(partPos));
    }
    /**
     * 리포트 컨텐츠 셋팅
     */
    @Override
    protected void setContentLayout() {
        super.setContentLayout();

        setPackageDescription();
        LinearLayout partLayout = (LinearLayout) rootView.findViewById(R.id.report_detail_content_container);

        // The loop counts from 1 but passes i - 1, so parts 0 through size - 1 each get a section.
        for (int i = 1; i <= reportDetail.getReportDetailPart().size(); i++) {
            setPartDescription(partLayout, i - 1);
        }
    }

    /**
     * 레이아웃 타이틀 부분 세팅
     */
    @Override
    protected void setDialogTitle() {
        rootView.findViewById(R.id.report_detail_close_layout).setOnClickListener(this);

        // 사용자 원 이미지 배치
        themeImg = (ImageView) rootView.findViewById(R.id.report_detail_theme_image);
        themeImg.setBackgroundResource(reportDetail.getDetailThemeBackground());

        // 설명 및 제목 셋팅
        TextView subTitle = (TextView) rootView.findViewById(R.id.report_detail_subtitle_textview);
        // The subtitle pill takes the package colour. It shows the start date when one exists, and
        // otherwise only the expiry month and day.
        subTitle.setBackgroundDrawable(BitmapUtil.getRoundedBg(1, getResources().getDimension(R.dimen.rad_package_report_subtitle), reportDetail.getPackageColor(), reportDetail.getPackageColor()));
        // 시작일이 없으면 만료일만 표시
        if (reportDetail.getDynamicReportStartDate() == null || reportDetail.getDynamicReportStartDate().length() == 0) {
            subTitle.setText(getString(R.string.report_limit_period_subtitle_only_enddate
                    , DateUtil.getMonthDayWithSlush(reportDetail.getNotification().getExpiresIn())));
        } else {
            subTitle.setText(getString(R.string.report_limit_period_subtitle
                    , reportDetail.getDynamicReportStartDate()
                    , DateUtil.getMonthDayWithSlush(reportDetail.getNotification().getExpiresIn())));
        }

        (((TextView) rootView.findViewById(R.id.report_detail_title_textview))).setText(reportDetail.getDetailTitle(getContext()));
    }

    /**
     * 사용자원 리포트 패키지 설명 레이아웃 생성(inflate)
     */
    private void setPackageDescription() {
        ((TextView) rootView.findViewById(R.id.report_detail_content_textview)).setText(Html.fromHtml(reportDetail.getDetailContent(getContext())));

        ((ReportBuyBtn) rootView.findViewById(R.id.report_detail_buybtn_layout)).setReportPackageBuyBtn(reportDetail, needRefresh, this);
    }

    /**
     * 사용자원 리포트 패키지(part) 내용 레이아웃 생성(inflate)
     */
    private void setPartDescription(ViewGroup partReportContainer, int partPos) {
        // Existing sections are found by tag and reused, so a rebuild from refreshDialog updates
        // them in place and does not add duplicates.
        View partReportView = partReportContainer.findViewWithTag("partReportView_" + partPos);

        if (partReportView == null) {
            partReportView = getActivity().getLayoutInflater().inflate(R.layout.inc_report_detail_part, partReportContainer, false);
            partReportView.setTag("partReportView_" + partPos);
            partReportContainer.addView(partReportView);
        }

        // 샘플 보기 텍스트뷰 구성(부분 리포트 구독시 part klass로 넘어감)
        Integer partReportEnergy = reportDetail.getReportDetailPart().get(partPos).getPartEnergyCnt();

        // A part with no energy count of its own shows the whole report's count in its sample
        // intent.
        setSampleImageView(partReportView, partReportEnergy == null ? reportDetail.getReportEnergyCnt() : partReportEnergy, partPos);

        // 구매 버튼 텍스트 구성
        ((ReportBuyBtn) partReportView.findViewById(R.id.report_detail_buybtn_layout)).setReportPartBuyBtn(reportDetail, partPos, needRefresh, this);

        ReportDetailPart part = reportDetail.getReportDetailPart().get(partPos);

        TextView partRepContentTv = (TextView)partReportView.findViewById(R.id.report_detail_content_textview);
        String content = part.getPartContent();

        // For anniversary reports, the part text is passed through convertAnniversary with the
        // notification's anniversary value before it is rendered as HTML.
        if (Report.Type.ANNIVERSARY.equals(reportDetail.getType())) {
            content = StringConvertUtil.convertAnniversary(getContext(), part.getPartContent(), reportDetail.getNotification().getAnniversary());
        }

        partRepContentTv.setText(Html.fromHtml(content));
    }

    /**
     * 샘플 이미지 레이아웃을 구성하고, 각 이미지뷰에 tag, 클릭리스너 부여
     * Argument 값들을 Intent에 담아 ReportSampleActivity로 전달
     */
    private void setSampleImageView(View partReportView, int partEnergy, int partPos) {
        ReportDetailPart part = reportDetail.getReportDetailPart().get(partPos);

        LinearLayout sampleContainer = (LinearLayout) partReportView.findViewById(R.id.report_detail_content_sample_layout);
        sampleContainer.setVisibility(View.VISIBLE);

        final Intent sampleIntent = new Intent(getContext(), ReportSampleActivity.class);
        // The sample intent carries the dialog's arguments, the part's energy count and the part
        // position. The position comes back in onActivityResult.
        sampleIntent.putExtras(getArguments());
        sampleIntent.putExtra("sample_image_part_energycnt", partEnergy);
        sampleIntent.putExtra("sample_image_part_pos", partPos);

        ImageView sampleImageView;
        int sampleCnt;
        int[] sampleImageArray = part.getPartType().getReportSampleImages();

        // With no local sample resources, four thumbnails are assumed, and they are loaded from
        // the server URL.
        if (sampleImageArray.length == 0) {
            sampleCnt = 4;
        } else {
            sampleCnt = sampleImageArray.length;
        }

        // A part with neither a sample URL nor local images shows no sample row at all.
        if (part.getSampleImageUrl() == null && sampleImageArray.length == 0) {
            sampleContainer.setVisibility(View.GONE);
            return;
        }

        if (part.getSampleImageUrl() == null) {
            // Only local samples need the resource array sent to the viewer. Server samples are
            // addressed by URL.
            sampleIntent.putExtra("sample_image_array", sampleImageArray);
        }

        for (int i = 0; i < sampleCnt; i++) {
            sampleImageView = (ImageView) sampleContainer.findViewWithTag("sampleImageView_" + i);

            // A thumbnail is created and loaded only the first time. On a rebuild the tagged view
            // is reused, and only its click listener is replaced.
            if (sampleImageView == null) {
                sampleImageView = new ImageView(getActivity());
                int w = (int) getResources().getDimension(R.dimen.w_report_sample_image);
                int h = (int) getResources().getDimension(R.dimen.h_report_sample_image);
                sampleImageView.setLayoutParams(new ViewGroup.LayoutParams(w, h));
                sampleImageView.setTag("sampleImageView_" + i);
                sampleImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                sampleImageView.setPadding(0, 0, 20, 0);

                if (part.getSampleImageUrl() == null) {
                    // 로컬 리소스 이미지 사용
                    sampleImageView.setImageBitmap(BitmapUtil.decodeSamplingBitmapFromRsc(getResources(), sampleImageArray[i], w, h));
                    // 이미지에 URL이 있다면 서버에서 뿌려줌
                } else {
                    // The part and image numbers in the server file name are one-based. For
                    // example, partPos 1 and i 0 give the base URL followed by "2_mini1.png".
                    String url = part.getSampleImageUrl() + (partPos + 1) + "_mini" + (i + 1) + ".png";
                    NetImageUtil.displaySamplingImage(getActivity(), url, sampleImageView, ImageScaleType.IN_SAMPLE_POWER_OF_2, w, h);
                }

                sampleContainer.addView(sampleImageView);
            }

            sampleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag "sampleImageView_3" gives 3, so the viewer opens at the fourth
                    // image.
                    int pos = Integer.valueOf(v.getTag().toString().split("_")[1]);
                    sampleIntent.putExtra("sample_image_start_pos", pos);
                    startActivityForResult(sampleIntent, REQUEST_PACKAGE_DETAIL_SAMPLE);

                    AnalyticsUtil.getInstance().eventReport(AnalyticsUtil.ReportEvent.CLICK_SAMPLE, reportDetail.getType().name(), reportDetail.getReportEnergyCnt());
                }
            });
        }
    }

    @Override
    protected int getRootRscId() {
        return R.layout.dialog_report_detail_package_wrapper;
    }

    /**
     * 리포트 구매 완료시 다시 세팅하기 위해 reportDetail 객체를 새로 구성
     */
    private void refreshDialog() {
        // 액티비티에 돌려줄 때, 새로고침 필요함을 알려줌
        needRefresh = true;
        // Reloads the report's notification by type name after a purchase. Its description holds
        // the new energy count as a number.
        Notification notification = NotificationUtil.getNotificationByKey(getActivity(), reportDetail.getType().name());
        reportDetail.setNotification(notification);

        // needRefresh is already set at this point, so even when no description is available the
        // target fragment is still told to reload. Only the in-dialog rebuild is skipped.
        if (notification == null || notification.getDescription() == null) {
            return;
        }

        reportDetail.setReportEnergyCnt(Integer.valueOf(reportDetail.getNotification().getDescription()));
        setContentLayout();
    }

    private void callStore() {
        // Tells the target fragment, through a call_store flag, to open the store, then dismisses
        // this dialog.
        Intent result = new Intent();
        result.putExtra("call_store", true);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
        getDialog().dismiss();
    }

    /**
     * 리포트 구매 async layer
     */
    private class ReportBuyTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {
        /**
         * Recorded only on the anniversary purchase pass. It stays 0 on the first anniversary
         * call, which tells onPostExecute to open the date selector instead of applying a
         * purchase.
         */
        private int paramsLength;

        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            try {
                // An anniversary report with no parameters makes no server call. The marker result
                // tells onPostExecute to ask for dates first.
                if (Report.Type.ANNIVERSARY.equals(reportDetail.getType()) && params.length == 0) {
                    return new AsyncTaskResult<String>("anniversary_select_period");
                }

                if (Report.Type.ANNIVERSARY.equals(reportDetail.getType())) {
                    paramsLength = params.length;
                    // The anniversary pass expects params in the order period1, period2,
                    // userMessage, sent as name-value pairs after the lower-case type name.
                    return new AsyncTaskResult<String>(ReportHandler.buyPackageReport(getActivity()
                            , reportDetail.getType().name().toLowerCase(Locale.US)
                            , "period1", params[0], "period2", params[1], "userMessage", params[2]));
                } else if (Report.Type.YEAR_END.equals(reportDetail.getType())) {
                    return new AsyncTaskResult<String>(ReportHandler.buyPackageReport(getActivity()
                            , reportDetail.getType().name().toLowerCase(Locale.US)));
                } else {
                    // 부분 구매시 타입명 뒤에 part 번호를 붙임
                    String partType = reportDetail.getType().name() + (params.length == 0 || params[0] == null ? "" : (Integer.parseInt(params[0]) + 1));
                    return new AsyncTaskResult<String>(ReportHandler.buyPackageReport(getActivity()
                            , reportDetail.getType().name().toLowerCase(Locale.US)
                            , "type", partType));
                }
            } catch (Exception e) {
                // Any failure, network or parsing, is returned as the result's error and handled
                // on the main thread in onPostExecute.
                return new AsyncTaskResult<String>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            // When the fragment has lost its activity, no UI is touched and buyTask is left as it
            // is.
            if (getActivity() == null) {
                return;
            }

            buyTask = null;

            // 에러존재시...
            if (result.getError() != null) {
                // The "energyfalse" server error means there is not enough energy. The user gets a
                // choice that leads to the store, and the callback first checks that this dialog
                // still exists.
                if (result.getBXTError() != null && result.getBXTError().getMessage().equals("energyfalse")) {
                    getBaseUiUtil().defaultSelctableAlert(getString(StringConvertUtil.getShortageEnergy(getActivity())), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // dialog가 이미 제거되었으면 콜백호출 무시
                            if (isDetached()) {
                                return;
                            }

                            if (getDialog() == null) {
                                return;
                            }

                            dialog.dismiss();
                            callStore();
                        }
                    }, BaseUiUtil.NO_FINISH);
                } else {
                    // Any other error goes to the shared exception handler, with NO_FINISH keeping
                    // the activity open.
                    getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.NO_FINISH);
                }
                // 에러가 없을시 ...
            } else {
                // First anniversary pass: CardDetailActivity opens in REPORT mode for date
                // selection. Its result arrives under REQUEST_PACKAGE_DATE_SELECT.
                if (Report.Type.ANNIVERSARY.equals(reportDetail.getType()) && paramsLength == 0) {
                    Intent sampleIntent = new Intent(getContext(), CardDetailActivity.class);
                    EnumUtil.serialize(CardDetailActivity.DetailType.REPORT).to(sampleIntent);
                    sampleIntent.putExtra("reportType", reportDetail.getType().name());
                    startActivityForResult(sampleIntent, REQUEST_PACKAGE_DATE_SELECT);
                } else {
                    // apply UserInfo updated(update energy...etc)
                    HomeHandler.getInstance().applyChangeUserAndYour(getActivity(), result.getResult());

                    // 기념일용 조건문. 기간 선택 후 구매가 끝났으므로 다이얼로그 닫는다
                    if (Report.Type.ANNIVERSARY.equals(reportDetail.getType())) {
                        // The anniversary purchase is complete once dates are chosen, so the
                        // dialog closes. Other types show a confirmation alert whose button calls
                        // refreshDialog to redraw the bought state.
                        getDialog().dismiss();
                    } else {
                        getBaseUiUtil().defaultAlert(reportDetail.getDetailTitle(getContext()) + getString(R.string.report_detail_make_start), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                refreshDialog();
                            }
                        });
                    }
                }
            }
        }
    }
}
