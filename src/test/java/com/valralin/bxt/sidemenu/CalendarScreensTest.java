/*
 * Drives the calendar side menu under Robolectric with the shared helpers in Side. Each test signs
 * in on the backend stub, opens the calendar from MainActivity, and runs the main looper until the
 * expected text shows. Most tests first call ready(), which imports a two-message chat dated today
 * so the calendar has a day to offer. Where a tap starts another screen, Side.follow takes the
 * started intent and builds that activity from it. The tag test writes through CalendarHandler and
 * then reads the result back through a freshly built search activity.
 */
package com.valralin.bxt.sidemenu;

import static com.valralin.bxt.sidemenu.Side.follow;
import static com.valralin.bxt.sidemenu.Side.open;
import static com.valralin.bxt.sidemenu.Side.waitFor;
import static com.valralin.bxt.sidemenu.Side.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.valralin.bxt.AppTestRunner;
import com.valralin.bxt.BXTConfig.SideMenu;
import com.valralin.bxt.R;
import com.valralin.bxt.business.CalendarHandler;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.model.DailyDate;
import com.valralin.bxt.ui.sidemenu.calendar.CalendarFragment;
import com.valralin.bxt.ui.sidemenu.calendar.detail.CalendarDetailActivity;
import com.valralin.bxt.ui.sidemenu.calendar.message.CalendarMessageActivity;
import com.valralin.bxt.ui.sidemenu.calendar.search.CalendarSearchActivity;
import com.valralin.bxt.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import stubs.BackendStub;

/** The calendar: month cards, question cards, date detail with tags, messages of a day, tag search, tutorial. */
@RunWith(AppTestRunner.class)
public class CalendarScreensTest {

    /**
     * Today as yyyyMMdd in the default time zone, fixed once when the class loads, so every test
     * in a run shares one day. getAnalysisDate is asserted equal to it, so the detail screen is
     * expected to carry dates in this compact form.
     */
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

    /** A signed-in user past the calendar tour, with a chat of today imported. */
    private static Application ready() throws Exception {
        Side.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // Sets the calendar coaching flag to false. firstVisitStartsTheTour skips this call and
        // expects the tour text instead.
        PrefUtil.setCoachedCalendar(app, false);
        // Slices yyyyMMdd at offsets 4 and 6 into yyyy-MM-dd, the date form each imported chat
        // line puts before its time.
        String day = TODAY.substring(0, 4) + "-" + TODAY.substring(4, 6) + "-" + TODAY.substring(6);
        // Two messages on today from two speakers give the count the question card reports ("2
        // messages"). The user id ties the chat to the signed-in account.
        BackendStub.importChat(UserHandler.getInstance().getUser(app).getId(), "Chat with Sam\n"
                + day + " 09:00, Sam : picnic in the park\n" + day + " 09:10, Alex : picnic it is\n");
        return app;
    }

    @Test
    public void firstVisitStartsTheTour() throws Exception {
        // Without ready() the coaching flag is left unset, so the first visit shows the tour text.
        Side.signIn();
        Fragment calendar = open(SideMenu.CALENDAR);
        waitForText(calendar.getView(), "This is your calendar of special days.");
    }

    @Test
    public void questionCardAddsTheDayAndOpensIt() throws Exception {
        ready();
        Fragment calendar = open(SideMenu.CALENDAR);
        RecyclerView cards = calendar.getView().findViewById(R.id.calendar_recyclerview);
        // The question card shows only once the imported chat has been counted, so the test waits
        // for its text before tapping.
        waitForText(cards, "You talked a lot (2 messages) that day. Add it?");

        // Yes on the card adds today and starts the detail screen. follow consumes that started
        // intent so its extra can be checked.
        cards.findViewById(R.id.row_calendar_card_yes).performClick();
        CalendarDetailActivity detail = follow(calendar.getActivity(), CalendarDetailActivity.class);
        // key_dailydate carries the added day as a parcel.
        DailyDate added = detail.getIntent().getParcelableExtra("key_dailydate");
        assertEquals(TODAY, added.getAnalysisDate());
    }

