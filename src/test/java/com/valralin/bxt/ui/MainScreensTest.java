/*
 * Opens MainActivity for a signed-in user and walks its home and report tabs into the screens they
 * start. Visible text is read with Screens.shows and rendered page data is read from web views.
 * openMain waits for the feed's how-to card, and follow consumes the next started intent and
 * builds that activity from it. openReport switches the pager to the report tab and returns the
 * detail dialog for a list row. Tests chain these helpers, so each screen is built from the intent
 * the previous one sent.
 */
package com.valralin.bxt.ui;

import static com.valralin.bxt.ui.Screens.app;
import static com.valralin.bxt.ui.Screens.shows;
import static com.valralin.bxt.sidemenu.Side.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valralin.bxt.AppTestRunner;
import com.valralin.bxt.R;
import com.valralin.bxt.business.EnergyRecieveHandler;
import com.valralin.bxt.model.Preference;
import com.valralin.bxt.ui.main.AnalyzeActivity;
import com.valralin.bxt.ui.main.CardDetailActivity;
import com.valralin.bxt.ui.main.MainActivity;
import com.valralin.bxt.ui.main.MainWebActivity;
import com.valralin.bxt.ui.main.ReportSampleActivity;
import com.valralin.bxt.ui.main.reward.EnergyRecieveActivity;
import com.valralin.bxt.util.EnumUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** The main screen's two tabs and the screens they open. */
@RunWith(AppTestRunner.class)
public class MainScreensTest {

    static MainActivity openMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The how-to card's text marks the feed as loaded. The tutorial step is left as the
        // sign-in stored it.
        waitFor(() -> shows(main.findViewById(R.id.home_card_recyclerview), "Here is how the app works"));
        return main;
    }

    /**
     * Returns the set-up activity rather than a controller, so callers cannot drive its later
     * lifecycle.
     */
    static <A extends android.app.Activity> A follow(android.app.Activity from, Class<A> to) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup().get();
    }

    static String page(WebView web) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        // Returns empty while nothing has been loaded, so waitFor keeps polling.
        return data == null ? "" : data.data;
    }

    /** The report tab, opened on the given report's detail dialog. */
    static DialogFragment openReport(MainActivity main, int row) throws InterruptedException {
        // First waits for any earlier report dialog to be gone, because dismiss is committed
        // asynchronously. Otherwise the lookup below could return the dismissed dialog. Page 1 of
        // the main pager holds the report list.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("report_detail_dialog") == null);
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        waitFor(() -> main.findViewById(R.id.report_card_listview) != null);
        ListView list = main.findViewById(R.id.report_card_listview);
        // The row's adapter view is passed with its position, so a click handler that reads the
        // view gets one.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("report_detail_dialog") != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("report_detail_dialog");
        // The dialog's view exists only after its show transaction has run.
        waitFor(() -> dialog.getView() != null);
        return dialog;
    }

    @Test
    public void homeShowsHeaderAndCards() throws Exception {
        Screens.signIn(null);
        MainActivity main = openMain();
        // The level header is checked inside the feed's RecyclerView, so it is one of the feed's
        // rows.
        assertTrue(shows(main.findViewById(R.id.home_card_recyclerview), "LEVEL 1"));
    }

    @Test
    public void cardOpensItsPage() throws Exception {
        Screens.signIn(null);
        MainActivity main = openMain();
        RecyclerView feed = main.findViewById(R.id.home_card_recyclerview);
        // Child 1 of the laid-out feed is tapped, and its page must be the how-to card.
        feed.getChildAt(1).performClick();
        CardDetailActivity detail = follow(main, CardDetailActivity.class);
        WebView web = detail.findViewById(R.id.card_detail_webview);
        waitFor(() -> page(web).contains("Here is how the app works"));
    }

    @Test
    public void reportDetailOpensSamplesAndAnalysis() throws Exception {
        Screens.signIn(null);
        MainActivity main = openMain();
        DialogFragment dialog = openReport(main, 0);
        assertTrue(shows(dialog.getView(), "Emotion report"));

        ((LinearLayout) dialog.getView().findViewById(R.id.report_detail_content_sample_layout)).getChildAt(0).performClick();
        // The first sample in the report dialog starts ReportSampleActivity from main, not from
        // the dialog.
        ReportSampleActivity sample = follow(main, ReportSampleActivity.class);
        assertTrue(shows(sample.getWindow().getDecorView(), "Emotion report"));
        dialog.dismiss();

        DialogFragment attachment = openReport(main, 1);
        attachment.getView().findViewById(R.id.report_detail_analyze_btn).performClick();
        AnalyzeActivity analyze = follow(main, AnalyzeActivity.class);
        // AnalyzeActivity in turn starts CardDetailActivity. Its rendered page must contain a
        // heading tag.
        CardDetailActivity report = follow(analyze, CardDetailActivity.class);
        WebView web = report.findViewById(R.id.card_detail_webview);
        waitFor(() -> page(web).contains("<h1"));
    }

    @Test
    public void packageAndPartialReportsOpenTheirDialogs() throws Exception {
        // Adds two report ids to the user's list and a YEAR_END notification marked read, expiring
        // one day (86400000 ms) from now. Rows 4 and 5 are then expected to open the year-end and
        // partial report dialogs.
        Screens.signIn(user -> {
            JsonArray reports = user.getAsJsonArray("reports");
            reports.add("YEAR_END");
            reports.add("SEXUAL_FEELING");
            JsonObject yearEnd = new JsonObject();
            yearEnd.addProperty("expiresIn", System.currentTimeMillis() + 86400000L);
            yearEnd.addProperty("description", "8");
            yearEnd.addProperty("read", true);
            user.getAsJsonObject("notifications").add("YEAR_END", yearEnd);
        });
        MainActivity main = openMain();
        DialogFragment yearEnd = openReport(main, 4);
        assertTrue(shows(yearEnd.getView(), "Year-end package"));
        assertTrue(shows(yearEnd.getView(), "The words you used most this year"));
        yearEnd.dismiss();
        DialogFragment partial = openReport(main, 5);
        assertTrue(shows(partial.getView(), "Which signals of affection"));
    }

    @Test
    public void webPageOpensTheFaq() throws Exception {
        Screens.signIn(null);
        Intent intent = new Intent(app(), MainWebActivity.class);
        // The FAQ subtype is written into the intent with EnumUtil. The screen must then show the
        // FAQ title and load a URL ending in "/faq".
        EnumUtil.serialize(Preference.SubType.FAQ).to(intent);
        MainWebActivity web = Robolectric.buildActivity(MainWebActivity.class, intent).setup().get();
        assertTrue(shows(web.getWindow().getDecorView(), "FAQ"));
        assertTrue(shadowOf((WebView) web.findViewById(R.id.main_webview)).getLastLoadedUrl().endsWith("/faq"));
    }

    @Test
    public void pendingRewardShowsItsEnergy() throws Exception {
        Screens.signIn(null);
        // A reward stored before launch must make MainActivity start EnergyRecieveActivity by
        // itself, showing the stored amount.
        EnergyRecieveHandler.setRewardEnergy(app(), 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EnergyRecieveActivity reward = follow(main, EnergyRecieveActivity.class);
        View root = reward.getWindow().getDecorView();
        assertTrue(shows(root, "You received 5 energy!"));
    }
}
