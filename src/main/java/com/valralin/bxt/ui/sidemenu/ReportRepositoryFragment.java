/*
 * Lists saved reports page by page and lets the user open or delete each one. On creation, the
 * first page loads through the base class's async loader, and a two-step coach overlay may be
 * added. A report list string is fetched in the background, either the first page or, when the
 * list view asks for more, the page after the last item's create time. That string is parsed into
 * items for the adapter. Tapping a row opens the report in CardDetailActivity. A row's delete
 * button asks for confirmation, removes the row at once and deletes the report in a background
 * task.
 */
package com.valralin.bxt.ui.sidemenu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.ReportHandler;
import com.valralin.bxt.model.ReportRepository;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.ui.main.CardDetailActivity;
import com.valralin.bxt.ui.widget.RefreshableListView;
import com.valralin.bxt.ui.widget.coach.CoachView;
import com.valralin.bxt.ui.widget.coach.OnCoachViewListenerAdapter;
import com.valralin.bxt.ui.widget.util.RefreshableArrayAdapter;
import com.valralin.bxt.util.AnalyticsUtil;
import com.valralin.bxt.util.DateUtil;
import com.valralin.bxt.util.EnumUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

public class ReportRepositoryFragment extends BaseFragment<String> implements RefreshableListView.Callbacks,
        BaseFragment.OnAsyncLoadCallback<String>, AdapterView.OnItemClickListener {

    private static final String TAG = LogUtils.makeLogTag(ReportRepositoryFragment.class);

    /**
     * Loader IDs: one for the first page and one for each further page; onAsyncLoadBackground and
     * onAsyncLoadFinishResult branch on them.
     */
    private static final int LOADER_GETREPORTLIST = 0;
    private static final int LOADER_REFRESHLIST = 1;

    private RefreshableListView reportRepositoryListView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Starts the first-page load; its results come back to this fragment's OnAsyncLoadCallback
        // methods.
        initAsyncLoader(LOADER_GETREPORTLIST, null, this);

        setCoachMark();

        return rootView;
    }

    @Override
    protected ViewGroup getContentView() {
        contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_report_repository,
                rootView, false);

        reportRepositoryListView = (RefreshableListView) contentView
                .findViewById(R.id.report_repository_card_listview);
        reportRepositoryListView.setCallbacks(this);
        reportRepositoryListView.setOnItemClickListener(this);
        // The adapter starts empty and is filled only when a load finishes.
        reportRepositoryListView.setAdapter(new ReportRepositoryListAdapter(getActivity(),
                R.layout.row_report_repository, new ArrayList<ReportRepository>()));

        return contentView;
    }

    private void setCoachMark() {
        // The coach is shown only while this preference returns true; finishing the coach sets it
        // to false, so it is not shown again until the flag is reset.
        if (!PrefUtil.isCoachedReportRepository(getActivity()))
            return;

        // Posted to run after the current message, and every failure inside is swallowed, so a
        // failed coach never stops the screen from loading.
        rootView.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Two coach messages, both placed at point (0, 0).
                    final CoachView coachView = new CoachView(getActivity(), new String[] {
                            getString(R.string.coach_reportrepository_0),
                            getString(R.string.coach_reportrepository_1) }, new Point[] { new Point(0, 0),
                            new Point(0, 0) });

                    rootView.addView(coachView);

                    coachView.setOnCoachViewListener(new OnCoachViewListenerAdapter() {

                        @Override
                        public void onCoachFinishListener() {
                            try {
                                rootView.removeView(coachView);
                                PrefUtil.setCoachedReportRepository(getActivity(), false);
                            } catch (Exception e) {
                            }
                        }
                    });

                } catch (Exception e) {
                }

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ReportRepository report = ((ReportRepositoryListAdapter) adapterView.getAdapter()).getItem(position);

        Intent intent = new Intent(getActivity(), CardDetailActivity.class);
        // The detail screen gets the detail type, the report id and the report type name, which
        // together select the report to show.
        EnumUtil.serialize(CardDetailActivity.DetailType.REPORT_BY_ID).to(intent);
        intent.putExtra("reportId", report.getId());
        intent.putExtra("reportType", report.getType().name());
        startActivity(intent);

        AnalyticsUtil.getInstance().eventReportRepository(AnalyticsUtil.ReportRepoEvent.CLICK,
                report.getType().name(), report.getCreateTimeMillis());
    }

    @Override
    public com.valralin.bxt.model.AsyncTaskResult<String> onAsyncLoadBackground(int id, Bundle args) {
        try {
            // The first page needs no arguments; a refresh needs a non-null createTimeMillis
            // string. Any unknown id, missing value or handler failure is wrapped in the result
            // instead of thrown, including a null args bundle, whose NullPointerException is also
            // caught.
            if (id == LOADER_GETREPORTLIST) {
                return new com.valralin.bxt.model.AsyncTaskResult<String>(
                        ReportHandler.getReportList(getActivity()));
            } else if (id == LOADER_REFRESHLIST) {
                if (!args.containsKey("createTimeMillis") || args.getString("createTimeMillis") == null)
                    throw new BXTException("createtime_false");
                return new com.valralin.bxt.model.AsyncTaskResult<String>(ReportHandler.getReportList(
                        getActivity(), args.getString("createTimeMillis")));
            } else
                throw new BXTException("report_false");
        } catch (Exception e) {
            return new com.valralin.bxt.model.AsyncTaskResult<String>(e);
        }
    }

    @Override
    public boolean onAsyncLoadFinishError(Loader<com.valralin.bxt.model.AsyncTaskResult<String>> loader,
            com.valralin.bxt.model.AsyncTaskResult<String> result) {
        return false;
    }

    @Override
    public void onAsyncLoadFinishResult(Loader<com.valralin.bxt.model.AsyncTaskResult<String>> loader,
            com.valralin.bxt.model.AsyncTaskResult<String> result) {
        // Parses the loaded string into reports and hands them to the adapter; if parsing fails,
        // the list keeps its current items.
        try {
            ((ReportRepositoryListAdapter) reportRepositoryListView.getAdapter())
                    .addItemsAndSaveLastItemCnt(ReportHandler.getReportStringToList(result.getResult()));
        } catch (Exception e) {
            // Parse failures are only logged, and the list is left as it was.
            LogUtils.LOGE(TAG, "Exception : ", e);
        }
        try {
            // The list view is told loading has finished even when parsing failed, so it can leave
            // its loading state.
            reportRepositoryListView.notifyDataLoadingFinish();

            // The empty view is attached only after the first-page load, so refresh loads never
            // add a second one.
            if (loader.getId() == LOADER_GETREPORTLIST) {
                LinearLayout emptyLayout = getEmptyLayout(getActivity().getResources().getString(
                        R.string.report_repository_empty));
                contentView.addView(emptyLayout);
                reportRepositoryListView.setEmptyView(emptyLayout);
            }
        } catch (Exception e) {
            // UI failures are only logged.
            LogUtils.LOGE(TAG, "Exception : ", e);
        }

    }

    // implement callback
    @Override
    public void onRefreshPosition() {
        ReportRepositoryListAdapter adapter = (ReportRepositoryListAdapter) reportRepositoryListView.getAdapter();
        // The last item's create time is the cursor for the next page; this needs at least one
        // item, since getItem(-1) on an empty adapter fails.
        ReportRepository lastItem = adapter.getItem(adapter.getCount() - 1);
        Bundle extras = new Bundle();
        extras.putString("createTimeMillis", String.valueOf(lastItem.getCreateTimeMillis()));
        // Restarting, rather than initializing, makes the loader run again with the new cursor on
        // each refresh.
        restartAsyncLoader(LOADER_REFRESHLIST, extras, this);
    }

    /**
     * Binds each report row and also handles taps on every row's delete button.
     */
    private class ReportRepositoryListAdapter extends RefreshableArrayAdapter<ReportRepository> implements
            View.OnClickListener {
        public ReportRepositoryListAdapter(Context context, int resource, List<ReportRepository> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReportRepository item = this.getItem(position);
            CardViewHolder holder;

            View view;
            // Holder pattern: child views are looked up once when a row is inflated, then reused
            // from the tag when the row is recycled.
            if (convertView == null) {
                holder = new CardViewHolder();

                view = getActivity().getLayoutInflater().inflate(getLayoutResourceId(), null, false);
                holder.icon = (ImageView) view.findViewById(R.id.row_report_repository_icon);
                holder.title = (TextView) view.findViewById(R.id.row_report_repository_title);
                holder.date = (TextView) view.findViewById(R.id.row_report_repository_date);
                holder.deleteLayout = (RelativeLayout) view.findViewById(R.id.row_report_repository_delete_layout);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (CardViewHolder) view.getTag();
            }

            setFrontCardLayout(holder, item, position);

            return view;
        }

        private void setFrontCardLayout(CardViewHolder holder, ReportRepository report, int position) {

            holder.icon.setImageResource(report.getReportRepositoryIcon());
            // Anniversary reports that carry an "anniversary" extra put it in the title, keeping
            // only the part before the first dot, e.g. "3.0" gives "3".
            if (report.getType().name().startsWith("ANNIVERSARY") 
                    && report.getExtra() != null 
                    && report.getExtra().containsKey("anniversary")) {
                holder.title.setText(getString(report.getTypeTitle(),
                        report.getExtra().get("anniversary").toString().split("\\.")[0]));
            } else {
                holder.title.setText(getString(report.getTypeTitle()));
            }
            holder.date.setText(getString(R.string.report_repository_title,
                    DateUtil.getYMDWithDot(report.getCreateTimeMillis())));
            holder.deleteLayout.setOnClickListener(this);
            // The position is stored on the delete button each time a row is bound, so a recycled
            // row always carries its current position.
            holder.deleteLayout.setTag(position);
        }

        @Override
        public void onClick(View view) {
            final int position = (Integer) view.getTag();
            final ReportRepository report = getItem(position);

            getBaseUiUtil().defaultSelctableAlert(getString(R.string.dialog_report_delete),
                    new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The row is removed and the list redrawn at once, before the background
                    // delete runs. Delete errors are swallowed, so the row stays gone locally
                    // either way.
                    removeItem(position);
                    notifyDataSetChanged();
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                ReportHandler.deleteReport(getActivity(), report.getId());
                            } catch (Exception e) {
                            }
                            return null;
                        }
                    }.execute(null, null, null);

                    // Logged as soon as the user confirms, whatever the result of the background
                    // delete.
                    AnalyticsUtil.getInstance().eventReportRepository(AnalyticsUtil.ReportRepoEvent.DELETE,
                            report.getType().name(), report.getCreateTimeMillis());
                }
            });
        }

        private class CardViewHolder {
            private ImageView icon;
            private TextView title;
            private TextView date;
            private RelativeLayout deleteLayout;
        }

    }
}
