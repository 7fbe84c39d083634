/*
 * Drives NetUtil through real handler calls against BackendStub to check session handling. A call
 * made after every session has ended still succeeds. A revoked stored token ends in code 406, and
 * a minimum version above the app's ends in 409 with an update URL in the message.
 */
package com.valralin.bxt.business;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.util.NetUtil;

import org.json.JSONObject;
import org.junit.Test;

import stubs.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** NetUtil's session handling: relogin and retry on 401, and the server's refusals. */
public class NetUtilTest extends BackendTestBase {

    @Test
    public void expiredSessionIsRenewedByReloginAndTheCallRetried() throws Exception {
        // Sessions end but tokens stay valid, so relogin can succeed; both a handler call and a
        // direct NetUtil.findOne must come back with a result.
        BackendStub.endSessions();
        assertNotNull(WishHandler.getWishList(context));
        assertNotNull(new NetUtil(context).findOne("/api/" + userId() + "/home", NetUtil.Type.GET, false));
    }

    @Test
    public void rejectedStoredTokenEndsInA406() throws Exception {
        // Revoking first leaves the relogin after the ended session nothing valid to use.
        BackendStub.revokeStoredTokens();
        BackendStub.endSessions();
        try {
            WishHandler.getWishList(context);
            fail();
        } catch (BXTException e) {
            assertEquals(406, e.getCode());
        }
    }

    @Test
    public void olderVersionGetsTheForcedUpdate() throws Exception {
        // 99.0 becomes the minimum version and is expected to exceed the app's version.
        BackendStub.setMinVersion("99.0");
        try {
            WishHandler.getWishList(context);
            fail();
        } catch (BXTException e) {
            assertEquals(409, e.getCode());
            // The 409 message is JSON whose updateUrl ends in /update.
            assertTrue(new JSONObject(e.getMessage()).getString("updateUrl").endsWith("/update"));
        }
    }
}
