package com.valralin.bxt.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.valralin.bxt.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import kr.co.talvatix.between.sdk.service.oauth.Between;
import kr.co.talvatix.between.sdk.service.oauth.BetweenAuthResult;
import kr.co.talvatix.between.sdk.service.oauth.BetweenCallback;
import kr.co.talvatix.between.sdk.service.oauth.BetweenError;
import stubs.BackendStub;
import stubs.OAuthStub;
import stubs.PartnerAppStub;

/**
 * Sign-in with the partner app (J03, J06's re-authorization) through the Between SDK, called the
 * way IntroActivity calls it, against the OAuth and partner-app stand-ins.
 */
@RunWith(AppTestRunner.class)
public class BetweenAuthTest {

    /** Calls the SDK as IntroActivity does: its scopes, client literals and 17-bit request-code remap. */
    public static class Host extends FragmentActivity implements BetweenCallback {
        Between between;
        int betweenRequestCode;
        final Object[] outcome = new Object[1];

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            between = new Between(this, "YOUR_BETWEEN_CLIENT_ID", "YOUR_BETWEEN_CLIENT_SECRET");
        }

        void callBetweenLogin() {
            Set<String> scopes = new HashSet<String>();
            scopes.add("READ_USER_PROFILE");
            scopes.add("READ_PARTNER_PROFILE");
            scopes.add("READ_USER_MESSAGES");
            scopes.add("READ_RELATIONSHIP_PHOTOS");
            scopes.add("READ_RELATIONSHIP_MEMOS");
            between.startAuth(scopes, this, this);
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            if (requestCode != -1 && (requestCode & 0xFFFF0000) != 0) {
                betweenRequestCode = requestCode;
                requestCode = 0;
            }
            super.startActivityForResult(intent, requestCode);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            between.onActivityResult(requestCode != 0 ? requestCode : betweenRequestCode, resultCode, data, this);
        }

        public void onAuthSuccess(BetweenAuthResult result) {
            outcome[0] = result;
        }

        public void onAuthRefresh(BetweenAuthResult result) {
            outcome[0] = new Object[] {result};
        }

        public void onAuthFail(BetweenError error) {
            outcome[0] = error;
        }

        Object await() throws InterruptedException {
            for (int i = 0; i < 1000 && outcome[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            Object got = outcome[0];
            outcome[0] = null;
            return got;
        }
    }

    private Host host;

    @Before
    public void setUp() {
        BackendStub.start();
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @Test
    public void approvalEndsWithTheIssuedTokens() throws Exception {
        PartnerAppStub.install(RuntimeEnvironment.getApplication());
        host.callBetweenLogin();
        assertTrue(PartnerAppStub.approve(host));

        BetweenAuthResult result = (BetweenAuthResult) host.await();
        assertTrue(OAuthStub.isIssuedAccessToken(result.getAccessToken()));
        assertEquals("between-user-1", result.getUserId());
        assertEquals("between-couple-1", result.getRelationshipId());
        assertTrue(result.getExpiresIn() > 0);
        assertTrue(result.getRefreshToken().length() > 0);
    }

    @Test
    public void missingRefusedOrCancelledPartnerAppReachesTheErrorPath() throws Exception {
        host.callBetweenLogin();
        assertEquals(BetweenError.BETWEEN_NOT_FOUND, host.await());

        PartnerAppStub.install(RuntimeEnvironment.getApplication());
        host.callBetweenLogin();
        assertTrue(PartnerAppStub.refuse(host));
        assertEquals(BetweenError.NOT_ALLOWED, host.await());

        host.callBetweenLogin();
        assertTrue(PartnerAppStub.cancel(host));
        assertEquals(BetweenError.NO_RESPONSE_FROM_BETWEEN, host.await());
    }

    @Test
    public void refreshRenewsTheAccessToken() throws Exception {
        PartnerAppStub.install(RuntimeEnvironment.getApplication());
        host.callBetweenLogin();
        assertTrue(PartnerAppStub.approve(host));
        BetweenAuthResult first = (BetweenAuthResult) host.await();

        host.between.startAuthRefresh(first.getRefreshToken(), host);
        BetweenAuthResult renewed = (BetweenAuthResult) ((Object[]) host.await())[0];
        assertNotEquals(first.getAccessToken(), renewed.getAccessToken());
        assertTrue(OAuthStub.isIssuedAccessToken(renewed.getAccessToken()));

        host.between.startAuthRefresh("refresh-unknown", host);
        assertEquals(BetweenError.FAILED_TO_REQUEST_ACCESS_TOKEN, host.await());
    }
}
