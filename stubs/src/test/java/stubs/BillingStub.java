// Stand-in for the Play Store's in-app billing service (tests and the start only); answers unpaid.
package stubs;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Play Store's in-app billing service (IInAppBillingService, API 3) and its buy
 * screen, for the start and the tests. install() makes it the service that answers the billing bind
 * intent, as on a device with the Play Store. It takes no payment: nothing is owned and every buy
 * screen ends cancelled, as when the user backs out of it. Only a test's subclass whose paid()
 * answers true gets purchases; those are signed with this stand-in's key (see verify, for the
 * backend stand-in) and stay owned until consumed.
 */
public class BillingStub extends IInAppBillingService.Stub {

    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";
    private static final String VENDING = "com.android.vending";

    private static BillingStub installed;
    private static KeyPair keys;

    private Application app;
    // purchase token -> {sku, purchase data, signature}
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private int orders;
    private ShadowActivity.IntentSenderRequest answered;

    protected BillingStub() {
    }

    /** Whether the store takes payment for a purchase: never, here. */
    protected boolean paid() {
        return false;
    }

    public static void install(Application app) {
        install(app, new BillingStub());
    }

    protected static void install(Application app, BillingStub store) {
        store.app = app;
        installed = store;
        Intent bind = new Intent(BIND_ACTION).setPackage(VENDING);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(VENDING, "com.android.vending.billing.InAppBillingService"), store);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle b = new Bundle();
        for (String[] p : owned.values()) {
            if (p[0].equals(sku)) {
                b.putInt("RESPONSE_CODE", 7); // item already owned
                return b;
            }
        }
        Intent buy = new Intent(PURCHASE_ACTION).setPackage(VENDING).putExtra("sku", sku)
                .putExtra("packageName", packageName).putExtra("developerPayload", developerPayload);
        b.putInt("RESPONSE_CODE", 0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, ++orders, buy, PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] p : owned.values()) {
            skus.add(p[0]);
            data.add(p[1]);
            signatures.add(p[2]);
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
    }

    /**
     * Answers the buy screen that the activity last started (IabHelper.launchPurchaseFlow) as the
     * store would: cancelled, or with a paid() store a signed purchase that is now owned. Returns
     * false when there is no unanswered buy screen.
     */
    public static boolean answerPurchase(Activity activity) {
        ShadowActivity.IntentSenderRequest request = Shadows.shadowOf(activity).getLastIntentSenderRequest();
        BillingStub store = installed;
        if (store == null || request == null || request == store.answered
                || !(request.intentSender instanceof RoboIntentSender)) {
            return false;
        }
        Intent buy = Shadows.shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        if (!PURCHASE_ACTION.equals(buy.getAction())) {
            return false;
        }
        store.answered = request;
        Intent result = new Intent();
        if (!store.paid()) {
            result.putExtra("RESPONSE_CODE", 1); // user cancelled
            Shadows.shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, result);
            return true;
        }
        String[] p = store.buy(buy);
        result.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", p[1]).putExtra("INAPP_DATA_SIGNATURE", p[2]);
        Shadows.shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, result);
        return true;
    }

    private synchronized String[] buy(Intent buy) {
        String token = "token-" + (++orders);
        String sku = buy.getStringExtra("sku");
        String data;
        try {
            data = new JSONObject().put("orderId", "GPA.0000-" + orders)
                    .put("packageName", buy.getStringExtra("packageName")).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", buy.getStringExtra("developerPayload"))
                    .put("purchaseToken", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String[] p = {sku, data, sign(data)};
        owned.put(token, p);
        return p;
    }

    private static synchronized KeyPair keys() throws Exception {
        if (keys == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            keys = g.generateKeyPair();
        }
        return keys;
    }

    private static String sign(String data) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(keys().getPrivate());
            s.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(s.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether signature is this store's signature of signedData (the check a backend makes). */
    public static boolean verify(String signedData, String signature) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(keys().getPublic());
            s.update(signedData.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }
}
