/*
 * Checks where SplashActivity sends a user with no stored account and one with a stored account.
 * It also checks what IntroActivity says first in its two entry modes, and that AboutDialog
 * renders the terms. Each test sets stored state with Screens.freshStart or Screens.signIn before
 * building the activity, because these screens act on that state during setup.
 */
package com.valralin.bxt.ui;

import static com.valralin.bxt.ui.Screens.app;
import static com.valralin.bxt.ui.Screens.shows;
import static com.valralin.bxt.sidemenu.Side.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.valralin.bxt.business.LoginHandler;
import com.valralin.bxt.ui.dialog.AboutDialog;
import com.valralin.bxt.ui.intro.IntroActivity;
import com.valralin.bxt.ui.intro.SplashActivity;
import com.valralin.bxt.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.valralin.bxt.AppTestRunner;

/** The launcher screen, the intro questionnaires and the terms dialog. */
@RunWith(AppTestRunner.class)
public class IntroScreensTest {

    @Test
    public void splashSendsNewUserToIntro() throws Exception {
        Screens.freshStart();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits with peek so the start is not consumed before the class check reads it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(IntroActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashLogsStoredUserIn() throws Exception {
        Screens.signIn(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introAsksTheFirstQuestion() throws Exception {
        Screens.freshStart();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        waitFor(() -> shows(intro.getWindow().getDecorView(), "I am Ginger"));
    }

    @Test
    public void profileQuestionsGreetTheUser() throws Exception {
        Screens.signIn(null);
        // Stores a running analysis status, then opens the intro with the start_setuser login
        // type. The greeting must name the stored user.
        LoginHandler.getInstance(app()).setGingerAnlysisStatus("{\"id\":\"a1\",\"status\":\"RUNNING\"}");
        Intent intent = new Intent(app(), IntroActivity.class).putExtra("login_type", "start_setuser");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        waitFor(() -> shows(intro.getWindow().getDecorView(), "Nice to meet you, Alex"));
    }

    @Test
    public void termsDialogShowsTheTerms() throws Exception {
        Screens.freshStart();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Bundle args = new Bundle();
        // With isService set, the dialog must show the terms. The test waits for one section
        // heading, then checks that the title is shown as well.
        args.putBoolean("isService", true);
        AboutDialog dialog = new AboutDialog();
        dialog.setArguments(args);
        // Shown on the intro's fragment manager, since a fresh start leaves no main screen to host
        // it.
        dialog.show(intro.getSupportFragmentManager(), "dialog");
        waitFor(() -> dialog.getView() != null && shows(dialog.getView(), "Energy and purchases"));
        assertTrue(shows(dialog.getView(), "Terms of service"));
    }
}
