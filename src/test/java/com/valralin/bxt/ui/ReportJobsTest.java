/*
 * Robolectric UI tests that drive the report tab the way a user would, against the BackendStub
 * server. Each test signs in and may seed the stub with notifications, offers, energy or an
 * imported chat. It then opens MainActivity and a report dialog, clicks a button, and follows the
 * chain of started activities (AnalyzeActivity, CardDetailActivity, ReportSampleActivity) with
 * MainScreensTest's helpers. A finished child's result is handed back by hand with returnTo.
 * Buttons inside a report page are pressed by calling the JavaScript bridge object directly.
 * Results are checked in the loaded WebView page, in alert messages and in the energy balance the
 * stub holds.
 */
package com.valralin.bxt.ui;

import static com.valralin.bxt.ui.MainScreensTest.follow;
import static com.valralin.bxt.ui.MainScreensTest.openMain;
import static com.valralin.bxt.ui.MainScreensTest.openReport;
import static com.valralin.bxt.ui.MainScreensTest.page;
import static com.valralin.bxt.ui.Screens.app;
import static com.valralin.bxt.sidemenu.Side.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;

import com.valralin.bxt.AppTestRunner;
import com.valralin.bxt.R;
import com.valralin.bxt.BXTConfig;
import com.valralin.bxt.business.BackendTestBase;
import com.valralin.bxt.business.ReportHandler;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.ui.main.AnalyzeActivity;
import com.valralin.bxt.ui.main.CardDetailActivity;
import com.valralin.bxt.model.AnalysisStatus;
import com.valralin.bxt.model.Report;
import com.valralin.bxt.sidemenu.Side;
import com.valralin.bxt.ui.main.MainActivity;
import com.valralin.bxt.ui.main.ReportSampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.BackendStub;

/** The reports, run from the report tab as a user reaches them. */
@RunWith(AppTestRunner.class)
public class ReportJobsTest {

    /**
     * Reads the id from the UserHandler singleton, so it only works after a sign-in. Every
     * BackendStub call in these tests is keyed by this id.
     */
    private static String userId() {
        return UserHandler.getInstance().getUser(app()).getId();
    }

    /** The report page a CardDetailActivity shows, once loaded. */
    private static String shown(CardDetailActivity detail) throws InterruptedException {
        // The report page renders in this WebView. The caller must pass an activity whose layout
        // has card_detail_webview.
        WebView web = detail.findViewById(R.id.card_detail_webview);
        // The page loads asynchronously, so this polls until its HTML holds an h1 tag, taken as
        // the sign that the report has loaded. Without the wait, the callers' contains checks
        // would run against an empty or partial page.
        waitFor(() -> page(web).contains("<h1"));
        return page(web);
    }

    private static CardDetailActivity.CardRequestBridge bridge(CardDetailActivity detail) {
        // Fetches the object the activity registered with the WebView under the name "BXT_BRIDGE",
        // through Robolectric's shadow. Calling its methods stands in for the page's JavaScript
        // calling into the app.
        return (CardDetailActivity.CardRequestBridge) shadowOf((WebView) detail.findViewById(R.id.card_detail_webview)).getJavascriptInterface("BXT_BRIDGE");
    }

