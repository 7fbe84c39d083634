/*
 * Wraps the Play Store billing service for in-app items: startSetup binds to the service and
 * checks support, and then callers query owned purchases, buy through the store's screen and
 * consume what was bought. The bound service sits in mService, which the connection callback sets
 * and a disconnect clears; the other calls use it directly, so setup must have succeeded first. A
 * purchase spans two calls: launchPurchaseFlow stores the request code and listener, and
 * handleActivityResult takes them back once. Queries and consumes run on their own threads and
 * post results to the main thread through mHandler, which drops them once dispose has set
 * mDisposed.
 */
package com.valralin.bxt.business.store;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.valralin.bxt.util.LogUtils;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import static com.valralin.bxt.util.LogUtils.LOGD;
import static com.valralin.bxt.util.LogUtils.LOGW;

/**
 * In-app billing helper for the Play Store's billing service (API version 3). startSetup binds to
 * the service; then the owned purchases can be queried, an item bought (the store's buy screen
 * answers through handleActivityResult) and purchases consumed. Every listener is called on the
 * main thread, except startSetup's when the service cannot be bound at all (then at once). dispose()
 * unbinds from the service.
 */
public class IabHelper {

    private static final String TAG = LogUtils.makeLogTag(IabHelper.class);

    // response codes of the billing service
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Code 3 is reused here when the service cannot be bound or yields no interface.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // the helper's own response codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * Negative codes mark failures detected by this helper, so they stay apart from the service's
     * codes, which start at 0.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    // keys of the service's bundles and of the buy screen's result
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Sent with every call; setup checks that the service supports this version for in-app items.
     */
    private static final int API_VERSION = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /** The purchase is null unless the result is a success. */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** results.get(i) is the outcome for purchases.get(i). */
    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private boolean mDebugLog = false;
    /**
     * Set once, by dispose; the connection callback and postToListener both check it.
     */
    private boolean mDisposed = false;

    private Context mContext;
    /**
     * Empty or null turns off the local signature check in verifyPurchase.
     */
    private String mSignatureBase64;

    /**
     * Null until onServiceConnected and again after a disconnect; every method other than
     * startSetup and dispose calls it directly.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Tied to the main looper, so results posted from worker threads reach listeners on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // the purchase flow waiting for its activity result
    private int mRequestCode;
    /**
     * Non-null only while a buy screen is open; handleActivityResult clears it before calling
     * back, so a second result with the same code is ignored.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * @param base64PublicKey the app's licence key, to check the store's signatures here; when it
     *                        is empty the signatures are left to the server that the purchases are
     *                        sent to.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context keeps the binding independent of the calling activity, so it
        // lasts until dispose unbinds it.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Kept in a field so that dispose can unbind it.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, and no listener is called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // A blocking binder call made from the connection callback; any code other
                    // than 0 becomes the setup result.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                logDebug("Setup successful.");
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };

        // Binding needs an explicit intent, so the action is paired with the store's package.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        boolean bound;
        try {
            // A false return or a SecurityException means no connection callback will come, so the
            // listener is called here directly.
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds from the service; no listener is called after this.
     */
    public void dispose() {
        // Setting the flag first stops any queued postToListener call and any late connection
        // callback.
        mDisposed = true;
        mPurchaseListener = null;
        if (mServiceConn != null) {
            ServiceConnection conn = mServiceConn;
            // The field is cleared before unbinding, so a second dispose does nothing.
            mServiceConn = null;
            mContext.unbindService(conn);
        }
    }

