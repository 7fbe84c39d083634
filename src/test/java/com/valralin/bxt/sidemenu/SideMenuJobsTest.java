/*
 * Covers side-menu flows beyond the plain listings: notification dots and the banner,
 * achievements, the wish list drawer and done box, cherished message selection, the keyword
 * history pager, sharing, month analysis and the store. Each test signs in through Side, seeds
 * state on the backend stub, opens a menu in MainActivity and drives taps. It then polls either
 * the views or the backend through the handlers. When a tap starts a child activity whose result
 * matters, the test peeks the started intent before Side.follow consumes it, so the child's result
 * can later be handed back with receiveResult. Drawer slides advance only as the window is drawn,
 * which waitDrawing does on each poll.
 */
package com.valralin.bxt.sidemenu;

import static com.valralin.bxt.sidemenu.Side.follow;
import static com.valralin.bxt.sidemenu.Side.open;
import static com.valralin.bxt.sidemenu.Side.shows;
import static com.valralin.bxt.sidemenu.Side.waitFor;
import static com.valralin.bxt.sidemenu.Side.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tnkfactory.ad.TnkSession;
import com.valralin.bxt.AppTestRunner;
import com.valralin.bxt.BXTConfig.SideMenu;
import com.valralin.bxt.R;
import com.valralin.bxt.business.CherishedMessageHandler;
import com.valralin.bxt.business.LoginHandler;
import com.valralin.bxt.business.TutorialHandler;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.business.WishHandler;
import com.valralin.bxt.ui.dialog.CollectionDetailDialog;
import com.valralin.bxt.ui.main.AnalyzeActivity;
import com.valralin.bxt.ui.main.MainActivity;
import com.valralin.bxt.model.Wish;
import com.valralin.bxt.ui.sidemenu.inneractivity.CherishedMessageSelectActivity;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.ShareUtil.ShareType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.BackendStub;
import stubs.BillingStub;

/** The side-menu paths SideMenuListsTest leaves out. */
@RunWith(AppTestRunner.class)
public class SideMenuJobsTest {

    /**
     * The Robolectric application, the context every handler call here takes.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Id of the user Side.signIn stored. Backend stub calls for notifications, chats and energy
     * are keyed by it.
     */
    private static String userId() {
        return UserHandler.getInstance().getUser(app()).getId();
    }

    /** Waits while drawing the screen, so DrawerLayout runs its slides. */
    private static void waitDrawing(Activity activity, java.util.function.BooleanSupplier done) throws InterruptedException {
        // The canvas is sized from the decor view, so it must be built after the activity has been
        // set up and laid out. It is made once and redrawn on every poll.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Drawing comes before each check, so the check sees the state after the latest frame.
        waitFor(() -> {
            decor.draw(canvas);
            return done.getAsBoolean();
        });
    }

