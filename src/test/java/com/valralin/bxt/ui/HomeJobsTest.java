/*
 * Drives MainActivity's home feed through whole user flows on the backend stub. Each test signs in
 * or starts fresh, seeds server state such as an imported chat, energy or a minimum version, then
 * taps feed rows and follows the started activities. openMain resets the tutorial step and waits
 * for the feed. row scrolls a card into view by its subject text, and follow consumes the next
 * started intent and builds that activity from it. page and bubble read web-view data and the
 * mascot's text, and return an empty string while nothing is there. Results go back to
 * MainActivity by handing the child's result intent to receiveResult along with the original
 * request.
 */
package com.valralin.bxt.ui;

import static com.valralin.bxt.ui.Screens.app;
import static com.valralin.bxt.ui.Screens.shows;
import static com.valralin.bxt.sidemenu.Side.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valralin.bxt.AppTestRunner;
import com.valralin.bxt.BXTConfig;
import com.valralin.bxt.R;
import com.valralin.bxt.business.LoginHandler;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.sidemenu.Side;
import com.valralin.bxt.ui.main.CardDetailActivity;
import com.valralin.bxt.ui.main.HomeFragment;
import com.valralin.bxt.ui.main.MainActivity;
import com.valralin.bxt.ui.main.MainWebActivity;
import com.valralin.bxt.ui.widget.share.CropImageView;
import com.valralin.bxt.ui.widget.webview.BaseRequestBridge;
import com.valralin.bxt.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.BackendStub;

/** The home feed through MainActivity: the energy check and read cards, talk replies, the mascot, the tutorial, sharing, the page bridge, the forced update and the first-visit coach marks. */
@RunWith(AppTestRunner.class)
public class HomeJobsTest {

    /**
     * A short chat export: a title line, a saved-date line, a blank line, a day line and two
     * timestamped "name : text" messages. Tests import it for the signed-in user before opening
     * the feed.
     */
    private static final String CHAT = "Chat with Sam\nDate Saved : 2017-04-02 10:00\n\n2017-03-14\n"
            + "2017-03-14 21:41, Sam : pizza tonight?\n2017-03-14 21:42, Alex : yes pizza\n";

