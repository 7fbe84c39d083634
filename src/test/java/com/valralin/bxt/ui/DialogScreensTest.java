/*
 * Builds each side-menu dialog on a signed-in MainActivity, with the arguments its screen would
 * pass, and shows it through the activity's support fragment manager. Each test then checks one
 * visible result: a month title, a wheel position, message text, loaded page data, a background
 * colour, or a web view's URL and bridge handling. openMain runs before every test. show attaches
 * the arguments before showing, so the dialog can read them when it builds its view.
 */
package com.valralin.bxt.ui;

import static com.valralin.bxt.ui.Screens.shows;
import static com.valralin.bxt.sidemenu.Side.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valralin.bxt.AppTestRunner;
import com.valralin.bxt.R;
import com.valralin.bxt.model.Achievement;
import com.valralin.bxt.model.CherishedMessage;
import com.valralin.bxt.model.Symbol;
import com.valralin.bxt.ui.dialog.CalendarDialog;
import com.valralin.bxt.ui.dialog.CherishedMessageDialog;
import com.valralin.bxt.ui.dialog.CollectionDetailDialog;
import com.valralin.bxt.ui.dialog.CollectionSymbolDialog;
import com.valralin.bxt.ui.dialog.MonthPickerDialog;
import com.valralin.bxt.ui.dialog.WebviewDialog;
import com.valralin.bxt.ui.main.MainActivity;
import com.valralin.bxt.ui.widget.wheel_lib.CenterHighlightView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The dialogs the side-menu screens open, with the arguments those screens pass. */
@RunWith(AppTestRunner.class)
public class DialogScreensTest {

    /**
     * Rebuilt for every test by openMain; its fragment manager hosts each dialog.
     */
    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        // Signs in before the activity is built, so MainActivity is set up with a stored user.
        Screens.signIn(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Arguments are set before show because a fragment's arguments cannot be replaced once it is
     * active. The show transaction is committed asynchronously, so the method waits for the
     * dialog's view and callers can look up views right away.
     */
    private DialogFragment show(DialogFragment dialog, Bundle args) throws InterruptedException {
        dialog.setArguments(args);
        dialog.show(main.getSupportFragmentManager(), "dialog");
        waitFor(() -> dialog.getView() != null);
        return dialog;
    }

    /**
     * Builds a one-entry bundle for dialogs that read a single Parcelable model under one key, as
     * the cherished-message and collection dialogs do here.
     */
    private static Bundle args(String key, Parcelable value) {
        Bundle b = new Bundle();
        b.putParcelable(key, value);
        return b;
    }

    @Test
    public void calendarDialogTitlesItsMonth() throws Exception {
        Bundle args = new Bundle();
        // The range bounds are yyyyMM integers, while the current month goes in as a string. The
        // test expects "201702" to be titled "2017.02".
        args.putInt(CalendarDialog.KEY_MONTH_START, 201701);
        args.putInt(CalendarDialog.KEY_MONTH_END, 201703);
        args.putString(CalendarDialog.KEY_MONTH_CURRENT, "201702");
        DialogFragment dialog = show(new CalendarDialog(), args);
        TextSwitcher month = dialog.getView().findViewById(R.id.row_calendar_month);
        // A TextSwitcher swaps between two child views, so the test polls the current child until
        // it shows the month rather than reading it once.
        waitFor(() -> "2017.02".equals(((TextView) month.getCurrentView()).getText().toString()));
    }

    @Test
    public void monthPickerStartsOnTheCurrentMonth() throws Exception {
        Bundle args = new Bundle();
        args.putInt(MonthPickerDialog.KEY_MONTH_START, 201701);
        args.putInt(MonthPickerDialog.KEY_MONTH_END, 201712);
        args.putString(MonthPickerDialog.KEY_MONTH_CURRENT, "201703");
        DialogFragment dialog = show(new MonthPickerDialog(), args);
        // With a range of 201701 to 201712 and a current month of 201703, the wheel should stand
        // at index 2: January is 0, February 1, March 2.
        assertEquals(2, ((CenterHighlightView) dialog.getView().findViewById(R.id.dialog_monthpicker_selectmonth)).getCurrentItem());
    }

    @Test
    public void cherishedMessageShowsItsMessages() throws Exception {
        // The model is parsed by Gson from JSON shaped like a server reply, so the test depends on
        // these field names matching the model's fields.
        CherishedMessage message = new Gson().fromJson("{\"id\":\"c1\",\"createTimeMillis\":1488340800000,\"style\":1,"
                + "\"messages\":[{\"type\":\"RECV\",\"text\":\"Good night, sleep well\",\"messageTime\":\"20170301210000\"}]}", CherishedMessage.class);
        DialogFragment dialog = show(new CherishedMessageDialog(), args("cherished_msg_detail", message));
        waitFor(() -> shows(dialog.getView(), "Good night, sleep well"));
    }

    @Test
    public void achievementDialogLoadsItsPage() throws Exception {
        Achievement achievement = new Gson().fromJson("{\"index\":1,\"subject\":\"Wish maker\",\"collectionType\":\"ACHIEVEMENT\"}", Achievement.class);
        DialogFragment dialog = show(new CollectionDetailDialog(), args("collection", achievement));
        WebView web = dialog.getView().findViewById(R.id.collection_detail_webview);
        // The achievement page arrives through loadDataWithBaseURL, not a URL load, so the subject
        // is searched for in the HTML that was passed in.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Wish maker"));
    }

    @Test
    public void symbolDialogTakesTheSymbolColour() throws Exception {
        Symbol symbol = new Gson().fromJson("{\"index\":1,\"subject\":\"Chatterboxes\",\"color\":\"fe5555\",\"collectionType\":\"SYMBOL\"}", Symbol.class);
        DialogFragment dialog = show(new CollectionSymbolDialog(), args("collection", symbol));
        ColorDrawable top = (ColorDrawable) dialog.getView().findViewById(R.id.collection_symbol_collapsingtoolbar_image).getBackground();
        // The six-digit hex "fe5555" is expected back as an ARGB int with full alpha in front,
        // which gives 0xfffe5555.
        assertEquals(0xfffe5555, top.getColor());
    }

    @Test
    public void webviewDialogLoadsItsAddress() throws Exception {
        Bundle args = new Bundle();
        args.putString("url", "http://127.0.0.1/address");
        DialogFragment dialog = show(new WebviewDialog(), args);
        WebView web = dialog.getView().findViewById(R.id.dialog_webview_webview);
        assertEquals("http://127.0.0.1/address", shadowOf(web).getLastLoadedUrl());
        // a link off the site leaves the bridge behind; a link back brings it again
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/");
        // The web view client is called directly to stand for a navigation without loading
        // anything. The JavaScript interface is then looked up by the name page scripts use.
        assertNull(shadowOf(web).getJavascriptInterface("BXT_BRIDGE"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/address/result");
        // A path under the first loaded address counts as on the site, so the bridge is exposed
        // again.
        assertNotNull(shadowOf(web).getJavascriptInterface("BXT_BRIDGE"));
    }
}
