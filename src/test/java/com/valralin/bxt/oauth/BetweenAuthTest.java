/*
 * Opens IntroActivity under Robolectric with the only_between login type and lets PartnerAppStub
 * approve, refuse or cancel the request. It then reads the finished activity's result code and
 * result intent. awaitFinish and Outcome.await both idle the main looper between short sleeps,
 * because the SDK answers asynchronously. The refresh test reuses the refresh token from a first
 * approval with a separately built Between client.
 */
package com.valralin.bxt.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.valralin.bxt.AppTestRunner;
import com.valralin.bxt.ui.intro.IntroActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kr.co.talvatix.between.sdk.service.oauth.Between;
import kr.co.talvatix.between.sdk.service.oauth.BetweenAuthResult;
import kr.co.talvatix.between.sdk.service.oauth.BetweenCallback;
import kr.co.talvatix.between.sdk.service.oauth.BetweenError;
import stubs.BackendStub;
import stubs.OAuthStub;
import stubs.PartnerAppStub;

/**
 * Sign-in with the partner app through the Between SDK: IntroActivity opened for the
 * re-authorization ("only_between") asks the partner app at once and returns the tokens or the
 * error to its caller; the SDK's token refresh. Against the OAuth and partner-app stand-ins.
 */
@RunWith(AppTestRunner.class)
public class BetweenAuthTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // BackendStub is started before every test.
        BackendStub.start();
    }

    private static IntroActivity openForReauthorization() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class)
                .putExtra("login_type", "only_between");
        // setup() takes the activity through create, start and resume, so it has already asked the
        // partner app when it is returned.
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    private static void awaitFinish(Activity activity) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 seconds plus idle time, before the assertion
        // below fails.
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            // Idling runs the callbacks posted to the main thread in the meantime; the activity
            // can finish only through them.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void approvalReturnsTheIssuedTokens() throws Exception {
        PartnerAppStub.install(app);
        IntroActivity intro = openForReauthorization();
        assertTrue(PartnerAppStub.approve(intro));
        awaitFinish(intro);

        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        // The tokens come back as one bundle under betweenLoginBundle.
        Bundle tokens = shadowOf(intro).getResultIntent().getBundleExtra("betweenLoginBundle");
        assertTrue(OAuthStub.isIssuedAccessToken(tokens.getString("accessToken")));
        assertEquals("between-user-1", tokens.getString("betweenId"));
        assertEquals("between-couple-1", tokens.getString("relationshipId"));
        assertTrue(tokens.getLong("expiresIn") > 0);
        assertTrue(tokens.getString("refreshToken").length() > 0);
    }

    @Test
    public void missingRefusedOrCancelledPartnerAppReturnsTheError() throws Exception {
        // PartnerAppStub isn't installed yet, so the activity finishes with BETWEEN_NOT_FOUND.
        IntroActivity intro = openForReauthorization();
        awaitFinish(intro);
        assertEquals("BETWEEN_NOT_FOUND", shadowOf(intro).getResultIntent().getStringExtra("returnError"));

        PartnerAppStub.install(app);
        intro = openForReauthorization();
        assertTrue(PartnerAppStub.refuse(intro));
        awaitFinish(intro);
        // A refusal gives RESULT_CANCELED with NOT_ALLOWED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(intro).getResultCode());
        assertEquals("NOT_ALLOWED", shadowOf(intro).getResultIntent().getStringExtra("returnError"));

        // The partner app is still installed here; a cancelled request reports
        // NO_RESPONSE_FROM_BETWEEN.
        intro = openForReauthorization();
        assertTrue(PartnerAppStub.cancel(intro));
        awaitFinish(intro);
        assertEquals("NO_RESPONSE_FROM_BETWEEN", shadowOf(intro).getResultIntent().getStringExtra("returnError"));
    }

    /** Keeps what the SDK reports. */
    static class Outcome implements BetweenCallback {
        /**
         * Last callback received: the string success, a refresh result or an error. null means
         * nothing has arrived yet.
         */
        Object got;

        public void onAuthSuccess(BetweenAuthResult result) {
            // Records only that this callback came, not its result.
            got = "success";
        }

        public void onAuthRefresh(BetweenAuthResult result) {
            got = result;
        }

        public void onAuthFail(BetweenError error) {
            got = error;
        }

        /**
         * Idles for up to 1000 rounds until a callback arrives, and returns null if none does. It
         * resets got so the same Outcome serves the next call.
         */
        Object await() throws InterruptedException {
            for (int i = 0; i < 1000 && got == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            Object result = got;
            got = null;
            return result;
        }
    }

    @Test
    public void refreshRenewsTheAccessToken() throws Exception {
        PartnerAppStub.install(app);
        IntroActivity intro = openForReauthorization();
        assertTrue(PartnerAppStub.approve(intro));
        awaitFinish(intro);
        Bundle first = shadowOf(intro).getResultIntent().getBundleExtra("betweenLoginBundle");

        // A new client is built here, and only its refresh call is used.
        Between between = new Between(app, "YOUR_BETWEEN_CLIENT_ID", "YOUR_BETWEEN_CLIENT_SECRET");
        Outcome outcome = new Outcome();
        between.startAuthRefresh(first.getString("refreshToken"), outcome);
        BetweenAuthResult renewed = (BetweenAuthResult) outcome.await();
        // The refresh must issue a different access token, one that OAuthStub recognises as
        // issued.
        assertNotEquals(first.getString("accessToken"), renewed.getAccessToken());
        assertTrue(OAuthStub.isIssuedAccessToken(renewed.getAccessToken()));

        between.startAuthRefresh("refresh-unknown", outcome);
        // An unknown refresh token fails through onAuthFail with FAILED_TO_REQUEST_ACCESS_TOKEN.
        assertEquals(BetweenError.FAILED_TO_REQUEST_ACCESS_TOKEN, outcome.await());
    }
}