    /**
     * Asks the service for a buy intent for the sku and starts the store's buy screen with it; its
     * result must be passed to handleActivityResult, which calls the listener.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            // A null bundle gives IABHELPER_BAD_RESPONSE; a bundle without RESPONSE_CODE counts as
            // OK.
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
            // Stored before the screen starts, so that the result, which arrives later through the
            // activity, can be matched to this flow.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The empty fill-in Intent and the zero flag values leave the store's intent
            // unchanged; requestCode comes back with the activity result.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Clearing the listener stops a stray result with the same code from calling it a
            // second time.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Ends the purchase flow started with this request code. Returns false for any other
     * activity result, which the caller then handles itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is claimed only while a flow is waiting, so once the flow has ended, a repeated
        // request code is not handled here.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any callback, so each flow ends exactly once whatever the outcome.
        mPurchaseListener = null;

        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // Read now but used only after the result code is checked; null extras give
        // IABHELPER_BAD_RESPONSE.
        int responseCode = getResponseCode(data.getExtras());
        // Any result other than OK or canceled is reported as unknown.
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
            return true;
        }
        if (responseCode != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
            return true;
        }

        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        if (purchaseData == null || dataSignature == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                    "IAB returned null purchaseData or dataSignature"), null);
            return true;
        }
        Purchase purchase;
        try {
            // Parsed before verification so that the failure message can name the sku.
            purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            return true;
        }
        // Checked against the raw JSON string, because the signature covers exactly those bytes.
        if (!verifyPurchase(purchaseData, dataSignature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed for sku " + purchase.getSku()), null);
            return true;
        }
        logDebug("Purchase successful: " + purchase.getSku());
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    /**
     * Queries the owned (not yet consumed) in-app purchases on a background thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Runs off the main thread because each getPurchases is a blocking binder call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as success and is replaced by the exception's result; inv stays null on
                // failure.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory();
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                final Inventory finalInv = inv;
                postToListener(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInv);
                    }
                });
            }
        }, "inventory").start();
    }

    /**
     * Consumes the purchases one by one on a background thread, so that they can be bought again.
     */
    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One result per purchase in the same order; a failure for one purchase does not
                // stop the rest.
                final List<IabResult> results = new ArrayList<IabResult>();
                for (Purchase purchase : purchases) {
                    try {
                        consume(purchase);
                        results.add(new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
                    } catch (IabException e) {
                        results.add(e.getResult());
                    }
                }
                postToListener(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeMultiFinished(purchases, results);
                    }
                });
            }
        }, "consume").start();
    }

    private Inventory queryInventory() throws IabException {
        Inventory inv = new Inventory();
        // Null asks for the first page; each later call sends the token the previous bundle
        // returned.
        String continueToken = null;
        try {
            do {
                Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
                int response = getResponseCode(ownedItems);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                // Both lists are required, and they are read in step by index, so the signature
                // for item i is signatureList.get(i).
                if (purchaseDataList == null || signatureList == null) {
                    throw new IabException(IABHELPER_BAD_RESPONSE,
                            "Bundle returned from getPurchases() doesn't contain required fields.");
                }
                for (int i = 0; i < purchaseDataList.size(); i++) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    // A purchase whose signature fails is left out.
                    if (!verifyPurchase(purchaseData, signature)) {
                        LOGW(TAG, "Purchase signature verification FAILED: " + purchaseData);
                        continue;
                    }
                    inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
                }
                // An absent or empty token ends the loop; for example, two pages are fetched when
                // the first returns a token and the second returns none.
                continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continueToken));
        } catch (RemoteException e) {
            // Binder and parse failures become IabException, so queryInventoryAsync reports every
            // failure as a single result.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inv;
    }

    private void consume(Purchase itemInfo) throws IabException {
        String token = itemInfo.getToken();
        // Without a token the service cannot be asked, so the purchase fails with
        // IABHELPER_MISSING_TOKEN before any call.
        if (TextUtils.isEmpty(token)) {
            throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + itemInfo.getSku());
        }
        try {
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error consuming sku " + itemInfo.getSku());
            }
            logDebug("Successfully consumed sku: " + itemInfo.getSku());
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + itemInfo, e);
        }
    }

    /**
     * Checks the store's signature of the purchase data against the licence key. Without a key
     * nothing is checked here.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(mSignatureBase64)) {
            return true;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LOGW(TAG, "Signature check failed", e);
            return false;
        }
    }

    /**
     * The response code of a service bundle or a buy screen result. A bundle without a code means
     * OK; the service sends it as an int or a long.
     */
    private int getResponseCode(Bundle b) {
        if (b == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        Object o = b.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            // A long code is narrowed to int; for example, 7L becomes 7.
            return (int) ((Long) o).longValue();
        }
        // A value of any other type is treated as a bad response.
        return IABHELPER_BAD_RESPONSE;
    }

    private void postToListener(final Runnable call) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the posted runnable runs, not when it is posted, so a dispose
                // between the two drops the callback.
                if (!mDisposed) {
                    call.run();
                }
            }
        });
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            LOGD(TAG, msg);
        }
    }
}
