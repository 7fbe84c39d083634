/*
 * Start-chain tests that set up a stored login or backend state, launch the app through
 * StartBase's host and wait for IntroActivity or MainActivity. They then check the tokens and
 * login state the launch left behind.
 */
package com.valralin.bxt.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.valralin.bxt.business.LoginHandler;
import com.valralin.bxt.business.ProfileHandler;
import com.valralin.bxt.util.PrefUtil;

import org.junit.Test;

import stubs.BackendStub;

/** Launch and auto-login, re-authorization after 406, silent relogin, logout. */
public class LoginChainTest extends StartBase {

    @Test
    public void launchWithoutLoginShowsTheIntroAndWithLoginTheHomeFeed() {
        launchUntil("IntroActivity", 20000);
        host.closeAll();

        storedLogin("b-launch");
        PrefUtil.setHasOwnedProduct(app, true); // purchase recovery asks the (unpaid) store first
        launchUntil("MainActivity", 30000);
        // Reaching MainActivity is not enough: the feed must show a text starting with "Welcome".
        host.waitFor("the home feed", () -> host.texts().stream().anyMatch(t -> t.startsWith("Welcome")), 20000);
    }

    @Test
    public void rejectedStoredLoginReauthorizesAndLogsInWithFreshTokens() {
        storedLogin(PARTNER_USER);
        // The token is saved before it is revoked, so the test can show that a new one replaced
        // it.
        String rejected = user().getStoredToken();
        BackendStub.revokeStoredTokens();

        launchUntil("MainActivity", 40000);
        assertNotNull(user().getStoredToken());
        assertNotEquals(rejected, user().getStoredToken());
    }

    @Test
    public void secondRejectionLogsOutAndShowsTheIntro() {
        storedLogin(PARTNER_USER);
        BackendStub.reset(); // the server no longer knows the account: both logins answer 406

        host.launch();
        host.waitFor("the full intro", () -> host.topIs("IntroActivity")
                && !host.top().getIntent().hasExtra("login_type"), 60000);
        assertFalse(LoginHandler.getInstance(app).isBetweenLogin());
    }

    @Test
    public void expiredSessionLogsInAgainSilentlyAndRetries() throws Exception {
        storedLogin("b-relogin");
        // Logging in first gives a live session that endSessions can then end.
        LoginHandler.getInstance(app).login();
        BackendStub.endSessions(); // the next call gets 401

        // getProfile must return a profile after relogging in on its own behind the 401.
        assertNotNull(ProfileHandler.getProfile(app));
    }

    @Test
    public void logoutClearsTheLoginAndTheNextLaunchShowsTheIntro() {
        storedLogin("b-logout");
        launchUntil("MainActivity", 30000);
        host.closeAll();

        LoginHandler.getInstance(app).logout();
        // Logout removes the stored user JSON, so the next launch has no login and shows the
        // intro.
        assertNull(PrefUtil.getUserJsonStr(app));
        launchUntil("IntroActivity", 20000);
    }
}