    @Test
    public void toolbarSearchOpensTheResults() throws Exception {
        ready();
        Fragment calendar = open(SideMenu.CALENDAR);
        // Waiting for the card first means the fragment's load has finished before the toolbar is
        // touched.
        waitForText(calendar.getView().findViewById(R.id.calendar_recyclerview), "You talked a lot");
        // The toolbar's menu button swaps in the search bar. Its edit text does not exist until
        // that happens, hence the wait on the next line.
        calendar.getActivity().findViewById(R.id.cv_menu_btn_layout).performClick();
        waitFor(() -> calendar.getActivity().findViewById(R.id.cv_search_edittext) != null);
        ((EditText) calendar.getActivity().findViewById(R.id.cv_search_edittext)).setText("picnic");
        calendar.getActivity().findViewById(R.id.cv_search_enter).performClick();
        CalendarSearchActivity results = follow(calendar.getActivity(), CalendarSearchActivity.class);
        // Nothing in this test has tagged a date, so the results screen ends on its empty message.
        waitForText(results.findViewById(R.id.calendar_empty_layout), "No dates have this tag.");
    }

    /** Back in the same moment as the search tap: the main toolbar is back, so the search closes itself. */
    @Test
    public void backRightAfterTheSearchTapLeavesNoSearch() throws Exception {
        ready();
        Fragment calendar = open(SideMenu.CALENDAR);
        waitForText(calendar.getView().findViewById(R.id.calendar_recyclerview), "You talked a lot");
        calendar.getActivity().findViewById(R.id.cv_menu_btn_layout).performClick();
        // Back is pressed before the looper has run, so it races the setup of the search view
        // started by the tap.
        calendar.getActivity().onBackPressed();
        // One second of looper time lets the delayed work from both the tap and back run out
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A null tag search view means the fragment dropped the search rather than leaving it over
        // the main toolbar.
        assertNull(((CalendarFragment) calendar).getTagSearchView());
    }

    @Test
    public void tagAddedInDetailIsFoundBySearch() throws Exception {
        Application app = ready();
        // Adds today on the backend directly and converts the reply into the parcel the detail
        // screen expects, skipping the card flow.
        DailyDate date = CalendarHandler.convertDailyDate(CalendarHandler.addDailyDate(app, TODAY));
        Intent open = new Intent(app, CalendarDetailActivity.class).putExtra("key_dailydate", date);
        CalendarDetailActivity detail = Robolectric.buildActivity(CalendarDetailActivity.class, open).setup().get();
        // Saves the tag as the detail screen's done action does.
        detail.onClickActionDone("picnic");
        // Polls the backend lookup until today is listed under the tag. A failed call counts as
        // not yet, so a slow save does not end the test early.
        waitFor(() -> {
            try {
                return CalendarHandler.findDailyDate(app, "picnic").contains(TODAY);
            } catch (Exception e) {
                return false;
            }
        });

        // A fresh search screen opened with the tag shows it once its lookup returns.
        Intent search = new Intent(app, CalendarSearchActivity.class).putExtra(CalendarSearchActivity.KEY_SEARCH_TAG, "picnic");
        CalendarSearchActivity found = Robolectric.buildActivity(CalendarSearchActivity.class, search).setup().get();
        waitForText(found.findViewById(R.id.calendar_search_view), "picnic");
    }

    @Test
    public void messagesOfTheDayAreListed() throws Exception {
        ready();
        Fragment calendar = open(SideMenu.CALENDAR);
        RecyclerView cards = calendar.getView().findViewById(R.id.calendar_recyclerview);
        waitForText(cards, "You talked a lot");
        // The card's show-message button opens that day's messages, and the first imported line
        // must be among them.
        cards.findViewById(R.id.row_calendar_card_show_message).performClick();
        CalendarMessageActivity messages = follow(calendar.getActivity(), CalendarMessageActivity.class);
        waitForText(messages.findViewById(R.id.calendar_message_view), "picnic in the park");
    }
}
