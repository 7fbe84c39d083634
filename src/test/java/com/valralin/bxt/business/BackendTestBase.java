package com.valralin.bxt.business;

import android.content.Context;
import android.os.Bundle;

import com.valralin.bxt.AppTestRunner;
import com.valralin.bxt.BXTException;
import com.valralin.bxt.model.AnalysisStatus;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.BackendStub;
import stubs.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Starts the backend stand-in, clears it and the handler singletons, and signs a new user up
 * through LoginHandler.createUser as the intro does.
 */
@RunWith(AppTestRunner.class)
public abstract class BackendTestBase {

    /** A chat export: Sam is the partner; 4 messages in March 2017, 1 (two lines) in April. */
    public static final String CHAT = "Chat with Sam\nDate Saved : 2017-04-02 10:00\n\n2017-03-14\n"
            + "2017-03-14 21:41, Sam : I miss you so much\n2017-03-14 21:42, Alex : pizza tonight?\n"
            + "2017-03-14 21:43, Sam : yes pizza and a movie\n2017-03-20 08:00, Alex : coffee first\n"
            + "2017-04-01 09:00, Alex : good night love\nsleep well\n";

    protected Context context;
    protected AnalysisStatus signUpStatus;

    @Before
    public void signUp() throws Exception {
        BackendStub.start();
        BackendStub.reset();
        context = RuntimeEnvironment.getApplication();
        StartApp.Host.newProcess();
        Bundle params = new Bundle();
        params.putString("betweenId", "between-" + getClass().getSimpleName());
        params.putString("accessToken", "access");
        params.putLong("expiresIn", 3600L);
        params.putString("refreshToken", "refresh");
        params.putString("relationshipId", "rel-1");
        signUpStatus = LoginHandler.getInstance(context).createUser(params, "red|mom|kind|funny");
    }

    protected String userId() {
        return UserHandler.getInstance().getUser(context).getId();
    }

    /** Polls until the analysis is no longer running (RUN, RUN, then END or FAIL). */
    protected static AnalysisStatus pollToEnd(Callable<AnalysisStatus> poll) throws Exception {
        AnalysisStatus status = poll.call();
        assertEquals("RUN", status.getStatus());
        for (int i = 0; i < 3; i++) {
            status = poll.call();
            if (!"RUN".equals(status.getStatus())) return status;
        }
        fail("analysis never ended");
        return status;
    }

    protected static String errorOf(Callable<?> call) throws Exception {
        try {
            call.call();
        } catch (BXTException e) {
            return e.getMessage();
        }
        fail("no error");
        return null;
    }
}
