/*
 * A singleton that keeps the app-lock password through PrefUtil and an in-memory LockMode, and
 * switches to LOCK when the user leaves via home, recent apps or the lock key, or when the screen
 * turns off. registerScreenReceiver listens on the application context, and only acts while the
 * mode is RUNNING and a password is stored. After that, only a caller's setLockMode moves the mode
 * back to RUNNING. Unregistering drops the singleton, so the next instance starts in RUNNING
 * again.
 */
package com.valralin.bxt.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.PrefUtil;

public class LockHandler {

    public interface OnScreenReceiverListener {
        public void onScreenReceiver();
    }

    public enum LockMode {
        LOCK,
        RUNNING
    }

    public enum LockState {
        SAVE,
        SAVE_CONFIRM,
        INPUT,
        INPUT_ERROR0,
        INPUT_ERROR1,
        INPUT_ERROR2,
        INPUT_ERROR3,
    }

    // LOG
    private static final String TAG = LogUtils.makeLogTag(LockHandler.class);

    /**
     * The extra key of ACTION_CLOSE_SYSTEM_DIALOGS and the reason values that count as leaving the
     * app.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private static LockHandler inst;

    public static LockHandler getInstance() {
        if (inst == null) {
            return (inst = new LockHandler());
        }
        return inst;
    }

    public static void removeInstance() {
        inst = null;
    }

    public LockHandler() {
    }

    public BroadcastReceiver screenReceiver;
    protected OnScreenReceiverListener onScreenReceiverListener;
    /**
     * Held per instance and not stored, so removeInstance also resets the mode.
     */
    public LockMode lockMode = LockMode.RUNNING;

    // //////////////////////////////////////////////////////////////////////////////////////////
    //
    // GETTER/SETTER
    //
    // //////////////////////////////////////////////////////////////////////////////////////////

    public String getLockPassword(Context context) {
        return PrefUtil.getLockPassword(context);
    }

    public void setLockPassword(Context context, String pass) {
        PrefUtil.setLockPassword(context, pass);
    }

    /**
     * Check to exist Lock Password
     *
     * @return true if exist password, false otherwise
     */
    public boolean isLockPassword(Context context) {
        // Only a null stored value counts as no password.
        if (getLockPassword(context) == null) {
            return false;
        }
        return true;
    }

    public void removeLockPassword(Context context) {
        PrefUtil.removeLockPassword(context);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////
    //
    // LIFECYCLE
    //
    // //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Registers a receiver that turns on lock mode on home, recent apps, lock or screen off.
     */
    public void registerScreenReceiver(Context context,
                                       final OnScreenReceiverListener onScreenReceiverListener) {

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);

        this.screenReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // already in lock mode, nothing to do
                if (isLockMode()) {
                    return;
                }

                if (!isLockPassword(context)) {
                    return;
                }

                // Screen-off broadcasts skip this filter. A close-system-dialogs broadcast with no
                // reason extra also goes on to lock, and one whose reason is not home, recent apps
                // or lock is ignored.
                if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    // SYSTEM DIALOG REASON FILTERING HOME, RECENT, LOCK
                    if (intent.hasExtra(SYSTEM_DIALOG_REASON_KEY)) {
                        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                        // The empty branch means accept and fall through to the lock step below.
                        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)
                                || reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)
                                || reason.equals(SYSTEM_DIALOG_REASON_LOCK)) {
                        } else {
                            return;
                        }
                    }
                }

                // Turn Lock Mode
                if (onScreenReceiverListener != null) {
                    setLockMode(LockMode.LOCK);
                    onScreenReceiverListener.onScreenReceiver();
                }
            }
        };

        // Registered on the application context, which is also the context
        // unregisterScreenReceiver uses.
        context.getApplicationContext().registerReceiver(this.screenReceiver, screenFilter);
    }

    /**
     * Unregisters the screen receiver and drops the instance.
     */
    public void unregisterScreenReceiver(Context context) {
        if (this.screenReceiver == null) {
            return;
        }
        try {
            // If this throws, the exception is swallowed and both the receiver field and the
            // singleton stay in place.
            context.getApplicationContext().unregisterReceiver(this.screenReceiver);
            this.screenReceiver = null;
            removeInstance();
        } catch (Exception ignored) {
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////
    //
    // ACTIONS
    //
    // //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Set LockMode
     */
    public void setLockMode(LockMode lockMode) {
        this.lockMode = lockMode;
    }

    /**
     * Check to LockMode
     *
     * @return true if LockMode, false otherwise
     */
    public boolean isLockMode() {
        // Enum constants are singletons, so equals here behaves like ==.
        return lockMode.equals(LockMode.LOCK);
    }
}
