package com.valralin.bxt.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valralin.bxt.AppTestRunner;
import com.valralin.bxt.BXTException;
import com.valralin.bxt.business.StoreHandler;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.business.store.IabHelper;
import com.valralin.bxt.business.store.IabResult;
import com.valralin.bxt.business.store.Inventory;
import com.valralin.bxt.business.store.Purchase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.BackendStub;
import stubs.BillingStub;

/**
 * In-app billing (J34, and J01's check of pending purchases) against the Play Store stand-in,
 * driven the way SplashActivity and StoreFragment drive IabHelper.
 */
@RunWith(AppTestRunner.class)
public class BillingTest {

    /** A Play Store that takes payment: only tests make one. */
    static class PaidStore extends BillingStub {
        PaidStore(Application app) {
            install(app, this);
        }

        @Override
        protected boolean paid() {
            return true;
        }
    }

    /** Passes its activity results to the helper, as MainActivity passes them to StoreFragment. */
    public static class Host extends Activity {
        IabHelper helper;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (!helper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Object[] got = new Object[2];

    private static void await(Object[] slot) throws InterruptedException {
        for (int i = 0; i < 500 && slot[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private IabHelper setUpHelper() throws InterruptedException {
        final IabHelper helper = new IabHelper(app, "");
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                got[0] = result;
            }
        });
        await(got);
        assertTrue(((IabResult) got[0]).isSuccess());
        return helper;
    }

    private List<Purchase> owned(IabHelper helper) throws InterruptedException {
        final Object[] inv = new Object[2];
        helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                inv[1] = inventory;
                inv[0] = result;
            }
        });
        await(inv);
        assertTrue(((IabResult) inv[0]).isSuccess());
        return ((Inventory) inv[1]).getAllPurchases();
    }

    private Object[] buy(IabHelper helper, String sku) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.helper = helper;
        final Object[] bought = new Object[2];
        helper.launchPurchaseFlow(host, sku, 1001, new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                bought[1] = info;
                bought[0] = result;
            }
        }, "");
        assertTrue(BillingStub.answerPurchase(host));
        return bought;
    }

    /** J01: with the store installed, setup and the inventory query end, with nothing pending. */
    @Test
    public void setupFindsEmptyInventory() throws Exception {
        BillingStub.install(app);
        IabHelper helper = setUpHelper();
        assertEquals(0, owned(helper).size());
        helper.dispose();
    }

    /** Without a billing service, setup still reports (a failure), so Splash's wait ends. */
    @Test
    public void setupWithoutStoreFails() throws Exception {
        new IabHelper(app, "").startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                got[0] = result;
            }
        });
        await(got);
        assertTrue(((IabResult) got[0]).isFailure());
    }

    /** J34 unpaid: the store's buy screen ends cancelled (-1005) and nothing is owned. */
    @Test
    public void unpaidPurchaseIsCancelled() throws Exception {
        BillingStub.install(app);
        IabHelper helper = setUpHelper();
        Object[] bought = buy(helper, "e01");
        assertEquals(-1005, ((IabResult) bought[0]).getResponse());
        assertNull(bought[1]);
        assertEquals(0, owned(helper).size());
    }

    /**
     * J34 paid: the server takes the store-signed purchase (and only that) and adds its energy;
     * the purchase stays owned, as Splash finds it, until consumed.
     */
    @Test
    public void paidPurchaseIsVerifiedThenConsumed() throws Exception {
        new PaidStore(app);
        BackendStub.start();
        BackendStub.reset();
        String user = BackendStub.seedUser("billing");
        UserHandler.getInstance().setUser(app, user);
        String id = new JSONObject(user).getString("id");
        IabHelper helper = setUpHelper();
        Object[] bought = buy(helper, "energy_30");
        assertTrue(((IabResult) bought[0]).isSuccess());
        Purchase purchase = (Purchase) bought[1];

        int energy = BackendStub.getEnergy(id);
        try {
            StoreHandler.buyStoreItem(app, purchase.getOriginalJson(), "forged");
            fail();
        } catch (BXTException e) {
            assertEquals("signaturefalse", e.getMessage());
        }
        StoreHandler.buyStoreItem(app, purchase.getOriginalJson(), purchase.getSignature());
        assertEquals(energy + 30, BackendStub.getEnergy(id));

        List<Purchase> pending = owned(helper);
        assertEquals(1, pending.size());
        final Object[] consumed = new Object[2];
        helper.consumeAsync(pending, new IabHelper.OnConsumeMultiFinishedListener() {
            public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                consumed[0] = results;
            }
        });
        await(consumed);
        assertTrue(((List<IabResult>) consumed[0]).get(0).isSuccess());
        assertEquals(0, owned(helper).size());
    }
}
