/*
 * Drives the calendar and preference screens of the side menu under Robolectric after Side.signIn.
 * It taps views and follows the activities they start using Side's helpers, then checks the
 * outcome through the handlers against BackendStub. Screens fill from backend calls, so most steps
 * wait with waitFor rather than assert at once. The local helpers find shown text in a view tree,
 * reach popup windows through WindowManagerGlobal, pick a day in the calendar's date dialog and
 * press passcode digits. Activity results are passed back by hand with receiveResult where a test
 * needs the caller to react.
 */
package com.valralin.bxt.sidemenu;

import static com.valralin.bxt.sidemenu.Side.follow;
import static com.valralin.bxt.sidemenu.Side.open;
import static com.valralin.bxt.sidemenu.Side.shows;
import static com.valralin.bxt.sidemenu.Side.waitFor;
import static com.valralin.bxt.sidemenu.Side.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valralin.bxt.AppTestRunner;
import com.valralin.bxt.BXTConfig.SideMenu;
import com.valralin.bxt.R;
import com.valralin.bxt.business.CalendarHandler;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.model.DailyDate;
import com.valralin.bxt.ui.sidemenu.calendar.detail.CalendarDetailActivity;
import com.valralin.bxt.ui.sidemenu.calendar.message.CalendarMessageActivity;
import com.valralin.bxt.ui.widget.calendar.datepicker.BXTCalendarMonthAdapter;
import com.valralin.bxt.ui.widget.calendar.tagcontainer.TagContainerView;
import com.valralin.bxt.util.PrefUtil;
import com.valralin.bxt.business.ProfileHandler;
import com.valralin.bxt.ui.main.MainWebActivity;
import com.valralin.bxt.ui.sidemenu.inneractivity.ModifyProfileActivity;
import com.valralin.bxt.business.KeywordHistoryHandler;
import com.valralin.bxt.business.LockHandler;
import com.valralin.bxt.model.Preference;
import com.valralin.bxt.ui.main.AnalyzeActivity;
import com.valralin.bxt.ui.main.MainActivity;
import com.valralin.bxt.ui.sidemenu.inneractivity.LockActivity;
import com.valralin.bxt.ui.sidemenu.migratioin.MigrationActivity;
import org.robolectric.Robolectric;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.BackendStub;

/** What the calendar and preference screen tests leave out: the date picker, the card menu, pages, passcode, import, push. */
@RunWith(AppTestRunner.class)
public class CalendarPrefJobsTest {

    /**
     * Today as yyyyMMdd, fixed once when the class loads; month keys are its first six characters.
     */
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

    private static Application ready() throws Exception {
        Side.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the coaching flag keeps the calendar tour out of the way; the tour test signs
        // in without ready() so the tour shows.
        PrefUtil.setCoachedCalendar(app, false);
        return app;
    }