    /** The main screen of a user past the tutorial, once the feed has loaded. */
    private static MainActivity openMain() throws InterruptedException {
        // Step 0 is set before the activity is built, so the feed is loaded for a user past the
        // tutorial rather than one being handed tutorial cards.
        PrefUtil.setTutorialStep(app(), 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // More than three items in the adapter is the sign this helper takes that the feed has
        // filled.
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.home_card_recyclerview)).getAdapter().getItemCount() > 3);
        return main;
    }

    private static String bubble(Activity a) {
        TextView text = a.findViewById(R.id.base_ginger_text);
        // Returns an empty string while the bubble view is absent, so waitFor conditions can call
        // it before the mascot is inflated.
        return text == null ? "" : text.getText().toString();
    }

    /** The row of the feed card whose subject has text, scrolled into view. */
    private static View row(RecyclerView feed, String text) throws InterruptedException {
        // Returns the row of the last card whose subject contains the text, because the loop keeps
        // overwriting at; cards with a null subject are skipped.
        HomeFragment.HomeCardRecycleAdapter cards = (HomeFragment.HomeCardRecycleAdapter) feed.getAdapter();
        int at = -1;
        for (int i = 0; i < cards.getItemCount(); i++) {
            if (cards.getItem(i).getSubject() != null && cards.getItem(i).getSubject().contains(text)) at = i;
        }
        final int pos = at;
        // RecyclerView binds holders only for laid-out positions, so the row is scrolled to and
        // the test waits for its holder before returning the item view.
        feed.scrollToPosition(pos);
        waitFor(() -> feed.findViewHolderForAdapterPosition(pos) != null);
        return feed.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static <A extends Activity> ActivityController<A> follow(Activity from, Class<A> to) throws InterruptedException {
        // peek waits without consuming the start; getNextStartedActivity then consumes it, so a
        // later follow sees the next start. The target is built from that very intent, so its
        // extras reach the new activity, and the controller is returned so callers can drive its
        // lifecycle.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup();
    }

    private static String page(WebView web) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        // Returns empty until data has been loaded, so contains checks inside waitFor simply keep
        // polling.
        return data == null ? "" : data.data;
    }

    /** A card the user can't afford asks for energy instead of opening (checked on the stored user). */
    @Test
    public void pricedCardAsksForEnergyFirst() throws Exception {
        // The stored user gets energy 1 at sign-in. The refusal happens on the client before any
        // start, which is why no started activity is expected.
        Screens.signIn(user -> user.addProperty("energy", 1));
        BackendStub.importChat(UserHandler.getInstance().getUser(app()).getId(), CHAT);
        MainActivity main = openMain();
        row(main.findViewById(R.id.home_card_recyclerview), "Guess the word").performClick();
        assertEquals(app().getString(R.string.err_shortage_energy_once), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void openedCardIsChargedLoggedAndTurnsRead() throws Exception {
        Screens.signIn(null);
        String uid = UserHandler.getInstance().getUser(app()).getId();
        BackendStub.importChat(uid, CHAT);
        MainActivity main = openMain();
        RecyclerView feed = main.findViewById(R.id.home_card_recyclerview);
        row(feed, "Guess the word").performClick();
        // The request is peeked so it stays available. Its cardPosition and cardId extras later
        // locate the card and its view log, and follow then consumes it.
        Intent asked = shadowOf(main).peekNextStartedActivity();
        ActivityController<CardDetailActivity> detail = follow(main, CardDetailActivity.class);
        waitFor(() -> page(detail.get().findViewById(R.id.card_detail_webview)).contains("Guess the word"));
        // The backend balance is checked once the page has rendered; by then the charge for
        // opening the card must already be stored.
        assertEquals(8, BackendStub.getEnergy(uid));
        detail.get().onBackPressed();
        // Results are not passed between separately built activities on their own, so the detail's
        // result intent is delivered to main by hand, paired with the request that started it.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(detail.get()).getResultIntent());
        detail.pause().stop().destroy();
        HomeFragment.HomeCardRecycleAdapter cards = (HomeFragment.HomeCardRecycleAdapter) feed.getAdapter();
        // A price of -1 is what the test takes as read. The position comes from the request's
        // cardPosition extra, or 0 if it is absent.
        waitFor(() -> cards.getItem(asked.getIntExtra("cardPosition", 0)).getPrice() == -1);
        // Exactly one view of this card must be logged on the backend, so the open is recorded
        // once.
        waitFor(() -> BackendStub.cardViews(uid, asked.getStringExtra("cardId")) == 1);
    }

    /** The server refuses the card when the energy ran out meanwhile; the alert's OK goes back home to the store. */
    @Test
    public void cardRefusedByServerLeadsToTheStore() throws Exception {
        Screens.signIn(null);
        String uid = UserHandler.getInstance().getUser(app()).getId();
        BackendStub.importChat(uid, CHAT);
        // Only the backend balance is lowered, after sign-in. The client's stored user passes its
        // own check, and the refusal comes from the server.
        BackendStub.setEnergy(uid, 1);
        MainActivity main = openMain();
        row(main.findViewById(R.id.home_card_recyclerview), "Guess the word").performClick();
        Intent asked = shadowOf(main).peekNextStartedActivity();
        CardDetailActivity detail = follow(main, CardDetailActivity.class).get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The positive button's handler posts work to the main looper. Idling runs that work, so
        // the detail is already finishing when it is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // the drawer slides open over frames; each draw lets DrawerLayout run its slide
        View decor = main.getWindow().getDecorView();
        // An offscreen bitmap the size of the decor view gives each draw a canvas to render into.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            decor.draw(canvas);
            // The store fragment is tagged with its side-menu enum name and appears only once the
            // drawer has run its slide.
            return main.getSupportFragmentManager().findFragmentByTag(BXTConfig.SideMenu.STORE.name()) != null;
        });
    }

    @Test
    public void talkCardReplyShowsTheAnswerAndGainsExp() throws Exception {
        Screens.signIn(null);
        MainActivity main = openMain();
        // The talk card's reply buttons sit in this container; the first child, the first reply
        // offered, is tapped.
        ViewGroup replies = row(main.findViewById(R.id.home_card_recyclerview), "How was your day").findViewById(R.id.row_card_gingertalk_reply_view);
        replies.getChildAt(0).performClick();
        waitFor(() -> bubble(main).contains("Glad to hear it"));
        // Exp is read from the stored user, which must reach 10 after the one reply.
        waitFor(() -> UserHandler.getInstance().getUser(app()).getExp() == 10);
    }

    @Test
    public void homeIconMakesTheMascotTalk() throws Exception {
        Screens.signIn(null);
        MainActivity main = openMain();
        // Advances the main looper's clock by 20 seconds, so timed speech from start-up has
        // already run. That way the text taken before the tap can be told apart from the new line.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
        String before = bubble(main);
        // The indicator's children are tagged by index, and the child tagged 0 is clicked.
        main.findViewById(R.id.cv_indicator).findViewWithTag(0).performClick();
        waitFor(() -> !bubble(main).isEmpty() && !bubble(main).equals(before));
    }

    /** After sign-up the tutorial hands out its cards one at a time; opening one brings the next. */
    @Test
    public void tutorialGivesItsCardsOneByOne() throws Exception {
        // Starts with no stored user, then signs up through LoginHandler as the intro would. The
        // polling loop checks the create status every 10 ms until the analysis is done, and
        // setGingerDone is called before MainActivity opens.
        Screens.freshStart();
        Bundle tokens = new Bundle();
        tokens.putString("betweenId", "new-1");
        tokens.putString("accessToken", "at");
        LoginHandler login = LoginHandler.getInstance(app());
        String status = login.createUser(tokens, "red|kind").getId();
        while (!LoginHandler.isAnalysisDone(login.getCreateGingerStatus(status))) Thread.sleep(10);
        login.setGingerDone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = main.findViewById(R.id.home_card_recyclerview);
        waitFor(() -> shows(feed, "Guess the word"));
        // Runs 20 seconds of looper time so timed tutorial steps complete before the first card is
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
        row(feed, "Guess the word").performClick();
        Intent asked = shadowOf(main).peekNextStartedActivity();
        ActivityController<CardDetailActivity> detail = follow(main, CardDetailActivity.class);
        waitFor(() -> page(detail.get().findViewById(R.id.card_detail_webview)).contains("Guess the word"));
        detail.get().onBackPressed();
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(detail.get()).getResultIntent());
        waitFor(() -> shows(feed, "Your words, month by month."));
        // Once the first tutorial card has been opened and its result returned, the stored step
        // must be 2 and the next card must be showing.
        assertEquals(2, PrefUtil.getTutorialStep(app()));
    }

    /** Sharing asks for a target app and lays the crop frame over the card; completing with no crop is refused. */
    @Test
    public void cardShareOffersTargetsAndCropFrame() throws Exception {
        Screens.signIn(null);
        // Both storage permissions are granted before the activity starts, so the share flow runs
        // with storage access.
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = openMain();
        row(main.findViewById(R.id.home_card_recyclerview), "Here is how").performClick();
        CardDetailActivity detail = follow(main, CardDetailActivity.class).get();
        detail.findViewById(R.id.cv_menu_btn_layout).performClick();
        ListView targets = detail.findViewById(R.id.inc_sharable_list_dropdown_menu);
        // The adapter's view for position 2 is passed along with the position, so a click handler
        // that reads the view gets one. This picks the third target.
        targets.performItemClick(targets.getAdapter().getView(2, null, targets), 2, 2);
        CropImageView crop = detail.findViewById(R.id.inc_sharable_crop_imageview);
        // Waits until the crop view has placed its highlight frame.
        waitFor(() -> crop.getHighlightView() != null);
        // Completing right away, with no cropped image, must raise the share_no_image alert.
        detail.findViewById(R.id.inc_sharable_crop_complete).performClick();
        assertEquals(app().getString(R.string.share_no_image), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void pageBridgeOpensPagesReportsAndToasts() throws Exception {
        Screens.signIn(null);
        MainActivity main = openMain();
        row(main.findViewById(R.id.home_card_recyclerview), "Here is how").performClick();
        CardDetailActivity detail = follow(main, CardDetailActivity.class).get();
        WebView web = detail.findViewById(R.id.card_detail_webview);
        waitFor(() -> page(web).contains("Here is how"));
        // The detail page's JavaScript interface is fetched by name and its methods are called
        // directly, as page script would call them.
        BaseRequestBridge bridge = (BaseRequestBridge) shadowOf(web).getJavascriptInterface("BXT_BRIDGE");
        String uid = UserHandler.getInstance().getUser(app()).getId();
        // A path under the user's API opens a MainWebActivity, whose loaded URL must end with that
        // path.
        bridge.openWebView("/api/" + uid + "/faq", "Help");
        MainWebActivity faq = follow(detail, MainWebActivity.class).get();
        WebView faqWeb = faq.findViewById(R.id.main_webview);
        assertTrue(shadowOf(faqWeb).getLastLoadedUrl().endsWith("/api/" + uid + "/faq"));
        // a link off the site leaves the bridge behind; a link back brings it again
        shadowOf(faqWeb).getWebViewClient().shouldOverrideUrlLoading(faqWeb, "https://elsewhere.example/");
        assertNull(shadowOf(faqWeb).getJavascriptInterface("BXT_BRIDGE"));
        // Returning to the page's own loaded URL counts as on the site.
        shadowOf(faqWeb).getWebViewClient().shouldOverrideUrlLoading(faqWeb, shadowOf(faqWeb).getLastLoadedUrl());
        assertNotNull(shadowOf(faqWeb).getJavascriptInterface("BXT_BRIDGE"));
        // A report opened by id starts another CardDetailActivity from the detail screen, and its
        // rendered page is checked.
        bridge.openReportById("LOVE_TYPE", "love_type");
        CardDetailActivity report = follow(detail, CardDetailActivity.class).get();
        waitFor(() -> page(report.findViewById(R.id.card_detail_webview)).contains("love type"));
        bridge.requestToastMessage("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oldClientIsSentToTheUpdate() throws Exception {
        Screens.signIn(null);
        // A minimum version of 99.0 puts the client below the required version, so MainActivity
        // raises the update alert at start.
        BackendStub.setMinVersion("99.0");
        PrefUtil.setTutorialStep(app(), 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().contains("please update"));
        // The neutral button starts an intent whose data ends in "/update" and finishes main.
        // Idling runs the posted click work before both are checked.
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("/update"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void wishListCoachesOnFirstVisit() throws Exception {
        Screens.signIn(null);
        // Searches the whole window's decor view, so coach text drawn anywhere on screen counts,
        // not only inside the fragment's view.
        View root = Side.open(BXTConfig.SideMenu.WISHLIST).getActivity().getWindow().getDecorView();
        waitFor(() -> shows(root, app().getString(R.string.coach_wish_0)));
    }
}