    /** Hands a finished child's result back to the activity that started it. */
    private static void returnTo(Activity parent, Activity child) {
        // The child must already have called finish. Robolectric does not route a result back by
        // itself, so receiveResult delivers the child's start intent, result code and result data
        // to the parent's onActivityResult.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** A notification as the server sends it: what it says, its price, its sale end and anniversary. */
    private static JsonObject offer(String description, int energy, long expiresIn, int anniversary) {
        JsonObject n = new JsonObject();
        n.addProperty("description", description);
        n.addProperty("energy", energy);
        n.addProperty("expiresIn", expiresIn);
        n.addProperty("anniversary", anniversary);
        // The notification counts as already read only when it has no description. For example,
        // offer(null, 0, 0, 0) builds a read banner, while offer("Half price this week", 1, 0, 0)
        // builds an unread one.
        n.addProperty("read", description == null);
        return n;
    }

    /** Signs in after the server put these offers (type, notification, ...) on the user. */
    private static void signInWith(Object... offers) throws Exception {
        // The offers come as pairs: a type string at even indexes and its JsonObject after it. An
        // odd count would throw ArrayIndexOutOfBoundsException at offers[i + 1]. A user must exist
        // before offerReport can key on its id, so sign-in happens first when there are offers.
        // With no offers the caller must have signed in already.
        if (offers.length > 0) Screens.signIn(null);
        for (int i = 0; i < offers.length; i += 2) BackendStub.offerReport(userId(), (String) offers[i], (JsonObject) offers[i + 1]);
        // Logs in again, so the app reloads the user together with the offers just put on the
        // server. The assert fails the test if that login returns false.
        assertTrue(com.valralin.bxt.business.LoginHandler.getInstance(app()).login());
    }

    /** Waits until the store side menu is open (the drawer slides open over drawn frames). */
    private static void storeOpens(MainActivity main) throws InterruptedException {
        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, so the window must already be laid out.
        // Bitmap.createBitmap throws on a zero width or height.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            decor.draw(canvas);
            // The store fragment is looked up by the tag equal to the STORE enum constant's name.
            // The loop ends once that fragment is attached.
            return main.getSupportFragmentManager().findFragmentByTag(BXTConfig.SideMenu.STORE.name()) != null;
        });
    }

    /**
     * Evaluated once when the class loads: 86,400,000 ms is 24 hours after that moment. Offers
     * built with it are still on sale for the whole run, unlike the 1L sale end used for the
     * expired case.
     */
    private static final long TOMORROW = System.currentTimeMillis() + 86400000L;

    /** The message of the first alert the test sees, once it shows. */
    private static String alert() throws InterruptedException {
        // Despite the helper's description, this reads the latest alert that Robolectric tracks,
        // so an older dialog that is still open is ignored once a newer one shows.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs whatever the click posted, such as a dismissal or an
        // activity start, before the test's next step looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An analysis run to its end by the handler; returns the report id. */
    private static String analysed(Report.Type type, String... periods) throws Exception {
        // Starts the analysis through the handler directly, without any screen, so a test can have
        // a report made beforehand.
        AnalysisStatus status = ReportHandler.doAnalyze(app(), type, periods);
        while (!ReportHandler.isAnalysisDone(status)) status = ReportHandler.getAnalysisStatus(app(), status.getId());
        // The loop has no cap on polls and ends only when isAnalysisDone returns true for the
        // latest status fetched by id.
        return status.getReportId();
    }

    /** Banner and offers come from the user's notifications; opening a report clears its dot on the server. */
    @Test
    public void catalogShowsBannerOffersAndClearsTheirDots() throws Exception {
        // Signs in first so that userId() has a user for the notifications seeded below.
        Screens.signIn(null);
        // A banner notification with no description, which offer() marks as read.
        BackendStub.setNotification(userId(), "REPORT_BANNER", offer(null, 0, 0, 0));
        // An unread EMOTION offer with energy 1. The dialog is expected to show it as "-50%"
        // together with its description.
        BackendStub.setNotification(userId(), "EMOTION", offer("Half price this week", 1, 0, 0));
        // Called with no offers, so this only logs in again and the app picks up the notifications
        // just seeded.
        signInWith();
        MainActivity main = openMain();
        DialogFragment emotion = openReport(main, 1);
        assertTrue(Screens.shows(emotion.getView(), "-50%"));
        assertTrue(Screens.shows(emotion.getView(), "Half price this week"));
        // Opening the report must make the app tell the server the EMOTION notification has been
        // seen, which clears its dot. The call happens in the background, hence the wait.
        waitFor(() -> !BackendStub.isNotificationNew(userId(), "EMOTION"));
        emotion.dismiss();
        ListView list = main.findViewById(R.id.report_card_listview);
        assertTrue(Screens.shows(list, "A free report"));
        // Clicking the first catalog card, whose list shows "A free report", is expected to open
        // the store side menu.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        storeOpens(main);
    }

    /** The emotion report is analysed (polled to its end) and its page opens by id. */
    @Test
    public void emotionReportIsAnalysedAndOpened() throws Exception {
        Screens.signIn(null);
        MainActivity main = openMain();
        // The chat is imported after the main screen is open. The analysis started below runs on
        // this chat.
        BackendStub.importChat(userId(), BackendTestBase.CHAT);
        DialogFragment dialog = openReport(main, 0);
        dialog.getView().findViewById(R.id.report_detail_analyze_btn).performClick();
        AnalyzeActivity analyze = follow(main, AnalyzeActivity.class);
        // When the analysis finishes, AnalyzeActivity starts CardDetailActivity with the new
        // report's id as an extra.
        CardDetailActivity report = follow(analyze, CardDetailActivity.class);
        assertTrue(report.getIntent().hasExtra("reportId"));
        assertTrue(shown(report).contains("5 messages read"));
        // Checks the balance the stub holds after the analysis has charged its energy.
        assertEquals(8, BackendStub.getEnergy(userId()));
    }

    /** The change report's page picks two periods, and the analysis of them opens. */
    @Test
    public void changeReportAnalysesTheChosenPeriods() throws Exception {
        Screens.signIn(null);
        MainActivity main = openMain();
        BackendStub.importChat(userId(), BackendTestBase.CHAT);
        // Card index 2 opens the change report. Its analysis first shows a page for picking two
        // periods.
        openReport(main, 2).getView().findViewById(R.id.report_detail_analyze_btn).performClick();
        AnalyzeActivity analyze = follow(main, AnalyzeActivity.class);
        CardDetailActivity chooser = follow(analyze, CardDetailActivity.class);
        assertTrue(shown(chooser).contains("Choose two periods"));
        // Stands in for the page's button, passing the two periods in yyyyMM form as plain
        // strings.
        bridge(chooser).openChangeReport("201703", "201704");
        returnTo(analyze, chooser);
        // After the chooser's result comes back, AnalyzeActivity starts a second
        // CardDetailActivity that holds the analysed report.
        CardDetailActivity report = follow(analyze, CardDetailActivity.class);
        assertTrue(shown(report).contains("Periods: 201703~201704"));
    }

    /** A second emotion report asks for the mood poll first; once answered the analysis runs. */
    @Test
    public void emotionReportAsksForThePollFirst() throws Exception {
        Screens.signIn(null);
        MainActivity main = openMain();
        BackendStub.importChat(userId(), BackendTestBase.CHAT);
        // The first emotion report is made through the handler, so the analysis started from the
        // screen is a second one and hits the poll page.
        String first = analysed(Report.Type.EMOTION);
        openReport(main, 0).getView().findViewById(R.id.report_detail_analyze_btn).performClick();
        AnalyzeActivity analyze = follow(main, AnalyzeActivity.class);
        CardDetailActivity poll = follow(analyze, CardDetailActivity.class);
        assertTrue(shown(poll).contains("How do you feel?"));
        // what the page's answer button does: post the mood, then hand back to the app
        new com.valralin.bxt.util.NetUtil(app()).findOne(ReportHandler.getReportUrl(app()) + "/emotion/poll",
                com.valralin.bxt.util.NetUtil.Type.POST, false, "mood", "good");
        // An empty second argument is passed along with the type, as the page's button does after
        // the mood has been posted.
        bridge(poll).openReport("EMOTION", "");
        returnTo(analyze, poll);
        CardDetailActivity report = follow(analyze, CardDetailActivity.class);
        // The report that opens must carry an id, and it must differ from the one made first, so a
        // new analysis ran.
        assertTrue(report.getIntent().getStringExtra("reportId") != null && !report.getIntent().getStringExtra("reportId").equals(first));
        assertTrue(shown(report).contains("The emotion report"));
    }

    /** Buying the whole limited package spends its offer's energy (not the list price) and shows it unlocked. */
    @Test
    public void packageIsBoughtAndShownUnlocked() throws Exception {
        // A YEAR_END offer priced at 6 energy, still on sale until TOMORROW.
        signInWith("YEAR_END", offer("6", 6, TOMORROW, 0));
        // With 7 energy and the offer's price of 6, the balance should end at 7 - 6 = 1. Any other
        // price would leave a different balance.
        BackendStub.setEnergy(userId(), 7);
        MainActivity main = openMain();
        DialogFragment dialog = openReport(main, 4);
        dialog.getView().findViewWithTag("reportPackageBuy").performClick();
        assertTrue(alert().contains("is being made"));
        // Dismisses the "is being made" alert. After that the dialog should show the package as
        // unlocked.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(Screens.shows(dialog.getView(), "Year-end package unlocked"));
        assertEquals(1, BackendStub.getEnergy(userId()));
    }

    /** The anniversary package asks for a period and a message on its page, then is bought. */
    @Test
    public void anniversaryIsBoughtWithPeriodAndMessage() throws Exception {
        // The anniversary field of 100 is what the dialog shows as "Day 100 package". The price is
        // 5 energy.
        signInWith("ANNIVERSARY", offer("5", 5, TOMORROW, 100));
        MainActivity main = openMain();
        BackendStub.importChat(userId(), BackendTestBase.CHAT);
        DialogFragment dialog = openReport(main, 4);
        assertTrue(Screens.shows(dialog.getView(), "Day 100 package"));
        dialog.getView().findViewWithTag("reportPackageBuy").performClick();
        CardDetailActivity chooser = follow(main, CardDetailActivity.class);
        assertTrue(shown(chooser).contains("Day 100 together"));
        // Stands in for the page's submit, passing two periods and the message that the made
        // report must contain.
        bridge(chooser).openAnniversaryReport("201703", "201704", "Happy 100 days");
        returnTo(main, chooser);
        // The purchase closes the report dialog. getDialog() returns null only after that happens.
        waitFor(() -> dialog.getDialog() == null);
        assertEquals(5, BackendStub.getEnergy(userId()));
        assertTrue(ReportHandler.getReportList(app()).contains("ANNIVERSARY"));
        // Takes the first entry of the parsed report list as the report just made, then fetches
        // its content by id.
        String made = ReportHandler.getReportStringToList(ReportHandler.getReportList(app())).get(0).getId();
        assertTrue(ReportHandler.getReport(app(), made).contains("Happy 100 days"));
    }

    /** One part of a partial report is bought and its page opens. */
    @Test
    public void partOfPartialReportOpens() throws Exception {
        // A SEXUAL_FEELING offer priced at 3 energy, with no description, so offer() marks it as
        // read.
        signInWith("SEXUAL_FEELING", offer(null, 3, 0, 0));
        MainActivity main = openMain();
        DialogFragment dialog = openReport(main, 4);
        // The tag suffix 1 picks one part button. The page it leads to is expected to carry the
        // title "The sexual feeling2 report".
        dialog.getView().findViewWithTag("reportPartBuy_1").performClick();
        AnalyzeActivity analyze = follow(main, AnalyzeActivity.class);
        assertTrue(shown(follow(analyze, CardDetailActivity.class)).contains("The sexual feeling2 report"));
        assertEquals(7, BackendStub.getEnergy(userId()));
    }

    /** The analyze button of a sample page starts the report's analysis. */
    @Test
    public void sampleAnalyzeButtonStartsTheReport() throws Exception {
        Screens.signIn(null);
        MainActivity main = openMain();
        DialogFragment dialog = openReport(main, 1);
        ((LinearLayout) dialog.getView().findViewById(R.id.report_detail_content_sample_layout)).getChildAt(1).performClick();
        ReportSampleActivity sample = follow(main, ReportSampleActivity.class);
        sample.findViewById(R.id.report_sample_analyze_btn).performClick();
        // The sample activity finishes with a result. Handing that result to main is what makes
        // main start AnalyzeActivity.
        returnTo(main, sample);
        AnalyzeActivity analyze = follow(main, AnalyzeActivity.class);
        assertTrue(shown(follow(analyze, CardDetailActivity.class)).contains("The attachment style report"));
    }

    /** A report made earlier is listed in the repository and opens from there. */
    @Test
    public void repositoryListsAndOpensAMadeReport() throws Exception {
        Screens.signIn(null);
        // Requesting this report through the handler is what gives the repository something to
        // list. The test then expects exactly one card.
        ReportHandler.getReport(app(), "attachment_style");
        Fragment repository = Side.open(BXTConfig.SideMenu.REPORTREPOSITORY);
        ListView list = repository.getView().findViewById(R.id.report_repository_card_listview);
        // The repository fills its list asynchronously, so the test waits for a count of exactly 1
        // before reading the card.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(Screens.shows(list.getAdapter().getView(0, null, list), "Attachment style"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        CardDetailActivity report = follow(repository.getActivity(), CardDetailActivity.class);
        assertTrue(shown(report).contains("The attachment style report"));
    }

    /** An analysis without energy offers the store; OK opens the store side menu. */
    @Test
    public void shortageOfEnergyLeadsToTheStore() throws Exception {
        Screens.signIn(null);
        // With 0 energy the analysis cannot be paid for, so AnalyzeActivity shows the shortage
        // alert instead of a report.
        BackendStub.setEnergy(userId(), 0);
        MainActivity main = openMain();
        openReport(main, 0).getView().findViewById(R.id.report_detail_analyze_btn).performClick();
        AnalyzeActivity analyze = follow(main, AnalyzeActivity.class);
        assertTrue(alert().startsWith("You don't have enough energy"));
        press(DialogInterface.BUTTON_POSITIVE);
        // AnalyzeActivity finishes after OK is pressed. Its result, handed back to main, is what
        // leads to the store side menu.
        returnTo(main, analyze);
        storeOpens(main);
    }

    /** The same periods analysed again point to the report made before, which opens. */
    @Test
    public void samePeriodsAgainOpenTheExistingReport() throws Exception {
        Screens.signIn(null);
        BackendStub.importChat(userId(), BackendTestBase.CHAT);
        // Makes the first STABILITY report for these periods through the handler, and keeps its id
        // for the final comparison.
        String existing = analysed(Report.Type.STABILITY, "201703", "201704");
        android.content.Intent intent = new android.content.Intent(app(), AnalyzeActivity.class);
        // The report type travels in the intent through EnumUtil's serialization, the same way the
        // app starts this activity.
        com.valralin.bxt.util.EnumUtil.serialize(Report.Type.STABILITY).to(intent);
        // AnalyzeActivity is started directly, without the catalog, since only the second request
        // for the same periods matters here.
        AnalyzeActivity analyze = Robolectric.buildActivity(AnalyzeActivity.class, intent).setup().get();
        CardDetailActivity chooser = follow(analyze, CardDetailActivity.class);
        assertTrue(shown(chooser).contains("Choose two periods"));
        bridge(chooser).openStabilityReport("201703", "201704");
        returnTo(analyze, chooser);
        // Asking again for periods that already have a report gives this alert instead of a new
        // analysis.
        assertTrue(alert().startsWith("A stability report for these periods has already been made"));
        press(DialogInterface.BUTTON_NEUTRAL);
        // After the neutral button, the report that opens must be the one made earlier, matched by
        // id.
        assertEquals(existing, follow(analyze, CardDetailActivity.class).getIntent().getStringExtra("reportId"));
    }

    /** A limited package past its sale end is not offered in the catalog. */
    @Test
    public void expiredPackageIsNotListed() throws Exception {
        // A sale end of 1L, compared with TOMORROW, puts the offer long past its end.
        signInWith("YEAR_END", offer("8", 8, 1L, 0));
        MainActivity main = openMain();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        waitFor(() -> main.findViewById(R.id.report_card_listview) != null);
        ListView list = main.findViewById(R.id.report_card_listview);
        // Only 4 cards are listed, and the card at index 3 is not the year-end package.
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(!Screens.shows(list.getAdapter().getView(3, null, list), "Year-end"));
    }
}
