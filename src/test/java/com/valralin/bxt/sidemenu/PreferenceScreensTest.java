/*
 * Exercises the preference side menu and the screens it leads to. Each test starts from
 * Side.signIn and either opens the menu through MainActivity or builds the inner activity straight
 * from an intent. Row taps use ListView.performItemClick with positions counted within each
 * section's list. Outcomes are read from preferences, from the latest AlertDialog, from the next
 * started intent, or from backend state polled with waitFor. The passcode test runs the lock
 * screen twice, in its save state and then its input state, so the second run checks against the
 * code stored by the first.
 */
package com.valralin.bxt.sidemenu;

import static com.valralin.bxt.sidemenu.Side.open;
import static com.valralin.bxt.sidemenu.Side.shows;
import static com.valralin.bxt.sidemenu.Side.waitFor;
import static com.valralin.bxt.sidemenu.Side.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.valralin.bxt.AppTestRunner;
import com.valralin.bxt.BXTConfig.SideMenu;
import com.valralin.bxt.R;
import com.valralin.bxt.business.LockHandler;
import com.valralin.bxt.business.LoginHandler;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.ui.sidemenu.inneractivity.AboutActivity;
import com.valralin.bxt.ui.sidemenu.inneractivity.LockActivity;
import com.valralin.bxt.ui.sidemenu.inneractivity.ModifyProfileActivity;
import com.valralin.bxt.ui.sidemenu.inneractivity.SignOutActivity;
import com.valralin.bxt.ui.sidemenu.migratioin.MigrationActivity;
import com.valralin.bxt.util.EnumUtil;
import com.valralin.bxt.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The preference screen and what it opens, and the chat migration screens. */
@RunWith(AppTestRunner.class)
public class PreferenceScreensTest {

    /**
     * Message of the most recent AlertDialog as a string. Callers use it only after a tap that
     * shows a dialog.
     */
    private static String lastAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void press(GridView keypad, String digits) {
        for (char c : digits.toCharArray()) {
            // Maps a digit to its keypad cell: '1' to '9' go to positions 0 to 8 and '0' goes to
            // 10. For example, "1234" taps positions 0, 1, 2, 3, and no digit uses position 9.
            int position = c == '0' ? 10 : c - '1';
            // The position doubles as the item id.
            keypad.performItemClick(null, position, position);
        }
    }

    @Test
    public void preferenceListsItsRows() throws Exception {
        Side.signIn();
        Fragment preference = open(SideMenu.PREFERENCE);
        // Waiting on the first row proves the list is filled, so the lock row can then be checked
        // without waiting.
        waitForText(preference.getView(), "Edit profile");
        assertTrue(shows(preference.getView(), "Passcode lock"));
    }

