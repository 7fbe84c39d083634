/*
 * Robolectric tests that sign in with Side.signIn, open one side-menu screen each with Side.open,
 * drive its views by clicks and then poll with Side.waitFor or waitForText until the expected text
 * or view appears. Screens that read chat data first get CHAT imported into BackendStub for the
 * signed-in user. Confirmation dialogs are answered through answer, which clicks a button on the
 * latest alert and drains the main looper. Activities a screen starts are entered with
 * Side.follow, and a result is handed back by calling receiveResult on the starting activity's
 * shadow.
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

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.valralin.bxt.AppTestRunner;
import com.valralin.bxt.BXTConfig.SideMenu;
import com.valralin.bxt.R;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.ui.main.AnalyzeActivity;
import com.valralin.bxt.ui.sidemenu.inneractivity.CherishedMessageSelectActivity;
import com.valralin.bxt.ui.sidemenu.toolbox.ToolboxWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.BackendStub;
import stubs.BillingStub;

/** The side-menu list screens, each opened through MainActivity.callSideFragment. */
@RunWith(AppTestRunner.class)
public class SideMenuListsTest {

    /**
     * A title line, then three messages over two days, all in November 2026: the keyword test
     * expects that month, and the cherished test counts list rows from this layout, so adding or
     * removing lines shifts the indices it clicks.
     */
    static final String CHAT = "Chat with Sam\n2026-11-02 10:00, Sam : the beach trip was lovely\n"
            + "2026-11-02 10:05, Alex : the beach again next summer\n2026-11-03 21:00, Sam : good night beach lover\n";

    /**
     * Imports under the id of the user UserHandler holds, so the tests call it after Side.signIn
     * and the chat belongs to the signed-in account.
     */
    private static void importChat() {
        BackendStub.importChat(UserHandler.getInstance().getUser(RuntimeEnvironment.getApplication()).getId(), CHAT);
    }

    /**
     * Clicks the given button (for example DialogInterface.BUTTON_POSITIVE) on the most recently
     * shown AlertDialog.
     */
    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling runs the work the click posted to the main thread before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wishIsAddedCompletedOrDeleted() throws Exception {
        // Adds two wishes, deletes the newer one, then completes the other, so the done counter
        // moves from 0 to 1.
        Side.signIn();
        Fragment wish = open(SideMenu.WISHLIST);
        // "Done (0)" shows that the list has loaded with nothing completed yet.
        waitForText(wish.getView(), "Done (0)");
        RecyclerView list = wish.getView().findViewById(R.id.wish_recyclerview);
        for (String text : new String[]{"Visit Jeju", "Buy flowers"}) {
            ((EditText) wish.getView().findViewById(R.id.row_wish_header_add_edittext)).setText(text);
            wish.getView().findViewById(R.id.row_wish_header_add_layout).performClick();
            answer(DialogInterface.BUTTON_POSITIVE);
            // Waiting for each row keeps the second add from starting while the first is still
            // pending.
            waitForText(list, text);
        }

        // the newest wish is the first row under the add box
        list.getLayoutManager().findViewByPosition(1).performClick();
        // Row 1 is "Buy flowers" here, so this asks to delete it and answer confirms.
        wish.getView().findViewById(R.id.inc_wish_delete_textview).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !shows(list, "Buy flowers"));
        // the row goes before the request; the screen takes the next tap once the delete has come back
        java.lang.reflect.Field loading = wish.getClass().getDeclaredField("loadingFlag");
        loading.setAccessible(true);
        waitFor(() -> {
            try {
                return !loading.getBoolean(wish);
            } catch (IllegalAccessException e) {
                // IllegalAccessException is checked, so inside the lambda it is rethrown as an
                // AssertionError that fails the test.
                throw new AssertionError(e);
            }
        });

