package com.valralin.bxt.start;

import android.app.Application;

import com.valralin.bxt.AppTestRunner;
import com.valralin.bxt.business.LoginHandler;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import stubs.BackendStub;
import stubs.StartApp;

/**
 * Shared setup of the start-chain tests: a new process (the app's singletons start empty),
 * the backend, partner-app and billing stand-ins, and the start's host, which runs the activities the
 * app starts and hands results back.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class StartBase {

    /** The account the partner app on the device signs in with (OAuthStub's user). */
    protected static final String PARTNER_USER = "between-user-1";

    protected StartApp.Host host;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        StartApp.Host.newProcess();
        BackendStub.reset();
        host = new StartApp.Host(false);
        app = host.app;
    }

    /** Closes the activities, so no polling or sign-up of this test runs on into the next. */
    @After
    public void closeActivities() {
        host.closeAll();
    }

    /** A login stored on this device for an account the server knows, as a finished sign-up leaves it. */
    protected void storedLogin(String betweenId) {
        UserHandler.getInstance().setUser(app, BackendStub.seedUser(betweenId));
        LoginHandler.getInstance(app).setGingerDone();
    }

    protected User user() {
        return UserHandler.getInstance().getUser(app);
    }

    /** Sends the launcher intent and runs the app until the named activity is on top. */
    protected void launchUntil(String activity, long maxMs) {
        host.launch();
        host.waitFor(activity, () -> host.topIs(activity), maxMs);
    }
}