    /** Picks a day in the date picker dialog the calendar opened, and confirms it. */
    private static void pickDay(Fragment calendar, String yyyyMMdd) throws InterruptedException {
        // The dialog fragment appears under the tag dialog only after the click is handled, so the
        // code waits for it.
        waitFor(() -> calendar.getFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment dialog = (DialogFragment) calendar.getFragmentManager().findFragmentByTag("dialog");
        // Cells show the day without a leading zero: 20170305 gives 5.
        String day = String.valueOf(Integer.parseInt(yyyyMMdd.substring(6)));
        // A one-element array lets the lambda hand the found cell back.
        View[] cell = new View[1];
        waitFor(() -> {
            cell[0] = findText(dialog.getDialog().getWindow().getDecorView(), day);
            // The cell's grandparent is the month's RecyclerView, and the code also waits until
            // its adapter reports isLoaded.
            return cell[0] != null && ((BXTCalendarMonthAdapter) ((RecyclerView) cell[0].getParent().getParent()).getAdapter()).isLoaded();
        });
        ((View) cell[0].getParent()).performClick();
        // The confirm button must be enabled after the pick before it is pressed.
        assertTrue(dialog.getDialog().findViewById(R.id.dialog_calendar_btn).isEnabled());
        dialog.getDialog().findViewById(R.id.dialog_calendar_btn).performClick();
    }

    private static TextView findText(View root, String text) {
        // Matches only shown TextViews whose whole text is equal, so hidden copies and partial
        // matches are skipped; the search is depth first and the first hit wins.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void addButtonPicksADayAndOpensIt() throws Exception {
        ready();
        Fragment calendar = open(SideMenu.CALENDAR);
        // Waits until the add button is visible before tapping it.
        waitFor(() -> calendar.getView().findViewById(R.id.calendar_add).isShown());
        calendar.getView().findViewById(R.id.calendar_add).performClick();
        pickDay(calendar, TODAY);
        CalendarDetailActivity detail = follow(calendar.getActivity(), CalendarDetailActivity.class);
        // The detail activity receives the picked day in its DailyDate extra.
        assertEquals(TODAY, ((DailyDate) detail.getIntent().getParcelableExtra("key_dailydate")).getAnalysisDate());
    }

    @Test
    public void cardMenuMovesTheDate() throws Exception {
        Application app = ready();
        // Another day in this month: the 1st, or the 2nd when today is the 1st, so 20260301 gives
        // 20260302.
        String first = TODAY.substring(0, 6) + (TODAY.endsWith("01") ? "02" : "01");
        CalendarHandler.addDailyDate(app, first);
        Fragment calendar = open(SideMenu.CALENDAR);
        RecyclerView cards = calendar.getView().findViewById(R.id.calendar_recyclerview);
        // Waits for a card to be bound, then opens the menu of the first card found.
        waitFor(() -> cards.findViewById(R.id.row_calendar_card_menu) != null);
        cards.findViewById(R.id.row_calendar_card_menu).performClick();
        ListView menu = popupList();
        // Item 0 of the card popup is chosen, and the date dialog that follows gets today.
        menu.performItemClick(null, 0, 0);
        pickDay(calendar, TODAY);
        // The move has landed once the month lists today and no longer lists the first date; a
        // handler error during the wait counts as not yet.
        waitFor(() -> {
            try {
                String dates = CalendarHandler.getDateList(app, TODAY.substring(0, 6));
                return dates.contains(TODAY) && !dates.contains(first);
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Taps the calendar's first dated card and sets up the detail it opens. */
    private static CalendarDetailActivity openCard(Fragment calendar) throws InterruptedException {
        RecyclerView cards = calendar.getView().findViewById(R.id.calendar_recyclerview);
        waitFor(() -> cards.findViewById(R.id.row_calendar_card_menu) != null);
        View card = cards.findViewById(R.id.row_calendar_card_menu);
        while (card.getParent() != cards) card = (View) card.getParent();
        card.performClick();
        return follow(calendar.getActivity(), CalendarDetailActivity.class);
    }

    /** Every window's root view, popups included. */
    @SuppressWarnings("unchecked")
    static java.util.List<View> windows() {
        try {
            // Popup windows are separate window roots, so the roots are read by reflection from
            // the private mViews list of WindowManagerGlobal's instance and copied into a new
            // list.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new java.util.ArrayList<>((java.util.List<View>) views.get(global.getMethod("getInstance").invoke(null)));
        } catch (Exception e) {
            // Any reflection failure fails the test.
            throw new AssertionError(e);
        }
    }

    private static ListView popupList() throws InterruptedException {
        ListView[] list = new ListView[1];
        waitFor(() -> {
            for (View root : windows()) {
                // The list is reached by climbing from its Change date text; if several windows
                // match, the last one found wins.
                if (findText(root, "Change date") != null) {
                    View v = findText(root, "Change date");
                    while (!(v instanceof ListView)) v = (View) v.getParent();
                    list[0] = (ListView) v;
                }
            }
            return list[0] != null;
        });
        return list[0];
    }

    private static void press(android.widget.GridView keypad, String digits) {
        for (char c : digits.toCharArray()) {
            // Digits 1 to 9 map to positions 0 to 8 and 0 maps to position 10, so 2580 presses 1,
            // 4, 7, 10.
            int position = c == '0' ? 10 : c - '1';
            keypad.performItemClick(null, position, position);
        }
    }

    @Test
    public void lockToggleSetsThenRemovesThePasscode() throws Exception {
        Application app = ready();
        Fragment preference = open(SideMenu.PREFERENCE);
        ListView rows = preference.getView().findViewById(R.id.preference_section0_listview);
        // Row 3 of the first section is the lock toggle the assertions below read.
        rows.performItemClick(null, 3, 3);
        LockActivity lock = follow(preference.getActivity(), LockActivity.class);
        press(lock.findViewById(R.id.preference_lock_gridview), "2580");
        // The code is entered a second time once the prompt shows again.
        waitForText(lock.findViewById(R.id.preference_lock_ginger_textview), "again");
        press(lock.findViewById(R.id.preference_lock_gridview), "2580");
        waitFor(lock::isFinishing);
        // The lock's result is handed to the preference activity by hand, which turns the row's
        // toggle on.
        shadowOf(preference.getActivity()).receiveResult(lock.getIntent(), shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        assertTrue(((Preference) rows.getAdapter().getItem(3)).isToggle());

        rows.performItemClick(null, 3, 3);
        // A second tap on the toggled row clears the stored passcode straight away.
        assertNull(LockHandler.getInstance().getLockPassword(app));
        assertFalse(((Preference) rows.getAdapter().getItem(3)).isToggle());
    }

    @Test
    public void returningToTheAppAsksThePasscode() throws Exception {
        Application app = ready();
        LockHandler.getInstance().setLockPassword(app, "2580");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a passcode stored, MainActivity starts LockActivity when it launches.
        LockActivity lock = follow(main, LockActivity.class);
        press(lock.findViewById(R.id.preference_lock_gridview), "2580");
        waitFor(lock::isFinishing);

        // ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey is expected to make MainActivity start
        // LockActivity again.
        app.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        follow(main, LockActivity.class);
    }

    @Test
    public void sharedChatIsImportedIntoKeywordHistory() throws Exception {
        Application app = ready();
        // Storage permissions are granted before the shared file is read.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.io.File export = new java.io.File(app.getCacheDir(), "talk.txt");
        // The shared copy of CHAT has KakaoTalk Chats with in place of Chat with.
        java.nio.file.Files.write(export.toPath(), SideMenuListsTest.CHAT.replace("Chat with", "KakaoTalk Chats with")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        android.content.Intent share = new android.content.Intent(android.content.Intent.ACTION_SEND).setType("text/plain")
                .putExtra(android.content.Intent.EXTRA_STREAM, android.net.Uri.fromFile(export));
        // A text/plain ACTION_SEND with the file as EXTRA_STREAM launches MainActivity as a share,
        // which leads to MigrationActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        MigrationActivity importer = follow(main, MigrationActivity.class);
        waitForText(importer.getWindow().getDecorView(), "Sam");
        importer.findViewById(R.id.migration_import_ok_text).performClick();
        AnalyzeActivity analyze = follow(importer, AnalyzeActivity.class);
        // the analysis polls every 3 s or more and ends on the second poll
        for (int i = 0; i < 400 && !analyze.isFinishing(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(analyze.isFinishing());
        // The imported months must include ones from 2026.
        assertTrue(KeywordHistoryHandler.getKeywordHistoryList(app).contains("2026"));
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole response as UTF-8 text.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void noticeAndGuideRowsOpenTheirPages() throws Exception {
        ready();
        Fragment preference = open(SideMenu.PREFERENCE);
        ((ListView) preference.getView().findViewById(R.id.preference_section0_listview)).performItemClick(null, 0, 0);
        MainWebActivity notice = follow(preference.getActivity(), MainWebActivity.class);
        // The shadow WebView only records the URL it was given, so the page is fetched directly to
        // check its content.
        String url = shadowOf((android.webkit.WebView) notice.findViewById(R.id.main_webview)).getLastLoadedUrl();
        // The URL serves as the failure message.
        assertTrue(url, fetch(url).contains("Notices for Alex"));

        ((ListView) preference.getView().findViewById(R.id.preference_section1_listview)).performItemClick(null, 1, 1);
        MainWebActivity guide = follow(preference.getActivity(), MainWebActivity.class);
        url = shadowOf((android.webkit.WebView) guide.findViewById(R.id.main_webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/card/userguide") && !fetch(url).isEmpty());
    }

    @Test
    public void addressFinderAnswerIsSaved() throws Exception {
        Application app = ready();
        ModifyProfileActivity profile = Robolectric.buildActivity(ModifyProfileActivity.class).setup().get();
        View user = profile.findViewById(R.id.preference_modifyprofile_user);
        waitForText(user, "Alex");
        user.findViewById(R.id.inc_preference_address_change).performClick();
        // The address finder opens as a dialog fragment tagged dialog that holds a WebView.
        waitFor(() -> profile.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment finder = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("dialog");
        android.webkit.WebView page = finder.getDialog().findViewById(R.id.dialog_webview_webview);
        // The page has to call BXT_BRIDGE.submit, the name under which the app registers its
        // JavaScript interface.
        assertTrue(fetch(shadowOf(page).getLastLoadedUrl()).contains("BXT_BRIDGE.submit"));
        Object bridge = shadowOf(page).getJavascriptInterface("BXT_BRIDGE");
        // The page's answer is played by calling submit by reflection on the registered object.
        bridge.getClass().getMethod("submit", String.class).invoke(bridge, "12 Park Lane");
        // The address shows in the user section first, and saving is then checked on the backend.
        waitForText(user, "12 Park Lane");

        profile.findViewById(R.id.cv_save_btn_layout).performClick();
        waitFor(() -> {
            try {
                return ProfileHandler.getProfile(app).contains("12 Park Lane");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void pushOpensTheCalendarDate() throws Exception {
        Application app = ready();
        CalendarHandler.addDailyDate(app, TODAY);
        android.content.Intent push = new android.content.Intent(app, MainActivity.class)
                .putExtra("openSideMenu", "calendar").putExtra("analysisDate", TODAY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        View decor = main.getWindow().getDecorView();
        // A canvas the size of the decor view to draw onto while waiting.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            decor.draw(canvas); // the drawer slides open over frames
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        CalendarDetailActivity detail = follow(main, CalendarDetailActivity.class);
        assertEquals(TODAY, ((DailyDate) detail.getIntent().getParcelableExtra("key_dailydate")).getAnalysisDate());
    }

    @Test
    public void tourAddsTheSampleDateThenAsksToDeleteIt() throws Exception {
        Side.signIn();
        Application app = RuntimeEnvironment.getApplication();
        Fragment calendar = open(SideMenu.CALENDAR);
        waitForText(calendar.getView(), "This is your calendar of special days.");
        // Each coach tap moves the tour one step, and each awaited text marks a step.
        View coach = calendar.getView().findViewById(R.id.sidemenu_coach_layout);
        coach.performClick();
        RecyclerView cards = calendar.getView().findViewById(R.id.calendar_recyclerview);
        waitFor(() -> cards.findViewById(R.id.row_calendar_card_yes) != null);
        coach.performClick();
        waitForText(calendar.getView(), "Answer yes or no here.");
        cards.findViewById(R.id.row_calendar_card_yes).performClick();

        CalendarDetailActivity detail = follow(calendar.getActivity(), CalendarDetailActivity.class);
        // The tour's detail is opened with request code 5.
        assertEquals(5, detail.getIntent().getIntExtra("key_request_code", 0));
        waitForText(detail.getWindow().getDecorView(), "Add tags to remember the day.");
        detail.findViewById(R.id.sidemenu_coach_layout).performClick();
        detail.findViewById(R.id.sidemenu_coach_layout).performClick();
        // Two coach taps end the detail part of the tour and finish the activity.
        assertTrue(detail.isFinishing());
        // Passing the result back lets the calendar move on to its next tour step.
        shadowOf(calendar.getActivity()).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitForText(calendar.getView(), "Tap a card to see its tags and messages.");
        // Three more taps end the calendar tour, which leaves the coaching flag false.
        for (int i = 0; i < 3; i++) coach.performClick();
        assertFalse(PrefUtil.isCoachedCalendar(app));

        CalendarDetailActivity later = openCard(calendar);
        // Leaving the first card after the tour brings up the question about the sample date.
        later.onBackPressed();
        shadowOf(calendar.getActivity()).receiveResult(later.getIntent(), shadowOf(later).getResultCode(), shadowOf(later).getResultIntent());
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(shows(ask.getWindow().getDecorView(), "The tour is over. Delete the sample date?"));
        ((android.support.v7.app.AlertDialog) ask).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> {
            try {
                // The sample date is the one whose month data contains _tutorial; the wait ends
                // once it is gone.
                return !CalendarHandler.getDailyDateMonth(app, TODAY.substring(0, 6)).contains("_tutorial");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void detailPageLinksPickedMessages() throws Exception {
        Application app = ready();
        BackendStub.importChat(UserHandler.getInstance().getUser(app).getId(), SideMenuListsTest.CHAT);
        String day = "20261102";
        // addDailyDate's response is parsed into the DailyDate that the detail activity takes as
        // its extra.
        DailyDate date = CalendarHandler.convertDailyDate(CalendarHandler.addDailyDate(app, day));
        CalendarDetailActivity detail = Robolectric.buildActivity(CalendarDetailActivity.class,
                new android.content.Intent(app, CalendarDetailActivity.class).putExtra("key_dailydate", date)).setup().get();
        android.webkit.WebView page = detail.findViewById(R.id.calendar_detail_webview);
        assertTrue(fetch(shadowOf(page).getLastLoadedUrl()).contains("BXT_BRIDGE.openMessageDialog"));
        Object bridge = shadowOf(page).getJavascriptInterface("BXT_BRIDGE");
        // Calls the bridge as the page would, passing the date.
        bridge.getClass().getMethod("openMessageDialog", String.class).invoke(bridge, day);
        // Idling runs what the call posted before the started activity is looked for.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CalendarMessageActivity pick = follow(detail, CalendarMessageActivity.class);
        RecyclerView messages = pick.findViewById(R.id.calendar_message_view);
        waitFor(() -> messages.getChildCount() > 0);
        // The first message is tapped to check it, and select saves the choice.
        messages.getChildAt(0).performClick();
        pick.findViewById(R.id.calendar_message_select_text).performClick();
        waitFor(pick::isFinishing);
        // The first stored message for the day now reads as checked.
        assertTrue(CalendarHandler.convertCalendarMessageSet(CalendarHandler.getMessage(app, day)).get(0).isCheck());
    }

    @Test
    public void tagAddedThenDeletedInOneVisitStaysGone() throws Exception {
        Application app = ready();
        CalendarHandler.addDailyDate(app, TODAY);
        CalendarDetailActivity detail = openCard(open(SideMenu.CALENDAR));
        android.widget.EditText input = detail.findViewById(R.id.calendar_detail_tagbtn);
        input.setText("picnic");
        // IME_ACTION_DONE submits the tag as the keyboard's done key would.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        android.webkit.WebView page = detail.findViewById(R.id.calendar_detail_webview);
        // The tag reaches the page through a URL that calls changeTitle('picnic').
        waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("changeTitle('picnic')"));
        detail.findViewById(R.id.row_calendar_tag_delete_icon_layout).performClick();
        waitFor(() -> {
            try {
                // findDailyDate searches by tag, and the wait ends once today no longer matches
                // picnic.
                return !CalendarHandler.findDailyDate(app, "picnic").contains(TODAY);
            } catch (Exception e) {
                return false;
            }
        });
        detail.onBackPressed();
        // Reopening the card must not bring the tag back into its tag row.
        assertFalse(shows(openCard(open(SideMenu.CALENDAR)).findViewById(R.id.calendar_detail_tag_layout), "picnic"));
    }

    /** Tags in a padded row as the detail page lays them out: one wider than the row gets a row of its own, and measure counts the rows layout makes. */
    @Test
    public void tagRowsBreakAtThePaddedWidth() {
        TagContainerView tags = new TagContainerView(RuntimeEnvironment.getApplication());
        tags.setPadding(30, 0, 30, 0);
        tags.addView(new View(tags.getContext()), new ViewGroup.LayoutParams(260, 40));
        tags.addView(new View(tags.getContext()), new ViewGroup.LayoutParams(130, 40));
        tags.addView(new View(tags.getContext()), new ViewGroup.LayoutParams(130, 40));
        // The inner width is 300 - 30 - 30 = 240. The 260 tag takes row one, and 130 + 130 = 260
        // also exceeds 240, so each 130 tag gets its own row. Three 40-high rows give 120 and put
        // the third tag's top at 80.
        tags.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Layout uses the measured height, so the rows placed match the rows measured.
        tags.layout(0, 0, 300, tags.getMeasuredHeight());
        assertEquals(120, tags.getMeasuredHeight());
        assertEquals(80, tags.getChildAt(2).getTop());
    }
}