        // After the delete, row 1 holds "Visit Jeju", and ticking its checkbox moves the counter
        // to "Done (1)".
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.row_wish_checkbox_layout).performClick();
        waitForText(list, "Done (1)");
    }

    @Test
    public void cherishedMessageIsSavedFromTheChatAndDeleted() throws Exception {
        Side.signIn();
        importChat();
        Fragment cherished = open(SideMenu.CHERISHEDMSG);
        // The empty-state text proves no message is saved before the selection.
        waitForText(cherished.getView(), "No cherished messages yet");

        cherished.getView().findViewById(R.id.cherished_add_icon).performClick();
        // Peeked without being consumed, so the same intent can be matched with the result at
        // receiveResult below.
        Intent started = shadowOf(cherished.getActivity()).peekNextStartedActivity();
        CherishedMessageSelectActivity select = follow(cherished.getActivity(), CherishedMessageSelectActivity.class);
        ListView messages = select.findViewById(R.id.cherished_selectmsg_listview);
        waitForText(messages, "good night beach lover");
        // rows: day, Sam, Alex (the user's own), day, Sam; the run starts with the user's own message
        int last = messages.getAdapter().getCount() - 1;
        messages.performItemClick(null, last, last);
        messages.performItemClick(null, last - 2, last - 2);
        select.findViewById(R.id.cherished_selectbox_layout).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming the selection must finish the picker, which leaves its result intent to hand
        // back.
        assertTrue(select.isFinishing());

        // Delivers the picker's result to the fragment's activity as the answer to the intent
        // started above.
        shadowOf(cherished.getActivity()).receiveResult(started, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        waitForText(cherished.getView(), "good night beach lover");
        // The saved card names its sender, Sam, as well as showing the text.
        assertTrue(shows(cherished.getView(), "From Sam"));

        ListView cards = cherished.getView().findViewById(R.id.cherished_listview);
        cards.performItemClick(null, 1, 1);
        // Both checks are needed, since the dialog fragment can be found by tag before its view
        // exists, and the delete button is looked up in that view.
        waitFor(() -> cherished.getFragmentManager().findFragmentByTag("dialog") != null
                && cherished.getFragmentManager().findFragmentByTag("dialog").getView() != null);
        cherished.getFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.cherished_detail_delete_layout).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The card is gone only after the delete has been confirmed and the list has reloaded.
        waitFor(() -> !shows(cards, "good night beach lover"));
    }

    @Test
    public void keywordMonthOffersAnalysis() throws Exception {
        Side.signIn();
        importChat();
        Fragment keywords = open(SideMenu.KEYWORDHISTORY);
        // The analyze entry appears once the imported chat's keywords have loaded; its month label
        // is shown as "2026.11".
        waitFor(() -> keywords.getView().findViewById(R.id.inc_keyword_analyze_layout) != null);
        assertTrue(shows(keywords.getView(), "2026.11"));

        keywords.getView().findViewById(R.id.inc_keyword_analyze_layout).performClick();
        waitFor(() -> shadowOf(keywords.getActivity()).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent the peek above waited for.
        Intent analyze = shadowOf(keywords.getActivity()).getNextStartedActivity();
        assertEquals(AnalyzeActivity.class.getName(), analyze.getComponent().getClassName());
        // The extra carries the month as yyyyMM, without the dot the label shows.
        assertEquals("202611", analyze.getStringExtra("keyword_month"));
    }

    @Test
    public void collectionShowsAchievementsAndSymbols() throws Exception {
        Side.signIn();
        Fragment collection = open(SideMenu.COLLECTION);
        // "Wish maker" is on the first page; page 2 is the third page, whose symbol grid exists
        // only once the pager has built it.
        waitForText(collection.getView(), "Wish maker");
        ((ViewPager) collection.getView().findViewById(R.id.collection_pager)).setCurrentItem(2);
        waitFor(() -> collection.getView().findViewById(R.id.collection_page_symbol_gridview) != null);
    }

    @Test
    public void reportRepositoryStartsEmpty() throws Exception {
        Side.signIn();
        Fragment reports = open(SideMenu.REPORTREPOSITORY);
        // With no reports stored, the screen shows its empty-state text.
        waitForText(reports.getView(), "No reports yet.");
    }

    @Test
    public void storeListsEnergyPacks() throws Exception {
        Side.signIn();
        // The billing stub goes in before the store opens, so the pack prices it returns can show,
        // which the "$" wait checks.
        BillingStub.install(RuntimeEnvironment.getApplication());
        Fragment store = open(SideMenu.STORE);
        waitForText(store.getView(), "$");
        assertTrue(shows(store.getView(), "Free energy"));
    }

    @Test
    public void toolOpensItsPage() throws Exception {
        Side.signIn();
        Fragment toolbox = open(SideMenu.TOOLBOX);
        waitForText(toolbox.getView(), "Day counter");
        RecyclerView tools = toolbox.getView().findViewById(R.id.toolbox_list);
        // Tapping the row at position 1 starts ToolboxWebActivity, which follow then enters.
        tools.getLayoutManager().findViewByPosition(1).performClick();
        ToolboxWebActivity tool = follow(toolbox.getActivity(), ToolboxWebActivity.class);
        WebView web = tool.findViewById(R.id.toolbox_detail_webview);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The tool page is loaded as data with a base URL, and that data must name the tool.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Day counter"));
    }
}
