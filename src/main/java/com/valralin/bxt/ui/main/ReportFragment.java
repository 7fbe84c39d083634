/*
 * Shows the user's reports as a card list built from a report catalog in the app assets. Each
 * entry is priced through a ReportDelegate, and only the types listed on the stored user are kept,
 * in that user's order. getContentView builds the list and adapter once; getReportList also
 * rebuilds the optional banner header on each call, so each refresh re-sorts the cards and redraws
 * the banner. A tap opens either the store (banner row) or one of three detail dialogs. Those
 * dialogs report back through onActivityResult, where the request code decides whether to open the
 * analyze screen, refresh the home fragment or go to the store.
 */
package com.valralin.bxt.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valralin.bxt.BXTConfig;
import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.HomeHandler;
import com.valralin.bxt.business.ReportHandler;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.model.Notification;
import com.valralin.bxt.model.Report;
import com.valralin.bxt.model.ReportDetail;
import com.valralin.bxt.model.User;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.ui.dialog.PackageReportDetailDialog;
import com.valralin.bxt.ui.dialog.PartialReportDetailDialog;
import com.valralin.bxt.ui.dialog.ReportDetailDialog;
import com.valralin.bxt.util.BitmapUtil;
import com.valralin.bxt.util.DateUtil;
import com.valralin.bxt.util.EnumUtil;
import com.valralin.bxt.util.FileUtil;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NotificationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportFragment extends BaseFragment<Void> implements AdapterView.OnItemClickListener {
    private final static String TAG = LogUtils.makeLogTag(ReportFragment.class);

    /**
     * Serves both as the tag set on the banner header view, so a later call can find and remove
     * it, and as the key used to look up the banner's notification.
     */
    private static final String REPORT_BANNER = "REPORT_BANNER";
    /**
     * Request codes given to the detail dialogs through setTargetFragment and to AnalyzeActivity;
     * onActivityResult branches on the first and third.
     */
    private static final int REQUEST_DETAIL = 0;
    private static final int REQUEST_ANALYZE = 1;
    private static final int REQUEST_DETAIL_PACKAGE = 2;

    private ListView reportListView;
    private ReportDelegate reportDelegate;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected ViewGroup getContentView() {
        // reportDelegate and reportListView must be assigned before getReportList runs, because it
        // prices entries through the delegate and adds the banner to the list view.
        contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_report, rootView, false);
        reportListView = (ListView) contentView.findViewById(R.id.report_card_listview);
        reportDelegate = new ReportDelegate(getContext());

        ReportCardListAdapter adapter =  new ReportCardListAdapter(getActivity(), R.layout.row_report_card_base, getReportList());

        reportListView.setOnItemClickListener(this);
        reportListView.setAdapter(adapter);

        return contentView;
    }

    /**
     * Removes any existing banner, then adds a fresh one when the banner notification calls for
     * it, and sets list padding to match.
     */
    private void setReportHeaderView() {
        View headerView;
        Notification notification = NotificationUtil.getNotificationByKey(getActivity(), REPORT_BANNER);
        View child = reportListView.findViewWithTag(REPORT_BANNER);
        int verticalPadding = (int) getResources().getDimension(R.dimen.pad_tb_cardlist);
        int horizontalPadding = (int) getResources().getDimension(R.dimen.pad_lr_cardlist);

        // If a banner exists but removeHeaderView reports failure, this returns with header and
        // padding unchanged, so a second banner is never stacked on the first.
        if (child != null && !reportListView.removeHeaderView(child)) { return; }

        // An energy-1 banner shows only while unread; any other energy value shows whether read or
        // not. Without a notification, no banner is added.
        if (null != notification && !(notification.getEnergy() == 1 && notification.isRead())) {
            headerView = getActivity().getLayoutInflater().inflate(R.layout.row_report_card_header, reportListView, false);
            headerView.setTag(REPORT_BANNER);

            ImageView bannerImage = (ImageView) headerView.findViewById(R.id.row_report_banner_icon);
            TextView bannerText = (TextView) headerView.findViewById(R.id.row_report_banner_text);

            if(notification.getEnergy() == 1) {
                bannerImage.setImageResource(R.drawable.icon_banner_limit);
                bannerText.setText(Html.fromHtml(getString(R.string.report_banner_1)));
            } else {
                bannerImage.setImageResource(R.drawable.icon_banner_free);
                bannerText.setText(Html.fromHtml(getString(R.string.report_banner_0)));
            }

            // Adding a header makes getAdapter return a HeaderViewListAdapter, which shifts data
            // rows down by one; getReportWrappedAdapter and onItemClick both account for this.
            reportListView.addHeaderView(headerView);
            // The top padding uses the banner margin instead of the card list padding while the
            // banner is shown.
            reportListView.setPadding(
                    horizontalPadding,
                    (int) getResources().getDimension(R.dimen.mar_t_report_banner_contents),
                    horizontalPadding,
                    verticalPadding
            );

        } else {
            reportListView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        }

    }

    /**
     * Returns the card adapter whether or not a header has wrapped it; callers that edit items
     * must use this rather than getAdapter.
     */
    private ReportCardListAdapter getReportWrappedAdapter() {
        if (reportListView.getAdapter() instanceof HeaderViewListAdapter) {
            return (ReportCardListAdapter) ((HeaderViewListAdapter) reportListView.getAdapter()).getWrappedAdapter();
        } else {
            return (ReportCardListAdapter) reportListView.getAdapter();
        }
    }

    /**
     * Builds the list to display and refreshes the banner as a side effect; returns an empty list
     * if any step throws.
     */
    private List<ReportDetail> getReportList() {

        try {
            setReportHeaderView();

            String reportJson = FileUtil.getFileStringInAsset(getActivity(), "report_list.txt");
            // The user's report type names decide both which catalog entries appear and their
            // order.
            List<String> typeList = UserHandler.getInstance().getUser(getContext()).getReports();
            // Slots are indexed by position in typeList. For example, typeList [B, A, C] with only
            // A and B priced gives [B, A, null], which becomes [B, A] below.
            ReportDetail[] sortedList = new ReportDetail[typeList.size()];
            ReportDetail resultDetail;
            Map<String, Object> reportPrice = ReportHandler.getReportPrice(getActivity());

            List<ReportDetail> parsedList = JSONConvertUtil.convertResultToList(
                    reportJson, "report_info", ReportDetail.class);

            for (ReportDetail detail : parsedList) {
                resultDetail = null;
                // Entries without parts are priced as single reports, those with parts as
                // packages; a null result from the delegate drops the entry.
                if (detail.getReportDetailPart() == null) {
                    resultDetail = reportDelegate.setReportPrice(detail, reportPrice);

                } else {
                    resultDetail = reportDelegate.setReportPricePackage(detail, reportPrice);
                }

                if(resultDetail != null && typeList.contains(detail.getType().name())) {
                    // indexOf finds the first match, so a type name repeated in typeList fills
                    // only its first slot, and a type repeated in the catalog overwrites that
                    // slot.
                    sortedList[typeList.indexOf(detail.getType().name())] = resultDetail;
                }

            }

            List<ReportDetail> finalList = new ArrayList<>();
            for(ReportDetail detail: sortedList) {
                if(detail != null) { finalList.add(detail); }
            }

            return finalList;

        } catch (Exception e) {
            // By the time an exception reaches here, setReportHeaderView may already have changed
            // the banner.
            LogUtils.LOGE(TAG, "exception : ", e);
        }

        return new ArrayList<>();
    }

    /**
     * Does nothing before getContentView has run. addItems does not notify, so
     * notifyDataSetChanged must follow it.
     */
    public void refreshReportList() {
        if(reportListView == null) { return; }

        ReportCardListAdapter adapter = getReportWrappedAdapter();
        adapter.clear();
        adapter.addItems(getReportList());
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the list but swaps it into the adapter only when it contains the given type,
     * returning that entry; otherwise it returns null and the cards stay as they were.
     */
    public ReportDetail refreshReportList(Report.Type type) {
        List<ReportDetail> list = getReportList();
        ReportCardListAdapter adapter = getReportWrappedAdapter();

        for(ReportDetail detail: list) {
            if(detail.getType().equals(type)) {
                adapter.clear();
                adapter.addItems(list);
                adapter.notifyDataSetChanged();

                return detail;
            }
        }

        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts the header row, so the item comes from the wrapping adapter; the
        // banner row yields null.
        ReportDetail reportDetail = (ReportDetail) reportListView.getAdapter().getItem(position);

        // A null item at position 0 while a header is present identifies a banner tap.
        if ((reportListView.getAdapter() instanceof HeaderViewListAdapter) &&
                (position == 0) && (reportDetail == null)) {
            callStore();
        } else {
            performedItemClick(reportDetail);
        }
    }

    /**
     * Opens a report by type. It looks in the cards on screen first, then reloads in case the
     * user's list changed, and does nothing if the type is still absent.
     */
    public void performedItemClick(Report.Type type) {
        ReportCardListAdapter adapter = getReportWrappedAdapter();
        ReportDetail reportDetail = adapter.findItemByType(type);

        if(reportDetail == null) {
            reportDetail = refreshReportList(type);

            if(reportDetail == null) { return; }
        }

        performedItemClick(reportDetail);
    }

    /**
     * SEXUAL_FEELING is checked first, so it opens the partial dialog even when it has parts.
     * Other entries without parts open the standard dialog, and packages open the package dialog
     * unless expired. All three share one fragment tag.
     */
    private void performedItemClick(ReportDetail reportDetail) {
        // The notification is cleared before dispatch, so it is marked read even when the expired
        // alert is shown instead of a dialog.
        removeReportNotification(reportDetail);

        if(Report.Type.SEXUAL_FEELING.equals(reportDetail.getType())) {// 성적소질
            Bundle bundle = new Bundle();
            bundle.putParcelable("report_detail", reportDetail);
            PartialReportDetailDialog dialog = new PartialReportDetailDialog();
            dialog.setArguments(bundle);
            dialog.setTargetFragment(this, REQUEST_DETAIL);
            dialog.show(getActivity().getSupportFragmentManager(), "report_detail_dialog");

        } else if(reportDetail.getReportDetailPart() == null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("report_detail", reportDetail);
            ReportDetailDialog dialog = new ReportDetailDialog();
            dialog.setArguments(bundle);
            dialog.setTargetFragment(this, REQUEST_DETAIL);
            dialog.show(getActivity().getSupportFragmentManager(), "report_detail_dialog");
        } else {
            if(reportDelegate.isExpiredDynamicReport(
                    reportDetail.getNotification(), reportDetail)) {
                getBaseUiUtil().defaultAlert(getString(R.string.report_detail_expired));
            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelable("report_detail", reportDetail);
                PackageReportDetailDialog dialog = new PackageReportDetailDialog();
                dialog.setArguments(bundle);
                dialog.setTargetFragment(this, REQUEST_DETAIL_PACKAGE);
                dialog.show(getActivity().getSupportFragmentManager(), "report_detail_dialog");
            }
        }
    }

    /**
     * Clears an unread report notification on the server in the background and marks the local
     * copy read immediately.
     */
    private void removeReportNotification(final ReportDetail reportDetail) {
        if((reportDetail.getNotification() == null) ||
                reportDetail.getNotification().isRead()) {
            return;
        }

        // Server failures are only logged, so the local read flag can be set while the server
        // still holds the notification.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HomeHandler.getInstance().removeNotification(getActivity(), reportDetail.getType().name());
                } catch (Exception e) {
                    LogUtils.LOGE(TAG, "Exception removeNotification in ReportFragment : ", e);
                }
                return null;
            }
        }.execute(new Void[]{null, null, null});

        User user = UserHandler.getInstance().getUser(getActivity());
        // The user's notifications map is keyed by type name; the user is saved only when that key
        // exists, but the menu is refreshed either way. The host activity must be a MainActivity.
        if(user.getNotifications().containsKey(reportDetail.getType().name())) {
            Notification notification = user.getNotifications().get(reportDetail.getType().name());
            notification.setRead(true);

            UserHandler.getInstance().setUser(getActivity(), user);
        }

        ((MainActivity) getActivity()).notifyMenuDataChanged(user);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result is ignored for every request code.
        if(resultCode == Activity.RESULT_CANCELED) { return; }

        // A call_store extra takes priority over the request code.
        if((data != null) && data.hasExtra("call_store")) {
            callStore();

        } else if (requestCode == REQUEST_DETAIL_PACKAGE) {
            ((MainActivity) getActivity()).refreshHomeFragment();

        } else if (requestCode == REQUEST_DETAIL) {
            // A REQUEST_DETAIL result leads to analysis only if it carries a report type; all of
            // its extras are then passed on to AnalyzeActivity.
            Report.Type reportType = EnumUtil.deserialize(Report.Type.class).from(data);

            if(reportType == null) { return; }

            doAnalyze(data.getExtras());
        }
    }

    private void callStore() {
        // The store opens after a 500 ms delay. The activity check guards against the fragment
        // being detached in the meantime, and any exception in the runnable is swallowed.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if(getActivity() == null) { return; }

                    // A pending store side-menu notification is removed locally at once and on the
                    // server in the background.
                    if (NotificationUtil.getSidemenuNotification(
                            getContext(), BXTConfig.SideMenu.STORE) != null) {
                        NotificationUtil.removeSidemenuNotification(
                                getContext(), BXTConfig.SideMenu.STORE);

                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    HomeHandler.getInstance().removeNotification(getActivity(),
                                            NotificationUtil.getSideMenuNotiName(BXTConfig.SideMenu.STORE));
                                } catch (BXTException e) {
                                    LogUtils.LOGE(TAG, "Exception removeNotification in ReportFragment : ", e);
                                }

                                return null;
                            }
                        }.execute();
                    }

                    ((MainActivity) getActivity()).callSideFragment(BXTConfig.SideMenu.STORE);
                } catch (Exception e) { }
            }
        }, 500);
    }

    /**
     * A REQUEST_ANALYZE result has effect only through a call_store extra, since no branch in
     * onActivityResult tests that code.
     */
    public void doAnalyze(Bundle bundle) {
        Intent intent = new Intent(getActivity(), AnalyzeActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_ANALYZE);
    }

    /**
     * Keeps its own reference to the backing list; getCount and getItem read that reference.
     */
    private class ReportCardListAdapter extends ArrayAdapter<ReportDetail> {
        private List<ReportDetail> reports;
        private int layoutRsc;

        public ReportCardListAdapter(Context context, int resource, List<ReportDetail> objects) {
            super(context, resource, objects);
            reports = objects;
            layoutRsc = resource;
        }

        @Override
        public int getCount() { return reports.size(); }

        @Override
        public ReportDetail getItem(int position) { return reports.get(position); }

        /**
         * Appends without notifying, so the caller must call notifyDataSetChanged.
         */
        public void addItems(List<ReportDetail> items) {
            for(ReportDetail detail : items) {
                reports.add(detail);
            }
        }

        /**
         * Returns the first card of the given type, or null.
         */
        public ReportDetail findItemByType(Report.Type type) {
            for(ReportDetail detail : reports) {
                if(detail.getType().equals(type)) {
                    return detail;
                }
            }

            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            ReportCardViewHolder holder;
            ReportDetail reportDetail = getItem(position);

            // A new row is inflated once and its child views are cached in a holder stored as the
            // row's tag; recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ReportCardViewHolder();

                rowView = getActivity().getLayoutInflater().inflate(layoutRsc, null, false);

                holder.reportListImage  = (ImageView)   rowView.findViewById(R.id.row_report_card_list_image);
                holder.notiIcon         = (ImageView)   rowView.findViewById(R.id.row_report_card_noticircle);
                holder.title            = (TextView)    rowView.findViewById(R.id.row_report_card_title);
                holder.subtitle         = (TextView)    rowView.findViewById(R.id.row_report_card_subtitle);
                holder.eventText        = (TextView)    rowView.findViewById(R.id.row_report_card_event);

                rowView.setTag(holder);
            } else {
                holder = (ReportCardViewHolder) convertView.getTag();
                rowView = convertView;
            }

            setFrontCardLayout(holder, reportDetail);

            return rowView;
        }

        private void setFrontCardLayout(ReportCardViewHolder holder, ReportDetail report) {
            ViewCompat.setElevation(holder.reportListImage, getResources().getDimension(R.dimen.h_card_elevation));
            holder.reportListImage.setImageResource(report.getCardListImage());

            // ANNIVERSARY titles are formatted with the notification's anniversary value, so an
            // ANNIVERSARY entry must carry a notification.
            if(Report.Type.ANNIVERSARY.equals(report.getType())) {
                holder.title.setText(getString(report.getTypeTitle(),
                        report.getNotification().getAnniversary()));
            } else {
                holder.title.setText(getString(report.getTypeTitle()));
            }

            holder.subtitle.setText(report.getSubtitle(getContext()));

            // Recycled rows may still show the event label from another report, so it is hidden
            // before being set up again.
            holder.eventText.setVisibility(View.GONE);
            String period = report.getDynamicReportStartDate();

            // The start date only decides whether a period applies. The label then reads start
            // date to the formatted expiry date of the notification, which must therefore exist.
            if(period != null) {
                period = DateUtil.getMonthDayWithSlush(report.getNotification().getExpiresIn());
                holder.eventText.setText(getString(R.string.report_limit_period,
                        report.getDynamicReportStartDate(), period));

                holder.eventText.setVisibility(View.VISIBLE);
                // The label background is a rounded shape filled in the report's package color.
                holder.eventText.setBackgroundDrawable(BitmapUtil.getRoundedBg(1,
                        getResources().getDimension(R.dimen.rad_report_event_text),
                        report.getPackageColor(), report.getPackageColor()));
            }

            ViewCompat.setTranslationY(holder.notiIcon,
                    getResources().getDimension(R.dimen.mar_t_report_card_notiicon));
            // Like the event label, the dot is reset first and shown only for an unread
            // notification.
            holder.notiIcon.setVisibility(View.GONE);
            if(report.getNotification() != null &&
                    !report.getNotification().isRead()) {
                holder.notiIcon.setVisibility(View.VISIBLE);
            }
        }

        private class ReportCardViewHolder {
            private ImageView reportListImage;
            private ImageView notiIcon;
            private TextView title;
            private TextView subtitle;
            private TextView eventText;
        }
    }
}