    @Test
    public void togglesSwitchAlarmAndAdultContent() throws Exception {
        Side.signIn();
        Application app = RuntimeEnvironment.getApplication();
        Fragment preference = open(SideMenu.PREFERENCE);
        ListView rows = preference.getView().findViewById(R.id.preference_section0_listview);
        // Row 2 of the first section is the alarm switch. One tap must leave the stored alarm
        // option off.
        rows.performItemClick(null, 2, 2);
        assertFalse(PrefUtil.getAlarmOption(app));

        // Row 4 toggles adult content. The poll then logs in again and reads the stored user, so
        // the change has to reach the user record and not just the screen.
        rows.performItemClick(null, 4, 4);
        waitFor(() -> {
            try {
                return LoginHandler.getInstance(app).login() && UserHandler.getInstance().getUser(app).isAdult();
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The mail app gets the report addressed to support; without one, the alert names the address. */
    @Test
    public void bugReportGoesToTheMailApp() throws Exception {
        Side.signIn();
        Application app = RuntimeEnvironment.getApplication();
        Fragment preference = open(SideMenu.PREFERENCE);
        ListView rows = preference.getView().findViewById(R.id.preference_section1_listview);
        // Row 2 of the second section is the bug report. With no app registered for plain-text
        // sends, the tap only shows an alert naming the support address.
        rows.performItemClick(null, 2, 2);
        assertTrue(lastAlert().contains("support@app.example"));

        // Registers a compose activity with a SEND filter for text/plain in the default category,
        // so the second tap resolves to it.
        ComponentName mail = new ComponentName("com.example.gm", "com.example.gm.ComposeActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        rows.performItemClick(null, 2, 2);
        // getNextStartedActivity removes the intent from the queue. The checks then show it was
        // aimed explicitly at the registered component.
        Intent sent = shadowOf(preference.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(mail, sent.getComponent());
        assertEquals("support@app.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject joins the user's name, the device model, the app version and the user id, in
        // that order.
        assertEquals("Bug report from Alex (" + Build.MODEL + ", version 1.8.16, user "
                + UserHandler.getInstance().getUser(app).getId() + ")", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void profileShowsBothPeople() throws Exception {
        Side.signIn();
        // The profile screen is built directly. The partner's name and the user's name come from
        // the seeded sign-up.
        ModifyProfileActivity profile = Robolectric.buildActivity(ModifyProfileActivity.class).setup().get();
        waitForText(profile.findViewById(R.id.preference_modifyprofile_your), "Sam");
        assertTrue(shows(profile.findViewById(R.id.preference_modifyprofile_user), "Alex"));
    }

    @Test
    public void passcodeIsSetThenAsked() throws Exception {
        Side.signIn();
        Application app = RuntimeEnvironment.getApplication();
        Intent save = new Intent(app, LockActivity.class);
        // The lock mode travels in the intent through EnumUtil. In SAVE mode the screen asks for a
        // new code and then asks for it again.
        EnumUtil.serialize(LockHandler.LockState.SAVE).to(save);
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, save).setup().get();
        waitForText(lock.findViewById(R.id.preference_lock_ginger_textview), "Enter a new 4-digit passcode.");
        GridView keypad = lock.findViewById(R.id.preference_lock_gridview);
        // The first four-digit entry moves the prompt on to the confirmation step.
        press(keypad, "1234");
        waitForText(lock.findViewById(R.id.preference_lock_ginger_textview), "Enter the passcode again.");
        press(keypad, "1234");
        // A matching second entry closes the screen, after which the stored password is the digits
        // entered.
        waitFor(lock::isFinishing);
        assertEquals("1234", LockHandler.getInstance().getLockPassword(app));

        Intent ask = new Intent(app, LockActivity.class);
        // INPUT mode checks an entry against the stored code, so a different code gets the
        // wrong-passcode prompt.
        EnumUtil.serialize(LockHandler.LockState.INPUT).to(ask);
        LockActivity unlock = Robolectric.buildActivity(LockActivity.class, ask).setup().get();
        press(unlock.findViewById(R.id.preference_lock_gridview), "9999");
        waitForText(unlock.findViewById(R.id.preference_lock_ginger_textview), "Wrong passcode");
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        Side.signIn();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Checked without waiting, so the version text must be in place once setup ends.
        assertTrue(shows(about.findViewById(R.id.row_preference_about_version), "Version 1.8.16"));
    }

    @Test
    public void signOutNeedsConsentThenDeletesTheAccount() throws Exception {
        Side.signIn();
        SignOutActivity signOut = Robolectric.buildActivity(SignOutActivity.class).setup().get();
        // Tapping before the consent box is ticked only shows an alert.
        signOut.findViewById(R.id.row_preference_signout_btn).performClick();
        assertEquals("Please tick the box to agree first.", lastAlert());

        // The tick goes through the row's layout rather than the checkbox itself. A reason is
        // typed before the second tap.
        signOut.findViewById(R.id.row_preference_allow_checkbox_layout).performClick();
        ((EditText) signOut.findViewById(R.id.row_preference_signout_reason_edittext)).setText("We use another app");
        signOut.findViewById(R.id.row_preference_signout_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button starts the deletion. Idling runs the click's posted work, and the
        // poll then waits for the final alert.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> lastAlert().equals("Your account was deleted."));
    }

    @Test
    public void migrationGuideOpensFromTheMenu() throws Exception {
        Side.signIn();
        // isHelpPage true opens the guide, which greets the user by name and offers a next step.
        MigrationActivity guide = Robolectric.buildActivity(MigrationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MigrationActivity.class).putExtra("isHelpPage", true)).setup().get();
        waitForText(guide.getWindow().getDecorView(), "Alex, here is how to load your chats.");
        assertTrue(shows(guide.getWindow().getDecorView(), "Next"));
    }

    @Test
    public void sharedChatFileNamesThePartner() throws Exception {
        Side.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // The importer is handed a file path, so storage permissions are granted first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File export = new File(app.getCacheDir(), "talk.txt");
        // The shared chat text with its header prefix reworded. The prompt is expected to name the
        // partner from that file.
        Files.write(export.toPath(), SideMenuListsTest.CHAT.replace("Chat with", "KakaoTalk Chats with").getBytes(StandardCharsets.UTF_8));
        // isHelpPage false switches the screen to import mode. The file URI is passed as a string.
        Intent share = new Intent(app, MigrationActivity.class).putExtra("isHelpPage", false)
                .putExtra("file_path", Uri.fromFile(export).toString());
        MigrationActivity importer = Robolectric.buildActivity(MigrationActivity.class, share).setup().get();
        waitForText(importer.getWindow().getDecorView(), "Load your chats with Sam?");
    }
}
