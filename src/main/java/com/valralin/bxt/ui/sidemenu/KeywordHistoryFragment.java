/*
 * Shows keyword history as a ViewPager with one page per month, and fills the pages from
 * background tasks as their data arrives. On creation an init task fetches the month range
 * together with the latest history. The adapter then fills a sorted map with every month in that
 * range, each with a null value, and swiping to a month whose value is still null starts a load
 * for that month. Each finished task stores its KeywordHistory in the adapter, rebuilds the pages
 * and moves the pager to that month. Results from the analyze screen either open the store menu or
 * reload the analyzed month.
 */
package com.valralin.bxt.ui.sidemenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valralin.bxt.BXTConfig;
import com.valralin.bxt.R;
import com.valralin.bxt.business.KeywordHistoryHandler;
import com.valralin.bxt.business.TutorialHandler;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.KeywordHistory;
import com.valralin.bxt.ui.core.BaseSharableFragment;
import com.valralin.bxt.ui.main.AnalyzeActivity;
import com.valralin.bxt.ui.main.MainActivity;
import com.valralin.bxt.ui.widget.coach.CoachView;
import com.valralin.bxt.ui.widget.coach.OnCoachViewListenerAdapter;
import com.valralin.bxt.util.AnalyticsUtil;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.DateUtil;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.PrefUtil;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class KeywordHistoryFragment extends BaseSharableFragment<Void> implements View.OnClickListener {

    private static final String TAG = LogUtils.makeLogTag(KeywordHistoryFragment.class);

    //View
    private ViewPager keywordViewPager;

    //Async
    private static final int ASYNC_INIT_KEYWORD = 0;
    /**
     * Tells KeywordMonthLoadTask which request to make: INIT fetches the month list with a
     * history, while LOAD fetches one month passed as the task's first parameter.
     */
    private static final int ASYNC_LOAD_KEYWORD = 1;

    //Request
    private static final int REQUEST_ANALYZE = 0;
    /**
     * Request codes matched in onActivityResult; REQUEST_ANALYZE is used when a page asks for
     * analysis.
     */
    private static final int REQUEST_KEYWORDDIALOG = 1;

    //Constructor
    public KeywordHistoryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The loading indicator stays up until the task's onPostExecute hides it.
        showBaseLoading(true);
        //Init Keyword Date
        KeywordMonthLoadTask init = new KeywordMonthLoadTask(ASYNC_INIT_KEYWORD, false);
        // Init runs without parameters, because doInBackground reads params only for a LOAD task.
        init.execute();
        setCoachMark();
        return rootView;
    }

    @Override
    @SuppressLint("UseSparseArrays")
    protected ViewGroup getContentView() {
        // Inflated with attachToRoot false; the caller receives the returned view.
        contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_keywordhistory, rootView, false);

        //button
        LinearLayout prevArrowBtn = (LinearLayout) contentView.findViewById(R.id.keyword_prev_arrow_btn);
        // Both arrows step the pager by one page in onClick, which stops at either end.
        prevArrowBtn.setOnClickListener(this);
        LinearLayout nextArrowBtn = (LinearLayout) contentView.findViewById(R.id.keyword_next_arrow_btn);
        nextArrowBtn.setOnClickListener(this);

        //keyword
        keywordViewPager = (ViewPager) contentView.findViewById(R.id.keyword_keywordview_pager);
        // The adapter starts with no pages; they appear once the init task calls setKeywordMonths.
        keywordViewPager.setAdapter(new KeywordAdapter(getChildFragmentManager()));
        keywordViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int selectedPosition;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                KeywordAdapter keywordAdapter = (KeywordAdapter) keywordViewPager.getAdapter();
                selectedPosition = position;

                //arrow
                prevArrowBtn.setVisibility(View.VISIBLE);
                nextArrowBtn.setVisibility(View.VISIBLE);
                if (position == 0) {
                    prevArrowBtn.setVisibility(View.GONE);
                }
                if (position == keywordAdapter.getCount() - 1) {
                    nextArrowBtn.setVisibility(View.GONE);
                }

                //load keyword history
                if (keywordAdapter.getKeywordHistory(keywordAdapter.getKeywordMonth(selectedPosition)) == null) {
                    showBaseLoading(true);
                    KeywordMonthLoadTask task = new KeywordMonthLoadTask(ASYNC_LOAD_KEYWORD, false);
                    task.execute(String.valueOf(keywordAdapter.getKeywordMonth(selectedPosition)));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return contentView;
    }

    //Coach
    private void setCoachMark() {
        // The overlay runs only while this flag is true; finishing the coach sets it to false.
        if (!PrefUtil.isCoachedKeywordHistory(getActivity())) {
            return;
        }
        // Posted to the root view so the pager's width and height used for the points are read
        // after layout has run.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final String[] messages;
                    final Point[] points;

                    if (TutorialHandler.isTutorial()) {
                        messages = new String[]{
                                getString(R.string.coach_keywordhistory_0),
                                getString(R.string.coach_keywordhistory_1),
                                getString(R.string.coach_keywordhistory_onlytutorial)
                        };

                        // The first point is the pager's centre raised by half the icon size, and
                        // the second sits on the left edge at the same height. For example, a
                        // 1080x1500 pager with a 96-pixel icon gives (540, 702) and (0, 702). The
                        // tutorial-only third message uses a default Point of (0, 0).
                        points = new Point[]{
                                new Point(
                                        keywordViewPager.getWidth() / 2,
                                        keywordViewPager.getHeight() / 2 - (int) getResources().getDimension(R.dimen.wh_coachmark_icon) / 2
                                ),
                                new Point(
                                        0,
                                        keywordViewPager.getHeight() / 2 - (int) getResources().getDimension(R.dimen.wh_coachmark_icon) / 2
                                ),
                                new Point()
                        };
                    } else {
                        messages = new String[]{
                                getString(R.string.coach_keywordhistory_0),
                                getString(R.string.coach_keywordhistory_1)
                        };

                        points = new Point[]{
                                new Point(
                                        keywordViewPager.getWidth() / 2,
                                        keywordViewPager.getHeight() / 2 - (int) getResources().getDimension(R.dimen.wh_coachmark_icon) / 2
                                ),
                                new Point(
                                        0,
                                        keywordViewPager.getHeight() / 2 - (int) getResources().getDimension(R.dimen.wh_coachmark_icon) / 2
                                )
                        };
                    }

                    // Messages and points are paired by index, so both arrays keep the same length
                    // in each branch.
                    final CoachView coachView = new CoachView(
                            getActivity(),
                            messages,
                            points
                    );
                    rootView.addView(coachView);
                    coachView.setOnCoachViewListener(new OnCoachViewListenerAdapter() {
                        @Override
                        public void onCoachFinishListener() {
                            try {
                                rootView.removeView(coachView);
                                PrefUtil.setCoachedKeywordHistory(getActivity(), false);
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
    public void onDestroy() {
        super.onDestroy();
        try {
            // Hides the indicator in case a load task is still pending; any exception is ignored.
            showBaseLoading(false);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.keyword_prev_arrow_btn) {
            // Guards the first page, for example current item 0 gives -1, so the click does
            // nothing.
            if (keywordViewPager.getCurrentItem() - 1 < 0) {
                return;
            }
            keywordViewPager.setCurrentItem(keywordViewPager.getCurrentItem() - 1);
        } else if (v.getId() == R.id.keyword_next_arrow_btn) {
            // On the last page, for example item 4 of 5 pages, 5 is not below the count and the
            // click is ignored.
            if (keywordViewPager.getCurrentItem() + 1 >= keywordViewPager.getAdapter().getCount()) {
                return;
            }
            keywordViewPager.setCurrentItem(keywordViewPager.getCurrentItem() + 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result is dropped before any extras are read.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        if (requestCode == REQUEST_ANALYZE) {
            // call_store is checked first, so it wins over analyzed_month and switches the side
            // menu to the store.
            if (data.hasExtra("call_store")) {
                ((MainActivity) getActivity()).callSideFragment(BXTConfig.SideMenu.STORE);
                return;
            } else if (data.hasExtra("analyzed_month")) {
                showBaseLoading(true);
                // analyzeDone true makes onPostExecute alert when the analysis came back with an
                // empty keyword list.
                KeywordMonthLoadTask task = new KeywordMonthLoadTask(ASYNC_LOAD_KEYWORD, true);
                task.execute(data.getStringExtra("analyzed_month"));
            }
        } else if (requestCode == REQUEST_KEYWORDDIALOG) {
            if (data.hasExtra("key_selected_month")) {
                // Jumps straight to the chosen month without a scroll animation.
                setKeywordHistoryPage(data.getStringExtra("key_selected_month"));
            }
        }
    }

    @Override
    protected void sendShareEvent(final String shareTarget) {
        try {
            // The month sent is the current page's int key, or 0 if that position has no entry.
            AnalyticsUtil.getInstance().eventShare(
                    shareTarget,
                    ((KeywordAdapter) keywordViewPager.getAdapter()).getKeywordMonth(keywordViewPager.getCurrentItem())
            );
        } catch (Exception e) {
        }
    }

    //Keyword Adapter
    @SuppressLint("UseSparseArrays")
    private class KeywordAdapter extends FragmentStatePagerAdapter implements KeywordPageFragment.OnKeywordAnalyzeClickListener {

        /**
         * Set by setKeywordMonths and passed to every new page as key_month_start and
         * key_month_end.
         */
        private int startMonth;
        private int endMonth;
        /**
         * Keys are month numbers kept in ascending order by the TreeMap, so iteration order is
         * page order. Each value stays null until its month is loaded.
         */
        private TreeMap<Integer, KeywordHistory> keywordHistoryMap = new TreeMap<>();
        /**
         * Argument bundles kept per month, used only for months that need no further analysis.
         */
        private TreeMap<Integer, Bundle> keywordHistoryBundleMap = new TreeMap<>();

        //Constructor
        public KeywordAdapter(FragmentManager fm) {
            super(fm);
        }


        //Method
        public void setKeywordMonths(List<String> months) {
            try {
                // The first entry is the start month and an optional second entry is the end
                // month. An empty list or an unparsable value throws, and the catch leaves the map
                // as it was.
                startMonth = Integer.valueOf(months.get(0));
                endMonth = months.size() < 2 ? startMonth : Integer.valueOf(months.get(1));

                keywordHistoryMap.put(startMonth, null);
                // Each step asks DateUtil.incMonth for the following month and adds it with a null
                // value, until the value equals endMonth, which is added as well.
                for (int month = startMonth; month != endMonth; ) {
                    month = Integer.valueOf(DateUtil.incMonth(String.valueOf(month), 1));
                    keywordHistoryMap.put(month, null);
                }
                notifyDataSetChanged();
            } catch (Exception e) {

            }
        }

        public void setKeyword(KeywordHistory keywordHistory) {
            // Replaces the month's placeholder. A month outside the range adds a new key, which
            // raises the count and can shift later positions.
            keywordHistoryMap.put(Integer.valueOf(keywordHistory.getMonth()), keywordHistory);
        }

        /**
         * Walks the keys in order. For example, with keys 201701, 201702 and 201703, position 2
         * gives 201703, and any position past the end gives 0.
         */
        public int getKeywordMonth(int position) {
            int idx = 0;
            int result = 0;

            for (Map.Entry<Integer, KeywordHistory> entry : keywordHistoryMap.entrySet()) {
                if (idx == position) {
                    result = entry.getKey();
                    break;
                }
                idx++;
            }

            return result;
        }

        /**
         * Returns the month's index in key order, and 0 for a month that is not present, the same
         * value as the first page.
         */
        public int getPosition(int month) {
            int idx = 0;
            int result = 0;

            for (Map.Entry<Integer, KeywordHistory> entry : keywordHistoryMap.entrySet()) {
                if (entry.getKey() == month) {
                    result = idx;
                    break;
                }
                idx++;
            }
            return result;
        }

        public KeywordHistory getKeywordHistory(int month) {
            return keywordHistoryMap.get(month);
        }

        //Fragment Method
        @Override
        public Fragment getItem(int position) {
            int keywordMonth = getKeywordMonth(position);
            // A month of 0 means the position lies past the map.
            if (keywordMonth == 0) return null;

            KeywordHistory history = getKeywordHistory(keywordMonth);

            Bundle args;
            // A cached bundle is reused as it is, with only isRecycled switched to true, so the
            // page knows its arguments were built before.
            if (keywordHistoryBundleMap.containsKey(keywordMonth)) {
                args = keywordHistoryBundleMap.get(keywordMonth);
                args.putBoolean("isRecycled", true);
            } else {
                args = new Bundle();
                args.putString("key_month_current", String.valueOf(keywordMonth));
                args.putInt("key_month_start", startMonth);
                args.putInt("key_month_end", endMonth);
                args.putParcelable("keyword_history", history);
                args.putBoolean("isRecycled", false);
            }

            KeywordPageFragment keywordPageFragment = new KeywordPageFragment();
            keywordPageFragment.setArguments(args);
            keywordPageFragment.setOnKeywordAnalyzeClickListener(this);

            //save recycled fragment
            if (history != null && !history.isNeedAnalyze()) {
                keywordHistoryBundleMap.put(keywordMonth, args);
            }
            return keywordPageFragment;
        }

        @Override
        public int getCount() {
            return keywordHistoryMap.size();
        }

        //Interface Method
        @Override
        public void onKeywordAnalyzeClickListener(KeywordHistory keywordHistory) {
            // During the tutorial analysis is replaced by an alert.
            if (TutorialHandler.isTutorial()) {
                getBaseUiUtil().defaultAlert(getString(R.string.keyword_history_analyze_tutorial));
            } else {
                Intent intent = new Intent(getActivity(), AnalyzeActivity.class);
                // The analyze screen gets the page's month, and its answer comes back to
                // onActivityResult under REQUEST_ANALYZE.
                intent.putExtra("keyword_month", keywordHistory.getMonth());
                startActivityForResult(intent, REQUEST_ANALYZE);
                AnalyticsUtil.getInstance().eventKeywordHistory(AnalyticsUtil.KeywordHistoryEvent.ANALYZE);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE; // pages are recreated on every notifyDataSetChanged()
        }
    }

    //Async Class
    private class KeywordMonthLoadTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {
        private int asyncId;
        private String month;
        /**
         * Passed in from onActivityResult so an empty analysis result can be reported.
         */
        private boolean analyzeDone;

        public KeywordMonthLoadTask(int asyncId, boolean analyzeDone) {
            this.asyncId = asyncId;
            this.analyzeDone = analyzeDone;
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            try {
                if (asyncId == ASYNC_INIT_KEYWORD) {
                    return new AsyncTaskResult<String>(KeywordHistoryHandler.getKeywordHistoryList(getActivity()));
                } else {
                    // Stored in the field so onPostExecute can build a placeholder for this month.
                    month = params[0];
                    return new AsyncTaskResult<String>(KeywordHistoryHandler.getKeywordHistory(getActivity(), month));
                }
            } catch (Exception e) {
                // Any failure is wrapped in the result and reported on the UI thread instead of
                // being thrown.
                return new AsyncTaskResult<String>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);
            try {
                // The indicator is hidden before any other step, so it also goes away on error or
                // empty results.
                showBaseLoading(false);
                if (result.getError() != null) {
                    // NO_FINISH reports the error and keeps the screen open.
                    getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.NO_FINISH);
                } else {
                    if (result.getResult() != null) {
                        KeywordAdapter keywordAdapter = (KeywordAdapter) keywordViewPager.getAdapter();

                        if (asyncId == ASYNC_INIT_KEYWORD) {
                            // The pages are built before the history is stored, so setKeyword
                            // fills an existing key instead of adding one.
                            keywordAdapter.setKeywordMonths(JSONConvertUtil.convertResultToList(result.getResult(), "months", String.class));
                        }

                        KeywordHistory keywordHistory = JSONConvertUtil.convertToRequestClass(result.getResult(), "keywordHistory", KeywordHistory.class);
                        // A result without keywords becomes a placeholder that needs analysis. Its
                        // price is read from the "result" field, which holds a JSON string and is
                        // parsed a second time. For the init task, a new placeholder takes the
                        // month of the last page, the latest month that the init answers for.
                        if (keywordHistory == null || keywordHistory.getKeywords() == null) {
                            if (keywordHistory == null) {
                                if (asyncId == ASYNC_INIT_KEYWORD && keywordAdapter.getCount() > 0) {
                                    month = String.valueOf(keywordAdapter.getKeywordMonth(keywordAdapter.getCount() - 1));
                                }
                                keywordHistory = new KeywordHistory(month);
                            }
                            JSONObject resultObj = new JSONObject(new JSONObject(result.getResult()).getString("result"));
                            keywordHistory.setPrice(resultObj.getInt("price"));
                            keywordHistory.setNeedAnalyze(true);
                        }

                        // Alerts only for a non-null empty list; placeholders keep null keywords
                        // and are skipped.
                        if (analyzeDone && keywordHistory.getKeywords() != null && keywordHistory.getKeywords().size() == 0) {
                            getBaseUiUtil().defaultAlert(getString(R.string.dialog_notfount_keywordhistory));
                        }

                        keywordAdapter.setKeyword(keywordHistory);
                        // Because getItemPosition returns POSITION_NONE, every page is rebuilt
                        // here with arguments that hold the new history.
                        keywordAdapter.notifyDataSetChanged();
                        // For a LOAD started by a swipe this is the page already shown; for init
                        // or analysis it moves the pager to the loaded month.
                        setKeywordHistoryPage(keywordHistory.getMonth());
                    }
                }
            } catch (Exception e) {
                LogUtils.LOGE(TAG, "keyword Async exception : ", e);
            }
        }
    }

    public void setKeywordHistoryPage(String month) {
        try {
            KeywordAdapter keywordAdapter = (KeywordAdapter) keywordViewPager.getAdapter();
            // A month not in the adapter gives position 0. A null or non-numeric month throws
            // inside Integer.valueOf, and the catch ignores it.
            keywordViewPager.setCurrentItem(keywordAdapter.getPosition(Integer.valueOf(month)), false);
        } catch (Exception e) {
        }
    }
}
