/*
 * Robolectric tests that build intro questionnaire pages inside a bare Activity, give each a
 * question parsed by Gson, simulate an answer on the page's wheels or list, and check
 * isCheckResult. Each test expects a page to refuse while nothing is picked, then to accept and
 * write the answer into the info holder it is handed. One UserInfomation holder is passed to both
 * pages of the first test, so each page is expected to fill only its own field.
 */
package com.valralin.bxt.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.google.gson.Gson;
import com.valralin.bxt.AppTestRunner;
import com.valralin.bxt.R;
import com.valralin.bxt.ui.intro.BetweenLoginFragment.BetweenLoginQuestion;
import com.valralin.bxt.ui.intro.GingerLoginFragment.GingerLoginQuestion;
import com.valralin.bxt.ui.widget.intro.IntroDatePickerPage;
import com.valralin.bxt.ui.widget.intro.IntroListPage;
import com.valralin.bxt.ui.widget.intro.IntroPage;
import com.valralin.bxt.ui.widget.wheel_lib.WheelVerticalView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The intro pages check each answer before the questionnaire moves on and keep what sign-up sends. */
@RunWith(AppTestRunner.class)
public class IntroPageTest {
    private final Gson gson = new Gson();

    /** Dates go to the user's birthday, the partner's, then the relationship day, in DATE order. */
    @Test
    public void profileAnswersAreCheckedAndStored() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gson's lenient reader accepts the unquoted keys and single quotes. qs.get(3) is the
        // question with index 7, the third DATE one, so by the class rule its answer should land
        // in the relationship day.
        List<GingerLoginQuestion> qs = Arrays.asList(gson.fromJson("[{index:1,type:DATE,ginger:['a']},"
                + "{index:4,type:DATE,ginger:['b']},{index:6,type:MARRIED,ginger:['c']},{index:7,type:DATE,ginger:['d']}]",
                GingerLoginQuestion[].class));
        IntroPage.UserInfomation info = new IntroPage.UserInfomation();

        IntroDatePickerPage date = new IntroDatePickerPage(activity, qs.get(3));
        // Builds the wheels; the lookups by id below and the check depend on this running first,
        // and with no wheel turned yet the check is expected to fail.
        date.setDatePicker();
        assertFalse(date.isCheckResult(qs, 3, info));
        ((WheelVerticalView) date.findViewById(R.id.inc_intro_ginger_select_year)).setCurrentItem(99 - 10);
        ((WheelVerticalView) date.findViewById(R.id.inc_intro_ginger_select_month)).setCurrentItem(2);
        ((WheelVerticalView) date.findViewById(R.id.inc_intro_ginger_select_day)).setCurrentItem(8);
        // Items are expected to count from the first choice: year item 89 gives the current year
        // minus 10, month item 2 gives 03 and day item 8 gives 09, so the period reads that year
        // followed by 0309.
        assertTrue(date.isCheckResult(qs, 3, info));
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 10) + "0309", info.getPeriod());
        assertEquals("", info.getUserBirthDay());
        // The reply key is expected to come from the question's own index (7), not from its
        // position in the list (3).
        assertEquals("reply_7", date.getReplyKey());

        IntroListPage married = new IntroListPage(activity, qs.get(2));
        married.setAdapter(new String[]{"Married", "Not married"}, 1);
        ((ListView) married.findViewById(R.id.inc_intro_list_selector)).performItemClick(null, 1, 1);
        // The click picked position 1, Not married, so the holder's married flag is expected to be
        // false and the page reports index 1.
        assertTrue(married.isCheckResult(qs, 2, info));
        assertFalse(info.isMarried());
        assertEquals(1, married.getSelectedIndex());
    }

    @Test
    public void questionnaireNeedsAPickForChoiceQuestions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BetweenLoginQuestion color = gson.fromJson("{type:COLOR,question:'Colour?'}", BetweenLoginQuestion.class);
        IntroPage.GingerInfomation info = new IntroPage.GingerInfomation();
        IntroListPage page = new IntroListPage(activity, color);
        page.setAdapter(new String[]{"Red", "Blue"}, 1);
        // With no row clicked, the choice question is refused.
        assertFalse(page.isCheckResult(color, 1, info));
        ((ListView) page.findViewById(R.id.inc_intro_list_selector)).performItemClick(null, 1, 1);
        assertTrue(page.isCheckResult(color, 1, info));
        assertEquals(1, info.getColor());
        // Only the colour is written by a COLOR answer; the parent field is expected to stay at
        // -1.
        assertEquals(-1, info.getParent());
    }
}
