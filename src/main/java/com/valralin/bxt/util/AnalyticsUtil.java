/*
 * Singleton that sends a few usage events to the server and times how long a card stays open.
 * eventTimeCardDetail records a start time under the key "Show Card". eventShowCardDetail later
 * takes and clears that start, builds a JSON object from the card intent's extras and sends it
 * with a GET to the card's logging URL on an AsyncTask. Banner clicks and share logs are posted as
 * a "log" parameter to a fixed util path, the first in the background and the second on the
 * calling thread. Timings live in one map guarded by its own lock, and endSession drops the
 * instance so the next getInstance starts with an empty map.
 */
package com.valralin.bxt.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.valralin.bxt.BXTConfig;
import com.valralin.bxt.BXTException;
import com.valralin.bxt.business.CardHandler;
import com.valralin.bxt.model.Card;
import com.valralin.bxt.model.Store;
import com.valralin.bxt.model.User;
import com.valralin.bxt.model.Wish;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics util class.<br/>
 * AnalyticsUtil.java
 */
public class AnalyticsUtil {

    /**
     * Instance.
     */
    private static AnalyticsUtil inst = null;

    private static final String TAG = LogUtils.makeLogTag(AnalyticsUtil.class);

    /**
     * Start times in epoch milliseconds keyed by event name; a second start under the same name
     * overwrites the first, and each stop removes the entry.
     */
    private final Map<String, Long> eventTimingMap = new HashMap<String, Long>();

    /** Intro event. */
    public enum IntroEvent {
        /** 분석 시작할 인물 선택. */
        SELECT_REPLY,
        /** 카드 등장 예측시간. */
        TAKETIME
    };

    /** Keyword History event. */
    public enum KeywordHistoryEvent {
        /** 분석하기. */
        ANALYZE,
        /** 클릭. */
        CLICK
    };

    /** Card bridge event. */
    public enum CardBridgeEvent {
        /** 인트로, 리포트, 타임라인 간 이동. */
        OPEN_INTENT,
        /** 카드리포트. */
        OPEN_REPORT,
        /** 카드 리포트 다이얼로그(필터). */
        OPEN_REPORT_DIALOG,
        /** 사이드메뉴. */
        OPEN_SIDEMENU,
        /** 웹뷰(광고뷰). */
        OPEN_WEBVIEW
    }

    /**
     * Card/Message event.
     */
    public enum CherishedMessageEvent {
        ADD, DELETE, MODIFY, CLICK
    }

    /** Home event. */
    public enum HomeEvent {
        GO_KAKAOTALK,
        ANALYZE_MIGRATION,
        CLICK_LOGO
    }

    /** Report event. */
    public enum ReportEvent {
        /** 샘플 클릭. */
        CLICK_SAMPLE,
         /** 분석하기. */
        ANALYZE_REPORT,
        /** 샘플 분석. */
        ANALYZE_REPORT_FROM_SAMPLE
    }

    /** Report repo event. */
    public enum ReportRepoEvent {
        /** Report repo delete event. */
        DELETE,
        /** Report repo click event. */
        CLICK;
    }

    /** Store event. */
    public enum StoreEvent {
        /** Store purcahse event. */
        PURCHASE,
        /** Store click event. */
        CLICK;
    }

    /** Wish event. */
    public enum WishEvent {
        /** Wish add event. */
        ADD,
        /** Wish click event. */
        CLICK,
        /** Wish complete event. */
        COMPLETE,
        /** Wish complete cancle event. */
        COMPLETE_CANCEL,
        /** Wish delete event. */
        DELETE;
    }

    // ////////////////////////////////////////////////////////////////////
    // event tracking
    // ////////////////////////////////////////////////////////////////////

    public void eventHome(HomeEvent event) {
    }

    public void eventIntro(IntroEvent event, long counts) {
    }

    public void eventCollection(String mes) {
    }

    public void eventGingerTalkCardReply(Card card) {
    }

    public void eventWish(AnalyticsUtil.WishEvent event, Wish wish) {
    }

    public void eventCherishedMessage(final AnalyticsUtil.CherishedMessageEvent event, int counts) {

    }

    public void eventCherishedMessage(final AnalyticsUtil.CherishedMessageEvent event) {
    }

    public void eventUpdateUser(User user) {
    }

    public void eventShowReportDetail(Intent intent) {
    }

