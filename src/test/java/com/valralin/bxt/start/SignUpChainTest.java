/*
 * Sign-up tests on StartBase's host, from the questionnaire through to the first analysis. The
 * first two tests drive the intro and the partner-app authorization from a fresh install. The last
 * two begin from signedUp, an account created straight through LoginHandler. They then check which
 * stage the launch resumes at, using the "login_type" extra and what reaches the backend stub.
 */
package com.valralin.bxt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.valralin.bxt.R;
import com.valralin.bxt.business.LoginHandler;
import com.valralin.bxt.business.ProfileHandler;
import com.valralin.bxt.util.PrefUtil;

import org.junit.Test;

import stubs.PartnerAppStub;
import stubs.StartApp.User;

/** Sign-up: questionnaire and consent, authorization and account creation, profile questions, first analysis. */
public class SignUpChainTest extends StartBase {

    @Test
    public void questionnaireChecksAnswersAndConsentThenAsksThePartnerApp() {
        launchUntil("IntroActivity", 20000);
        // The questionnaire answers include rejected choices, so the alerts checked below must
        // have been shown on the way.
        User.answerQuestionnaire(host, true);
        host.waitFor("the profile questions", () -> host.top().findViewById(R.id.intro_ginger_reply_layout) != null, 20000);

        assertTrue(host.alerts.contains(app.getString(R.string.intro_between_choice_false)));
        assertTrue(host.alerts.contains(app.getString(R.string.intro_between_service_confirm_false)));
        // The partner app is asked through its authorize action once the consent is given.
        assertTrue(host.asked.stream().anyMatch(i -> PartnerAppStub.ACTION_AUTHORIZE.equals(i.getAction())));
    }

    @Test
    public void refusedAuthorizationCanBeRetriedAndTheApprovalCreatesTheAccount() {
        launchUntil("IntroActivity", 20000);
        // The host refuses the first authorization request, so the app reports an error and has to
        // retry.
        host.refusals = 1;
        User.answerQuestionnaire(host, false);
        host.waitFor("the refusal alert", () -> !host.alerts.isEmpty(), 20000);
        assertEquals(app.getString(R.string.err_unknown_or_needbetweenupdate), host.alerts.get(0));
        host.dismissDialog();

        // Tapping connect again retries the authorization, and this time the host approves.
        host.top().findViewById(R.id.inc_intro_between_connect).performClick();
        // A stored analysis status marks that the account has been created on the server.
        host.waitFor("the account", () -> PrefUtil.getGingerAnalysisStatus(app) != null, 30000);
        assertTrue(LoginHandler.getInstance(app).isBetweenLogin());
        assertEquals(PARTNER_USER, user().getBetweenId());
        host.waitFor("the profile questions", () -> host.top().findViewById(R.id.intro_ginger_viewpager).getVisibility() == View.VISIBLE, 30000);
    }

    @Test
    public void profileAnswersReachTheServerWhenStartedAsStartSetuser() throws Exception {
        signedUp();
        launchUntil("IntroActivity", 20000);
        // An account without profile answers resumes the intro at the profile stage, marked
        // "start_setuser".
        assertEquals("start_setuser", host.top().getIntent().getStringExtra("login_type"));
        User.answerProfile(host, true);
        host.waitFor("the loading screen", () -> host.topIs("MainActivity")
                || host.top().getWindow().getDecorView().findViewWithTag("full_loading_view") != null, 20000);

        // The alert shows that an answer was left unselected along the way, before the profile was
        // sent.
        assertTrue(host.alerts.contains(app.getString(R.string.intro_reply_not_select)));
        String profile = ProfileHandler.getProfile(app);
        // The birthday read back from the server proves that the answers were saved.
        assertEquals("19910514", ProfileHandler.getProfileUserFromResult(app, profile, "user").getBirthday());
    }

    @Test
    public void firstAnalysisLoadsUntilItEndsThenOpensMainWhenStartedAsStartLoading() throws Exception {
        signedUp();
        Bundle profile = new Bundle();
        for (String k : new String[] {"userBirthday", "yourBirthday", "relationday"}) {
            profile.putString(k, "19900101");
        }
        profile.putString("married", "false");
        // The status id comes from the account signedUp created, linking the profile to that
        // analysis.
        profile.putString("analysisStatusId", LoginHandler.getInstance(app).getGingerAnlysisStatus().getId());
        LoginHandler.getInstance(app).createGinger(profile);
        LoginHandler.getInstance(app).setUserSettingDone(true);

        launchUntil("MainActivity", 60000);
        // Some launch along the way asked for the intro in "start_loading" mode, which shows the
        // loading screen.
        assertTrue(host.asked.stream().anyMatch(i -> "start_loading".equals(i.getStringExtra("login_type"))));
        assertTrue(LoginHandler.getInstance(app).getGingerDone());
        // Finishing the first analysis leaves the tutorial at step 1.
        assertEquals(1, PrefUtil.getTutorialStep(app));
    }

    /** The account as the partner app's approval and POST /api/me leave it, before the profile questions. */
    private void signedUp() throws Exception {
        Bundle tokens = new Bundle();
        // nanoTime gives every run its own id, so each call signs up a new account.
        tokens.putString("betweenId", "b-" + System.nanoTime());
        tokens.putString("accessToken", "at");
        tokens.putString("refreshToken", "rt");
        tokens.putString("relationshipId", "r1");
        LoginHandler.getInstance(app).createUser(tokens, "red|kind");
    }
}
