/*
 * Runs CalendarHandler against BackendStub after importing the sample chat. It follows a saved
 * date through adding, tagging, searching, moving and removing, and checks a day's linked messages
 * and the one-time tutorial. Failures are checked through the message of the thrown BXTException.
 */
package com.valralin.bxt.business;

import com.google.gson.Gson;
import com.valralin.bxt.model.CalendarMessage;
import com.valralin.bxt.model.DailyDate;
import com.valralin.bxt.model.DailyDateMonth;
import com.valralin.bxt.model.Message;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.List;

import stubs.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Calendar: dates, tags, search, linked messages and the tutorial, via CalendarHandler. */
public class CalendarTest extends BackendTestBase {

    @Test
    public void addedDateIsTaggedFoundMovedAndRemoved() throws Exception {
        BackendStub.importChat(userId(), CHAT);
        CalendarHandler.addDailyDate(context, "20170314");
        // Adding a day that is already saved must fail rather than add it twice.
        assertEquals("alreadyfalse", errorOf(() -> CalendarHandler.addDailyDate(context, "20170314")));
        String tagged = CalendarHandler.addDailyDateTag(context, "20170314", "pizza");
        assertEquals("pizza", CalendarHandler.convertDailyDate(tagged).getSubject());
        assertEquals("pizza", CalendarHandler.convertDailyDateTag(tagged).getTag());
        // Expected to fail even though it differs from the saved tag only in case.
        assertEquals("tagfalse", errorOf(() -> CalendarHandler.addDailyDateTag(context, "20170314", "Pizza")));

        List<DailyDate> found = CalendarHandler.convertDailyDateMonth(CalendarHandler.findDailyDate(context, "pizza")).getDailyDates();
        assertEquals("20170314", found.get(0).getAnalysisDate());
        DailyDateMonth march = CalendarHandler.convertDailyDateMonth(CalendarHandler.getDailyDateMonth(context, "201703"));
        // The month starts at the yyyyMM number 201703 and lists the saved day first. The second
        // entry has null tags, not an empty list.
        assertEquals(201703, march.getFrom());
        assertEquals("20170314", march.getDailyDates().get(0).getAnalysisDate());
        assertNull(march.getDailyDates().get(1).getTags());
        assertEquals(1, CalendarHandler.convertDailyDateMonth(CalendarHandler.getDateList(context, "201703")).getDailyDates().size());

        // After the date moves to March 20, removing its tag empties the search. Removing the date
        // then leaves March with no saved dates.
        CalendarHandler.setAnalysisDate(context, "20170314", "20170320");
        CalendarHandler.removeDailyDateTag(context, "20170320", "pizza", "0");
        assertEquals(0, CalendarHandler.convertDailyDateMonth(CalendarHandler.findDailyDate(context, "pizza")).getDailyDates().size());
        CalendarHandler.removeDailyDate(context, "20170320");
        assertEquals(0, CalendarHandler.convertDailyDateMonth(CalendarHandler.getDateList(context, "201703")).getDailyDates().size());
    }

    @Test
    public void linkedMessagesComeBackCheckedAndTutorialRunsOnce() throws Exception {
        BackendStub.importChat(userId(), CHAT);
        CalendarHandler.addDailyDate(context, "20170314");
        List<CalendarMessage> day = CalendarHandler.convertCalendarMessageSet(CalendarHandler.getMessage(context, "20170314"));
        // The chat has three messages on March 14.
        assertEquals(3, day.size());
        List<Message> run = Collections.singletonList(day.get(1).getMessage());
        // setMessage takes a JSON list of runs, each a list of messages. Linking only the second
        // message marks just that one as checked.
        CalendarHandler.setMessage(context, "20170314", new Gson().toJson(Collections.singletonList(run)));
        day = CalendarHandler.convertCalendarMessageSet(CalendarHandler.getMessage(context, "20170314"));
        assertTrue(day.get(1).isCheck() && !day.get(0).isCheck());
        assertTrue(CalendarHandler.getCalendarDetailUrl(context, "20170314").startsWith(BackendStub.start() + "/api/"));

        String tutorial = CalendarHandler.getTutorial(context);
        assertTrue(new JSONObject(tutorial).getJSONObject("result").has("preImageUrl"));
        assertTrue(CalendarHandler.convertDailyDate(CalendarHandler.setTutorial(context)).isTutorial());
        // Once setTutorial has run, a second request fails.
        assertTrue(errorOf(() -> CalendarHandler.getTutorial(context)).startsWith("alreadyfalse"));
    }
}
