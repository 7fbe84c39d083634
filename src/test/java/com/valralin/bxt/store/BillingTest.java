package com.valralin.bxt.store;

import static com.valralin.bxt.sidemenu.Side.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.valralin.bxt.AppTestRunner;
import com.valralin.bxt.BXTConfig.SideMenu;
import com.valralin.bxt.R;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.business.store.IabHelper;
import com.valralin.bxt.business.store.IabResult;
import com.valralin.bxt.business.store.Purchase;
import com.valralin.bxt.model.Store;
import com.valralin.bxt.sidemenu.Side;
import com.valralin.bxt.ui.intro.SplashActivity;
import com.valralin.bxt.ui.main.MainActivity;
import com.valralin.bxt.ui.main.reward.EnergyRecieveActivity;
import com.valralin.bxt.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.BackendStub;
import stubs.BillingStub;

/**
 * In-app billing against the Play Store stand-in: the store screen's purchase with the
 * energy screen it leads to, and the splash's check of pending purchases.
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
            helper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private String userId;

    /** A past sign-up on the backend, logged in as the splash does, with fresh handler singletons. */
    private void signIn() throws Exception {
        Side.signIn();
        userId = UserHandler.getInstance().getUser(app).getId();
    }

    /** Waits for an activity start of the class, passing over other starts (the store's buy screen). */
    private static Intent started(Activity from, Class<?> cls) throws InterruptedException {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the store side menu and taps the pack with the sku, as the user does. */
    private MainActivity tapInStore(String sku) throws InterruptedException {
        Fragment store = Side.open(SideMenu.STORE);
        final ListView list = store.getView().findViewById(R.id.store_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Store) list.getAdapter().getItem(i)).getItem().equals(sku)) list.performItemClick(null, i, i);
        }
        return (MainActivity) store.getActivity();
    }

    /** Unpaid: the buy screen ends cancelled, the cancel alert shows and nothing is bought. */
    @Test
    public void unpaidPurchaseEndsCancelled() throws Exception {
        signIn();
        BillingStub.install(app);
        int energy = BackendStub.getEnergy(userId);
        MainActivity main = tapInStore("energy_30");
        assertTrue(BillingStub.answerPurchase(main));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.err_cancel_purchase), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(PrefUtil.hasOwnedProduct(app));
        assertEquals(energy, BackendStub.getEnergy(userId));
    }

    /** Paid: the server takes the purchase, it is consumed and the energy screen shows it. */
    @Test
    public void paidPurchaseShowsNewEnergy() throws Exception {
        signIn();
        new PaidStore(app);
        int energy = BackendStub.getEnergy(userId);
        MainActivity main = tapInStore("energy_30");
        assertTrue(BillingStub.answerPurchase(main));
        Intent reward = started(main, EnergyRecieveActivity.class);
        assertEquals(energy + 30, BackendStub.getEnergy(userId));
        assertFalse(PrefUtil.hasOwnedProduct(app));
        EnergyRecieveActivity screen = Robolectric.buildActivity(EnergyRecieveActivity.class, reward).setup().get();
        TextView text = screen.findViewById(R.id.dialog_reward_energy_text);
        assertEquals(app.getString(R.string.reward_dialog_description, 30), text.getText().toString());
    }

    /** A reward arriving while the energy screen is on top (singleTop) replaces the amount. */
    @Test
    public void energyScreenOnTopShowsNextReward() throws Exception {
        Intent first = new Intent(app, EnergyRecieveActivity.class).putExtra("newEnergy", 5);
        EnergyRecieveActivity screen = Robolectric.buildActivity(EnergyRecieveActivity.class, first).setup()
                .newIntent(new Intent(first).putExtra("newEnergy", 7)).get();
        TextView text = screen.findViewById(R.id.dialog_reward_energy_text);
        assertEquals(app.getString(R.string.reward_dialog_description, 7), text.getText().toString());
    }

    /** With the owned-product flag set and nothing pending, the splash check ends and login goes on. */
    @Test
    public void splashWithNothingPendingGoesOn() throws Exception {
        signIn();
        BillingStub.install(app);
        PrefUtil.setHasOwnedProduct(app, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        started(splash, MainActivity.class);
    }

    /** A purchase left unconsumed is sent to the server, consumed, and its energy stored. */
    @Test
    public void splashRecoversPendingPurchase() throws Exception {
        signIn();
        new PaidStore(app);
        int energy = BackendStub.getEnergy(userId);
        // an earlier session bought energy_10 and ended before the server call
        final IabHelper helper = new IabHelper(app, "");
        final Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.helper = helper;
        final Purchase[] bought = new Purchase[1];
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                helper.launchPurchaseFlow(host, "energy_10", 1001, new IabHelper.OnIabPurchaseFinishedListener() {
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        bought[0] = info;
                    }
                }, "");
            }
        });
        waitFor(() -> shadowOf(host).getLastIntentSenderRequest() != null);
        assertTrue(BillingStub.answerPurchase(host));
        helper.dispose();
        PrefUtil.setHasOwnedProduct(app, true);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        started(splash, MainActivity.class);
        assertEquals(energy + 10, BackendStub.getEnergy(userId));
        assertEquals(energy + 10, UserHandler.getInstance().getUser(app).getEnergy());
        assertFalse(PrefUtil.hasOwnedProduct(app));
    }

    /** Without a billing service on the device: setup fails, and the login still goes on. */
    @Test
    public void splashWithoutBillingServiceGoesOn() throws Exception {
        signIn();
        PrefUtil.setHasOwnedProduct(app, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        started(splash, MainActivity.class);
    }
}
