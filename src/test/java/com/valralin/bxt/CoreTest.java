/*
 * Checks two core behaviours under AppTestRunner. An AsyncTaskResult built from a status-only
 * BXTException must expose that status code. BXTConfig.url must swap only the scheme, host and
 * port when the server system property is set.
 */
package com.valralin.bxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.valralin.bxt.model.AsyncTaskResult;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class CoreTest {

    /** The 400/406/409 checks of Splash, Intro and CardDetail read the code of getBXTError(). */
    @Test
    public void statusOnlyErrorReachesCodeChecks() {
        AsyncTaskResult<String> r = new AsyncTaskResult<>(new BXTException(406));
        assertNotNull(r.getBXTError());
        assertEquals(406, r.getBXTError().getCode());
    }

    @Test
    public void serverSettingReplacesHostOnly() {
        // Saves the property and restores it in finally, so the override cannot leak into later
        // tests in the same JVM.
        String old = System.getProperty(BXTConfig.SERVER_PROPERTY);
        try {
            System.clearProperty(BXTConfig.SERVER_PROPERTY);
            assertEquals("https://api.bxt.example/api/%s/faq", BXTConfig.url("https://api.bxt.example/api/%s/faq"));
            System.setProperty(BXTConfig.SERVER_PROPERTY, "http://127.0.0.1:9");
            assertEquals("http://127.0.0.1:9/api/%s/faq", BXTConfig.url("https://api.bxt.example/api/%s/faq"));
        } finally {
            if (old == null) System.clearProperty(BXTConfig.SERVER_PROPERTY); else System.setProperty(BXTConfig.SERVER_PROPERTY, old);
        }
    }
}