    public void eventShowCardDetail(Context context, String cardId, Intent intent) {
        try {
            // Without a matching startTimeLogging call this is -1, and a zero elapsed time also
            // returns early, so in both cases nothing is sent.
            double elapsedTime = this.stopTimeLogging("Show Card");
            if (elapsedTime <= 0) {
                return;
            }

            JSONObject data = new JSONObject();

            // A missing price extra, which falls back to -1, is reported as read; any given price
            // is reported as unread.
            int price = intent.getIntExtra("price", -1);
            data.put("CardRead", (price == -1) ? "read" : "unread");

            // A missing createTime falls back to 0 milliseconds, which is then formatted like any
            // other time.
            long time = intent.getLongExtra("createTime", 0);
            String createTime = DateUtil.getYMDHMSWithDash(time);
            data.put("CardCreatetime", createTime);

            String createDate = DateUtil.getTimeFromMills("yyyyMMdd", time);
            // The creation time is reduced to a yyyyMMdd date, and DateUtil counts the days from
            // it to the current date.
            long createDate2Current = DateUtil.getDateDiff(createDate, DateUtil.getCurrentYMD());
            data.put("CardCreateday", createDate2Current);

            String type = intent.getStringExtra("cardType");
            data.put("CardType", type);

            String category = intent.getStringExtra("cardCategory");
            data.put("CardCategory", category);

            String subType = intent.getStringExtra("cardSubType");
            data.put("CardSubType", subType);

            // Seconds with a fraction; for example, a start at 1000 ms and a stop at 3500 ms give
            // 2.5.
            data.put("CardElapseTime", elapsedTime);

            // 로그 전송은 백그라운드에서 수행
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // A GET with the query pairs type=view and extra set to the JSON text; a
                        // network failure is dropped silently and nothing reaches the UI.
                        new NetUtil(context).findOne(CardHandler.getCardUrl(context) + "/" + cardId + "/logging",
                                NetUtil.Type.GET, false, "type", "view", "extra", data.toString());
                    } catch (BXTException e) {
                    }
                    return null;
                }

            }.execute(new Void[0]);

        } catch (Exception e) {
        }
    }

    public void eventBannerClick(final Context context, String label) {

        try {
            // The payload is built up front and passed as the single "log" parameter of a POST
            // made on a background thread.
            final JSONObject data = new JSONObject();
            data.put("type", "banner_click");
            data.put("link", label);

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        new NetUtil(context).findOne(getUtilUrl(), NetUtil.Type.POST, false, "log", data.toString());
                    } catch (BXTException e) {
                    }
                    return null;
                }

            }.execute(new Void[0]);
        } catch (JSONException e) {
        }

    }

    public void eventShare(String label, int count) {
    }

    public void eventShare(String label, int value, Intent intent) {
    }

    public static String sendShareLog(Context context, String shareJson) throws BXTException {
        // analytics api 호출
        try {
            NetUtil netUtil = new NetUtil(context);
            // Runs synchronously on the calling thread and returns the server's response string; a
            // failure is logged and then rethrown to the caller.
            return netUtil.findOne(getUtilUrl(), NetUtil.Type.POST, false, "log", shareJson);
        } catch (BXTException e) {
            LogUtils.LOGD(TAG, "get store list fail: " + e.getMessage());
            throw e;
        }
    }

    public void setCardLogging(Context context, boolean enable) throws JSONException {
        // Persists the flag through PrefUtil; isCardLogging reads the same preference back.
        PrefUtil.setCardLogging(context, enable);
    }

    public boolean isCardLogging(Context context) {
        return PrefUtil.getCardLogging(context);
    }

    public void eventReport(AnalyticsUtil.ReportEvent event, String keyword, int value) {
    }

    public void eventReportRepository(AnalyticsUtil.ReportRepoEvent event, String period, long... counts) {
    }

    public void eventStore(AnalyticsUtil.StoreEvent event, Store store) {
    }

    public void eventSideMenu(BXTConfig.SideMenu menu) {
    }

    public void eventTimeCardDetail() {
        try {
            // Exceptions are ignored, so timing can never interrupt the caller's screen flow.
            this.startTimeLogging("Show Card");
        } catch (Exception e) {
        }
    }

    public void eventCardBridge(CardBridgeEvent event, String... datas) {
    }

    public void eventKeywordHistory(KeywordHistoryEvent event) {
    }

    // ////////////////////////////////////////////////////////////////////
    // common
    // ////////////////////////////////////////////////////////////////////

    public void endSession() {
        try {
            // After this, getInstance creates a new object, so any timing that was started but
            // never stopped is lost.
            removeInstance();
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "end session : ", e);
        }
    }

    public static AnalyticsUtil getInstance() {
        // Lazy creation without a lock; the instance lives until endSession clears it.
        if (inst == null) {
            inst = new AnalyticsUtil();
        }

        return inst;
    }

    private static void removeInstance() {
        inst = null;
    }

    public void startTimeLogging(final String eventName) {
        long now = System.currentTimeMillis();

        // Locking the map keeps puts from one thread consistent with the get and remove done by
        // another.
        synchronized (eventTimingMap) {
            eventTimingMap.put(eventName, now);
        }
    }

    public double stopTimeLogging(final String eventName) {
        Long startTime;

        // Get and remove happen under one lock, so each recorded start is consumed by one stop
        // only.
        synchronized (eventTimingMap) {
            startTime = eventTimingMap.get(eventName);
            eventTimingMap.remove(eventName);
        }

        if (startTime != null) {
            long endTime = System.currentTimeMillis();
            // Both values are converted to seconds before subtracting, so the result keeps the
            // millisecond fraction.
            double elepsedTime = endTime / 1000.0 - startTime / 1000.0;
            return elepsedTime;
        }

        // -1 signals that no start time exists for this name; eventShowCardDetail treats any value
        // of 0 or less as no timing.
        return -1;
    }

    private static String getUtilUrl() {
        // Relative path that NetUtil receives as it is.
        return "/api/util/app";
    }

}
