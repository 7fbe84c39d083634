/*
 * Runs the startup login check behind a splash screen and sends the user to the right next screen.
 * onCreate starts the login loader. Its background work does one of three things: it refreshes a
 * login with data returned from the intro screen, it throws a BXTException whose message names the
 * setup step that is missing, or it logs in and then waits while owned store purchases are
 * reported to the server and consumed. onLoadFinished keeps the splash up for at least one second
 * from the start of the load. It then maps each error to an IntroActivity mode or an alert, or
 * opens MainActivity on a result. The mHelper and startTime fields are shared between the loader
 * thread, the billing callbacks and the UI thread.
 */
package com.valralin.bxt.ui.intro;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.LoginHandler;
import com.valralin.bxt.business.StoreHandler;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.business.network.NetLoader;
import com.valralin.bxt.business.store.IabHelper;
import com.valralin.bxt.business.store.IabResult;
import com.valralin.bxt.business.store.Inventory;
import com.valralin.bxt.business.store.Purchase;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.User;
import com.valralin.bxt.ui.core.BaseSingleFragmentActivity;
import com.valralin.bxt.ui.main.MainActivity;
import com.valralin.bxt.util.ActionUtil;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.GcmUtil;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.PrefUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseSingleFragmentActivity<Boolean> {

    /**
     * Callback for the end of the purchase-consume step, whether it succeeded, failed or had
     * nothing to do; the loader uses it to stop waiting.
     */
    public interface OnConsumeFinishListener {
        public void onConsumeFinishListener();
    }

    private static final String TAG = LogUtils.makeLogTag(SplashActivity.class);

    /**
     * Request code for IntroActivity started in only_between mode; onActivityResult matches on it.
     */
    private static final int REQUEST_BETWEENLOGIN = 0;

    private static final int LOADER_LOGIN = 0;

    /**
     * Counts HTTP 406 retries. The first 406 sets it to 1, and an OK result restarts the loader.
     * After a second 406 it is 2, so an OK result no longer retries and falls through to logout.
     */
    private int callBetweenLoginCount = 0;

    /**
     * Billing helper for the consume check; the consume listener and onDestroy dispose of it and
     * clear it.
     */
    private IabHelper mHelper;

    /**
     * Start time of the login load in milliseconds, written on the loader thread and read in
     * onLoadFinished to pad the splash.
     */
    private long startTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = new Bundle();
        // refresh false selects the normal login checks in loadInBackground instead of
        // refeshLogin.
        bundle.putBoolean("refresh", false);
        initAsyncLoader(LOADER_LOGIN, bundle);
    }

    @Override
    protected Fragment onCreatePane() {
        return new SplashFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mHelper != null) {
                // Any exception from dispose is ignored so that teardown still completes.
                mHelper.dispose();
                mHelper = null;
            }
        } catch (Exception e) {
        }
    }

    private void doLoginFail() {
        // Default intro mode; CLEAR_TOP together with finish leaves no splash to come back to.
        Intent intent = new Intent(this, IntroActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    private void doLoginFailOnlyBetween() {
        Intent intent = new Intent(this, IntroActivity.class);
        intent.putExtra("login_type", "only_between");
        // Started for a result and without finish, so onActivityResult can retry the login with
        // the bundle this screen returns.
        startActivityForResult(intent, REQUEST_BETWEENLOGIN);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void doLoginFailStartSetUser() {
        Intent intent = new Intent(this, IntroActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("login_type", "start_setuser");
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    private void doLoginFailStartLoading() {
        Intent intent = new Intent(this, IntroActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("login_type", "start_loading");
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    private void doLoginSuccess() {
        User user = UserHandler.getInstance().getUser(this);
        // Reads the user stored by the login to register for push with its registration id before
        // opening the main screen.
        GcmUtil.getInstance(this).initGcm(this, user.getRegistrationId());
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_BETWEENLOGIN:
                // Retry path: the intro screen's betweenLoginBundle is flagged refresh, so the
                // restarted loader calls refeshLogin with it.
                if (callBetweenLoginCount < 2 && resultCode == RESULT_OK) {
                    Bundle bundle = data.getBundleExtra("betweenLoginBundle");
                    bundle.putBoolean("refresh", true);
                    restartAsyncLoader(LOADER_LOGIN, bundle);
                    return;
                }
                // A cancelled result may carry a returnError code; two codes get their own
                // dialogs, and any other code falls through to logout.
                if (resultCode == RESULT_CANCELED && data != null && data.hasExtra("returnError")) {
                    String error = data.getStringExtra("returnError");
                    if ("BETWEEN_NOT_FOUND".equals(error)) {
                        getBaseUiUtil().defaultSelctableAlert(getString(R.string.dialog_intro_between_notfound),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the market page for the named package through
                                        // ActionUtil, then closes the dialog and the splash.
                                        ActionUtil.goMarket(SplashActivity.this, "kr.co.talvatix.android.couple");
                                        dialog.dismiss();
                                        SplashActivity.this.finish();
                                    }
                                }, BaseUiUtil.ACTIVITY_FINISH);
                        return;
                    } else if ("NO_RESPONSE_FROM_BETWEEN".equals(error)) {
                        getBaseUiUtil().defaultAlert(
                                getString(R.string.dialog_intro_between_notagree),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Logout and the return to the intro screen wait until the
                                        // user dismisses the dialog.
                                        doLoginFailWithInitLocalData();
                                    }
                                });
                        return;
                    }
                }
                // Every other outcome, including an OK result after the retry limit, clears the
                // local login and returns to the default intro.
                doLoginFailWithInitLocalData();
                break;
            default:
                break;
        }
    }

    private void doLoginFailWithInitLocalData() {
        // LoginHandler.logout drops the stored login before the default intro screen opens.
        LoginHandler.getInstance(this).logout();
        doLoginFail();
    }

    /**
     * Reports owned purchases to the server on a background thread, then consumes the accepted
     * ones with the billing helper and saves the energy value the server returns.
     */
    private class ConsumeTask extends AsyncTask<Void, Void, AsyncTaskResult<String>> {
        private List<Purchase> purchases;
        private OnConsumeFinishListener onConsumeListener;

        public ConsumeTask(List<Purchase> purchases, OnConsumeFinishListener onConsumeListener) {
            this.purchases = purchases;
            this.onConsumeListener = onConsumeListener;
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(Void... params) {
            try {
                String energyString = null;
                List<Purchase> filterList = new ArrayList<Purchase>();
                // A purchase is kept for consuming if the server accepts it or rejects it as
                // alreadypurchased. Any other failure skips it, so it stays owned. energyString
                // holds the last successful reply: with three purchases where the third fails, it
                // holds the second one's reply.
                for (Purchase purchase : purchases) {
                    try {
                        energyString = StoreHandler.buyStoreItem(SplashActivity.this,
                                purchase.getOriginalJson(),
                                purchase.getSignature());
                    } catch (Exception e) {
                        if (!"alreadypurchased".equals(e.getMessage())) {
                            continue;
                        }
                    }
                    filterList.add(purchase);
                }
                // Narrows the list to the purchases that onPostExecute consumes.
                purchases = filterList;
                return new AsyncTaskResult<String>(energyString);
            } catch (Exception e) {
                return new AsyncTaskResult<String>(e);
            }
        }

        @Override
        protected void onPostExecute(final AsyncTaskResult<String> result) {
            try {
                if (result.getError() != null) {
                    // An error result jumps to the catch, which only signals that the step has
                    // finished.
                    throw new Exception();
                }

                mHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
                    @Override
                    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                        try {
                            boolean happenError = false;
                            // A single failed consume keeps the owned-product flag set, so the
                            // next launch checks the store again.
                            for (int i = 0; i < purchases.size(); i++) {
                                if (results.get(i).isFailure()) {
                                    happenError = true;
                                }
                            }
                            if (!happenError) {
                                PrefUtil.removeHasOwnedProduct(SplashActivity.this);
                            }
                            if (result.getResult() != null) {
                                // Takes the energy from the user object in the server reply and
                                // writes it into the stored user.
                                int energy = JSONConvertUtil.convertToRequestClass(result.getResult(), "user", User.class).getEnergy();
                                User user = UserHandler.getInstance().getUser(SplashActivity.this);
                                user.setEnergy(energy);
                                UserHandler.getInstance().setUser(SplashActivity.this, user);
                            }
                        } catch (Exception ee) {
                        }
                        // Called even when the processing above throws, so the waiting loader
                        // thread is released.
                        onConsumeListener.onConsumeFinishListener();
                    }
                });
            } catch (Exception e) {
                onConsumeListener.onConsumeFinishListener();
            }
        }
    }

    /**
     * Reads the stored flag first, so billing setup is skipped when nothing is owned. A setup
     * failure, a query failure, an empty inventory or an exception each call the listener
     * directly; otherwise ConsumeTask calls it.
     */
    private void checkConsumeProduct(final OnConsumeFinishListener onConsumeListener) {
        try {
            // A helper that is already present means a check has started, so no second one begins.
            if (mHelper != null) {
                return;
            }
            if (!PrefUtil.hasOwnedProduct(this)) {
                onConsumeListener.onConsumeFinishListener();
                return;
            }
            mHelper = new IabHelper(this, "");
            mHelper.enableDebugLogging(false);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (result.isFailure()) {
                        onConsumeListener.onConsumeFinishListener();
                        return;
                    }
                    mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            if (result.isFailure()) {
                                onConsumeListener.onConsumeFinishListener();
                                return;
                            }

                            List<Purchase> purchases = inventory.getAllPurchases();
                            if (purchases.size() == 0) {
                                onConsumeListener.onConsumeFinishListener();
                                return;
                            }
                            new ConsumeTask(purchases, onConsumeListener).execute();
                        }
                    });

                }
            });
        } catch (Exception e) {
            onConsumeListener.onConsumeFinishListener();
        }
    }

    @Override
    public Loader<AsyncTaskResult<Boolean>> onCreateLoader(int id, final Bundle bundle) {
        switch (id) {
            case LOADER_LOGIN:
                NetLoader<Boolean> loader = new NetLoader<Boolean>(this);
                loader.setLoaderObserver(new NetLoader.LoaderObserver<Boolean>() {

                    // Set by the consume listener, which can run on another thread; volatile lets
                    // the polling loop on the loader thread see the change.
                    private volatile boolean finishConsume = false;

                    @Override
                    public AsyncTaskResult<Boolean> loadInBackground() {
                        try {
                            startTime = System.currentTimeMillis();
                            // Checks run in this order: refresh retry, between login, ginger
                            // completion with its sub-states, then the real login. Each failed
                            // check throws a BXTException whose message onLoadFinished maps to an
                            // intro mode.
                            if (bundle.containsKey("refresh") && bundle.getBoolean("refresh")) {
                                return new AsyncTaskResult<Boolean>(LoginHandler.getInstance(SplashActivity.this).refeshLogin(bundle));
                            } else if (!LoginHandler.getInstance(SplashActivity.this).isBetweenLogin()) {
                                throw new BXTException("between_login_false");
                            } else if (!LoginHandler.getInstance(SplashActivity.this).getGingerDone()) {
                                // When ginger is not done: no analysis status gives
                                // between_login_false (default intro), unfinished user settings
                                // give ginger_login_false (set-user intro), and otherwise
                                // user_loading_false (loading intro).
                                if (LoginHandler.getInstance(SplashActivity.this).getGingerAnlysisStatus() == null) {
                                    throw new BXTException("between_login_false");
                                } else if (!LoginHandler.getInstance(SplashActivity.this).isUserSettingDone()) {
                                    throw new BXTException("ginger_login_false");
                                } else {
                                    throw new BXTException("user_loading_false");
                                }
                            } else {
                                boolean success = LoginHandler.getInstance(SplashActivity.this).login();
                                if (success) {
                                    // After a successful login, pending purchases are settled
                                    // before the result is delivered; the listener disposes of the
                                    // helper and sets finishConsume.
                                    checkConsumeProduct(new OnConsumeFinishListener() {
                                        public void onConsumeFinishListener() {
                                            try {
                                                if (mHelper != null) {
                                                    mHelper.dispose();
                                                    mHelper = null;
                                                }
                                            } catch (Exception e) {
                                            }
                                            finishConsume = true;
                                        }
                                    });

                                    // wait until pending purchases have been consumed
                                    while (!finishConsume) {
                                        // Polls every 300 ms and blocks the loader thread until
                                        // finishConsume is set.
                                        Thread.sleep(300);
                                    }
                                }
                                return new AsyncTaskResult<Boolean>(success);
                            }
                        } catch (BXTException e) {
                            // Both exception kinds are wrapped the same way; onLoadFinished tells
                            // them apart with getBXTError.
                            return new AsyncTaskResult<Boolean>(e);
                        } catch (Exception e) {
                            return new AsyncTaskResult<Boolean>(e);
                        }
                    }

                });
                return loader;
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<AsyncTaskResult<Boolean>> loader, AsyncTaskResult<Boolean> result) {
        try {
            // Pads the splash to one second from the start of the load. A load that began 400 ms
            // ago sleeps 600 ms; one that took longer than a second does not sleep. The sleep runs
            // on the UI thread.
            long sleep = 1000 - (System.currentTimeMillis() - startTime);
            if (sleep > 0) {
                Thread.sleep(sleep);
            }
            if (result.getError() != null) {
                if (result.getBXTError() != null) {
                    // HTTP 406 from the server opens the between-login screen for a retry and
                    // counts the attempt.
                    if (result.getBXTError().getCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                        callBetweenLoginCount++;
                        doLoginFailOnlyBetween();
                        return;
                    } else if (result.getBXTError().getMessage().equals("between_login_false")) {
                        doLoginFail();
                        return;
                    } else if (result.getBXTError().getMessage().equals("ginger_login_false")) {
                        doLoginFailStartSetUser();
                        return;
                    } else if (result.getBXTError().getMessage().equals("user_loading_false")) {
                        doLoginFailStartLoading();
                        return;
                    }
                }
                // Other errors are shown in an alert; with ACTIVITY_FINISH its OK button finishes
                // the splash.
                getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.ACTIVITY_FINISH);
            } else if (result.getResult() != null) {
                switch (loader.getId()) {
                    case LOADER_LOGIN:
                        // Marks ginger as done before the main screen opens, so later launches
                        // pass that check in loadInBackground.
                        if (!LoginHandler.getInstance(this).getGingerDone()) {
                            LoginHandler.getInstance(this).setGingerDone();
                        }
                        doLoginSuccess();
                        break;
                }
            }
        } catch (Exception e) {
        }
    }
}