    /** A menu's dot and the banner come from user.notifications; tapping the cell opens it and clears the dot. */
    @Test
    public void menuDotIsClearedWhenItsMenuOpens() throws Exception {
        Side.signIn();
        JsonObject banner = new JsonObject();
        // The banner link points at the backend stub's own base URL, which start() returns. The
        // webview must end up loading exactly that string.
        banner.addProperty("link", BackendStub.start() + "/banner");
        BackendStub.setNotification(userId(), "BANNER", banner);
        // The wish list notification carries no payload, so its dot is expected from the
        // notification alone.
        BackendStub.setNotification(userId(), "WISHLIST", new JsonObject());
        // Logging in again loads the notifications just stored into the user before MainActivity
        // reads them.
        assertTrue(LoginHandler.getInstance(app()).login());
        TutorialHandler.setTutorialStep(app(), 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.menu_gridview);
        // Grid cell 1 is the wish list. Its dot appears only after the adapter binds, so the test
        // waits for it before checking that cell 0 has none.
        waitFor(() -> grid.getChildCount() > 1 && grid.getChildAt(1).findViewById(R.id.menu_row_noticircle).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.menu_row_noticircle).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_banner_wrapper).getVisibility());
        assertEquals(banner.get("link").getAsString(), shadowOf((WebView) main.findViewById(R.id.menu_banner_webview)).getLastLoadedUrl());

        // The home button opens the drawer holding the menu grid. The cell is tapped only after
        // the drawer reports fully open.
        main.findViewById(R.id.cv_home_btn_layout).performClick();
        waitDrawing(main, () -> ((DrawerLayout) main.findViewById(R.id.main_drawerlayout)).isDrawerOpen(Gravity.LEFT));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // Drawing continues until the wish list fragment is added under its menu name.
        waitDrawing(main, () -> main.getSupportFragmentManager().findFragmentByTag(SideMenu.WISHLIST.name()) != null);
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.menu_row_noticircle).getVisibility());
        // The screen's dot is checked at once, while the backend flag is polled until the stub no
        // longer reports it as new.
        waitFor(() -> !BackendStub.isNotificationNew(userId(), "WISHLIST"));
    }

    /** An earned achievement opens its detail page; one not yet earned does nothing. */
    @Test
    public void earnedAchievementOpensItsDetail() throws Exception {
        Side.signIn();
        // One wish is expected to earn the achievement in cell 0, leaving cell 1 unearned.
        WishHandler.addWish(app(), "Visit Jeju", "false");
        Fragment collection = open(SideMenu.COLLECTION);
        waitForText(collection.getView(), "Dreams come true");
        GridView grid = collection.getView().findViewById(R.id.collection_page_gridview);
        FragmentManager fm = collection.getActivity().getSupportFragmentManager();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // Idling runs any posted dialog transaction, so a null lookup afterwards means the tap
        // opened nothing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("dialog"));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The dialog's view exists only after its transaction runs, so the wait requires both the
        // right type and a view.
        waitFor(() -> fm.findFragmentByTag("dialog") instanceof CollectionDetailDialog
                && fm.findFragmentByTag("dialog").getView() != null);
        WebView page = fm.findFragmentByTag("dialog").getView().findViewById(R.id.collection_detail_webview);
        // The detail page is loaded as data with a base URL. The wait covers that call before its
        // HTML is read.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Wish maker"));
    }

    /** The drawer's modify button edits the title in the list and on the server. */
    @Test
    public void wishTitleIsEditedInTheDrawer() throws Exception {
        Side.signIn();
        WishHandler.addWish(app(), "Visit Jeju", "false");
        Fragment wish = open(SideMenu.WISHLIST);
        RecyclerView list = wish.getView().findViewById(R.id.wish_recyclerview);
        waitForText(list, "Visit Jeju");
        // Position 1 holds the added wish. Tapping it slides out the edit drawer.
        list.getLayoutManager().findViewByPosition(1).performClick();
        waitDrawing(wish.getActivity(), () -> wish.getView().findViewById(R.id.wish_drawer_frame).isShown());

        View modify = wish.getView().findViewById(R.id.inc_wish_modify_textview);
        EditText title = wish.getView().findViewById(R.id.inc_wish_subject_title);
        // The first tap on modify puts the title into edit mode and focuses it. The second tap
        // saves the typed text.
        modify.performClick();
        assertTrue(title.isFocused());
        title.setText("Visit Busan");
        modify.performClick();
        waitForText(list, "Visit Busan");
        // The list shows the new title first. The poll then waits for the server's wish list to
        // carry it too.
        waitFor(() -> {
            try {
                return WishHandler.getWishList(app()).contains("Visit Busan");
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** A wish checked off in the drawer folds into the closed done box; deleting it from the drawer then leaves the next wish checkable. */
    @Test
    public void deleteOfAFoldedWishLeavesTheListUsable() throws Exception {
        Side.signIn();
        // addWish returns the created wish as JSON under the key wish. Its id is needed to mark it
        // done.
        Wish done = JSONConvertUtil.convertToRequestClass(WishHandler.addWish(app(), "Visit Seoul", "false"), "wish", Wish.class);
        WishHandler.doneWish(app(), done.getId());
        // With one done wish and two open ones, the folded box starts at a count of 1.
        WishHandler.addWish(app(), "Visit Jeju", "false");
        WishHandler.addWish(app(), "Visit Busan", "false");
        Fragment wish = open(SideMenu.WISHLIST);
        RecyclerView list = wish.getView().findViewById(R.id.wish_recyclerview);
        View drawer = wish.getView().findViewById(R.id.wish_drawer_frame);
        waitForText(list, "Done (1)");
        // Row 1 is expected to hold an open wish below the folded box.
        list.getLayoutManager().findViewByPosition(1).performClick();
        waitDrawing(wish.getActivity(), drawer::isShown);
        // Checking it in the drawer folds it into the closed box and raises the count.
        drawer.findViewById(R.id.inc_wish_checkbox).performClick();
        waitForText(list, "Done (2)");

        // Deletes the wish the drawer shows once the confirm dialog's positive button is pressed.
        // Idling then runs the click's work.
        drawer.findViewById(R.id.inc_wish_delete_textview).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Row 1 must again open a wish that takes a check, which the final count confirms.
        list.getLayoutManager().findViewByPosition(1).performClick();
        waitDrawing(wish.getActivity(), drawer::isShown);
        drawer.findViewById(R.id.inc_wish_checkbox).performClick();
        waitForText(list, "Done (3)");
    }

    /** The done box unfolds the done wishes, loaded from the server, and folds them away again. */
    @Test
    public void doneBoxUnfoldsTheDoneWishes() throws Exception {
        Side.signIn();
        Wish done = JSONConvertUtil.convertToRequestClass(WishHandler.addWish(app(), "Visit Jeju", "false"), "wish", Wish.class);
        WishHandler.doneWish(app(), done.getId());
        Fragment wish = open(SideMenu.WISHLIST);
        RecyclerView list = wish.getView().findViewById(R.id.wish_recyclerview);
        waitForText(list, "Done (1)");
        // While the box is folded, done wishes are not shown.
        assertFalse(shows(list, "Visit Jeju"));
        // The count text toggles the box. The first tap unfolds it with wishes loaded from the
        // server, and the second folds it again.
        list.findViewById(R.id.wish_donecnt_text).performClick();
        waitForText(list, "Visit Jeju");
        list.findViewById(R.id.wish_donecnt_text).performClick();
        waitFor(() -> !shows(list, "Visit Jeju"));
    }

    /** A run without a message of the partner is refused and the screen stays. */
    @Test
    public void runWithoutPartnerMessageIsRefused() throws Exception {
        Side.signIn();
        // SideMenuListsTest.CHAT supplies the messages between the user and the partner that the
        // select screen lists.
        BackendStub.importChat(userId(), SideMenuListsTest.CHAT);
        Fragment cherished = open(SideMenu.CHERISHEDMSG);
        cherished.getView().findViewById(R.id.cherished_add_icon).performClick();
        // The add icon starts the select screen, which follow builds from the started intent.
        CherishedMessageSelectActivity select = follow(cherished.getActivity(), CherishedMessageSelectActivity.class);
        ListView messages = select.findViewById(R.id.cherished_selectmsg_listview);
        waitForText(messages, "the beach again next summer");
        // rows: day, Sam, Alex (the user's own), day, Sam
        messages.performItemClick(null, 2, 2);
        select.findViewById(R.id.cherished_selectbox_layout).performClick();
        // The confirm dialog's positive button submits the run. The alert that follows must carry
        // the refusal string.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app().getString(R.string.dialog_cherished_msg_selectfalse),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(select.isFinishing());
    }

    /** The dialog's modify opens the chat run; picking another partner message makes it the shown one. */
    @Test
    public void cherishedShownMessageIsChanged() throws Exception {
        Side.signIn();
        BackendStub.importChat(userId(), SideMenuListsTest.CHAT);
        // Builds a cherished entry from the chat's selectable messages, so the menu has a card
        // when it opens.
        String chat = CherishedMessageHandler.getSelectableMessageList(app(), null);
        CherishedMessageHandler.addCherishedMessage(app(),
                new Gson().toJson(CherishedMessageHandler.getSelectableMessageStringToList(chat)), "false");
        Fragment cherished = open(SideMenu.CHERISHEDMSG);
        ListView cards = cherished.getView().findViewById(R.id.cherished_listview);
        waitForText(cards, "the beach trip was lovely");

        // Position 1 is the card. It opens a detail dialog tagged "dialog".
        cards.performItemClick(null, 1, 1);
        FragmentManager fm = cherished.getFragmentManager();
        waitFor(() -> fm.findFragmentByTag("dialog") != null && fm.findFragmentByTag("dialog").getView() != null);
        fm.findFragmentByTag("dialog").getView().findViewById(R.id.cherished_detail_modify_layout).performClick();
        // Peeked before follow consumes it, because receiveResult needs this same intent to route
        // the result back.
        Intent started = shadowOf(cherished.getActivity()).peekNextStartedActivity();
        CherishedMessageSelectActivity select = follow(cherished.getActivity(), CherishedMessageSelectActivity.class);
        ListView messages = select.findViewById(R.id.cherished_selectmsg_listview);
        // The last row holds another partner message, different from the one currently shown.
        int last = messages.getAdapter().getCount() - 1;
        messages.performItemClick(null, last, last);
        select.findViewById(R.id.cherished_selectbox_layout).performClick();
        assertTrue(select.isFinishing());

        // Hands the select screen's result to the main activity as if the screen had returned.
        shadowOf(cherished.getActivity()).receiveResult(started, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        waitForText(cards, "good night beach lover");
        assertFalse(shows(cards, "the beach trip was lovely"));
        // The saved entry on the backend must now record index 2 for the shown message.
        waitFor(() -> {
            try {
                return CherishedMessageHandler.getCherishedMessageList(app()).contains("\"index\":2");
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The arrow moves to the month before, loaded when it first shows. */
    @Test
    public void arrowShowsTheMonthBefore() throws Exception {
        Side.signIn();
        // An extra message in a later month gives the pager two pages, with the newest one
        // current.
        BackendStub.importChat(userId(), SideMenuListsTest.CHAT + "2026-12-24 20:00, Sam : merry christmas\n");
        Fragment keywords = open(SideMenu.KEYWORDHISTORY);
        ViewPager pager = keywords.getView().findViewById(R.id.keyword_keywordview_pager);
        // The pager is expected to open on its last page, index 1.
        waitFor(() -> pager.getAdapter().getCount() == 2 && pager.getCurrentItem() == 1 && shows(pager, "2026.12"));
        // The earlier page loads when it first shows, so the wait covers its text as well as the
        // page change.
        keywords.getView().findViewById(R.id.keyword_prev_arrow_btn).performClick();
        waitFor(() -> pager.getCurrentItem() == 0 && shows(pager, "2026.11"));
        // Page 0 has no earlier month, so the arrow is hidden.
        assertEquals(View.GONE, keywords.getView().findViewById(R.id.keyword_prev_arrow_btn).getVisibility());
    }

    /** Sharing the keyword history: the share icon's target gets the screen as an image, sent to its package; a missing app is named. */
    @Test
    public void keywordHistoryScreenIsSharedToTheTargetApp() throws Exception {
        Side.signIn();
        BackendStub.importChat(userId(), SideMenuListsTest.CHAT);
        // the device's storage is mounted (Robolectric's default is removed)
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Writing the shared screen image needs these permissions on the shadow application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers an activity that takes image SEND intents as one share target. The other share
        // type used below has no app.
        ComponentName target = new ComponentName("com.twitter.android", "com.twitter.android.ComposeActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(target, filter);
        Fragment keywords = open(SideMenu.KEYWORDHISTORY);
        MainActivity main = (MainActivity) keywords.getActivity();
        ListView targets = keywords.getView().findViewById(R.id.inc_sharable_list_dropdown_menu);

        // The toolbar's menu button opens the share dropdown and is tapped again before each pick.
        main.getActionToolBarContent().findViewById(R.id.cv_menu_btn_layout).performClick();
        // Dropdown positions follow ShareType's declaration order, so the ordinal picks the row.
        targets.performItemClick(null, ShareType.INSTAGRAM.ordinal(), 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The alert text is the share type's name followed by the no-app string.
        assertEquals(app().getString(R.string.share_type_instagram) + app().getString(R.string.share_no_app),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        main.getActionToolBarContent().findViewById(R.id.cv_menu_btn_layout).performClick();
        targets.performItemClick(null, ShareType.TWITTER.ordinal(), 0);
        // The send is polled for rather than expected at once.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The intent targets the registered package directly.
        assertEquals("com.twitter.android", send.getPackage());
        android.net.Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI resolves through the content resolver as JPEG and yields at least one
        // byte.
        assertEquals("image/jpeg", app().getContentResolver().getType(image));
        // left open: Robolectric's ParcelFileDescriptor.close needs java.io opened to it on this JDK
        assertTrue(app().getContentResolver().openInputStream(image).read() != -1);
    }

    /** The month's analysis runs in AnalyzeActivity to its end, and the month page then shows its keywords. */
    @Test
    public void analyzedMonthShowsItsKeywords() throws Exception {
        Side.signIn();
        BackendStub.importChat(userId(), SideMenuListsTest.CHAT);
        Fragment keywords = open(SideMenu.KEYWORDHISTORY);
        // The analyze button appears only after the month's data loads.
        waitFor(() -> keywords.getView().findViewById(R.id.inc_keyword_analyze_layout) != null);
        keywords.getView().findViewById(R.id.inc_keyword_analyze_layout).performClick();
        // Peeked before follow consumes it, so the analysis result can be returned to the fragment
        // later.
        Intent started = shadowOf(keywords.getActivity()).peekNextStartedActivity();
        AnalyzeActivity analyze = follow(keywords.getActivity(), AnalyzeActivity.class);
        // the analysis polls every 3 s of real time until the stand-in's status ends
        for (int i = 0; i < 600 && !analyze.isFinishing(); i++) {
            // Each pass runs due looper work and sleeps 50 ms of real time. 600 passes allow about
            // 30 s, roughly ten polls at 3 s each.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // An analysis that ends normally returns RESULT_OK along with its result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(analyze).getResultCode());

        // Delivering the result lets the keyword page load the analyzed month.
        shadowOf(keywords.getActivity()).receiveResult(started, Activity.RESULT_OK, shadowOf(analyze).getResultIntent());
        // the keyword cards fade in one by one; their texts are there from the start
        waitFor(() -> texts(keywords.getView().findViewById(R.id.row_keyword_keywordview)).contains("beach"));
    }

    /** The month's analysis without energy: the shortage alert's OK leaves the analysis and opens the store. */
    @Test
    public void monthAnalysisWithoutEnergyOpensTheStore() throws Exception {
        Side.signIn();
        BackendStub.importChat(userId(), SideMenuListsTest.CHAT);
        // Zero energy stops the analysis at the shortage alert.
        BackendStub.setEnergy(userId(), 0);
        // The billing stub is installed before the store fragment is opened.
        BillingStub.install(RuntimeEnvironment.getApplication());
        Fragment keywords = open(SideMenu.KEYWORDHISTORY);
        waitFor(() -> keywords.getView().findViewById(R.id.inc_keyword_analyze_layout) != null);
        keywords.getView().findViewById(R.id.inc_keyword_analyze_layout).performClick();
        Intent started = shadowOf(keywords.getActivity()).peekNextStartedActivity();
        AnalyzeActivity analyze = follow(keywords.getActivity(), AnalyzeActivity.class);
        // The alert is polled until it is showing, since it is not up when the screen starts.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Pressing OK finishes the analysis screen.
        assertTrue(analyze.isFinishing());

        MainActivity main = (MainActivity) keywords.getActivity();
        // The analysis result makes MainActivity switch to the store, which the tag lookup
        // confirms.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(analyze).getResultIntent());
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(SideMenu.STORE.name()) != null);
    }

    /**
     * Joins the text of every TextView under v, depth first, each followed by a space. Unlike
     * shows, it ignores visibility, so cards still fading in count. A view that is neither a
     * TextView nor a ViewGroup gives an empty string.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder all = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) all.append(texts(((ViewGroup) v).getChildAt(i)));
        return all.toString();
    }

    /** The free-energy row opens the ad offer list for the signed-in user. */
    @Test
    public void rewardRowOpensTheOfferList() throws Exception {
        Side.signIn();
        // The store lists its items only once the billing stub is in place.
        BillingStub.install(RuntimeEnvironment.getApplication());
        Fragment store = open(SideMenu.STORE);
        waitForText(store.getView(), "Free energy");
        ListView items = store.getView().findViewById(R.id.store_listview);
        // Index of the store row whose item is "reward". The loop keeps the last match, and the
        // value stays -1 if no row matches.
        int reward = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if ("reward".equals(((com.valralin.bxt.model.Store) items.getAdapter().getItem(i)).getItem())) reward = i;
        }
        // Tapping the row sets the ad session's user name to the signed-in user's id and shows a
        // dialog.
        items.performItemClick(null, reward, reward);
        assertEquals(userId(), TnkSession.getUserName());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
