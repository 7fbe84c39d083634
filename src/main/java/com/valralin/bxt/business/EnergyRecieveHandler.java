/*
 * Keeps a lazily created singleton that listens for broadcasts with the REWARD_INTENT_FILTER
 * action and passes each one to a caller's listener, plus static helpers that add to, read and
 * clear a reward-energy total kept through PrefUtil. The receiver is registered and unregistered
 * on the application context. A successful unregister also clears the singleton, so the next
 * getInstance call builds a fresh one.
 */
package com.valralin.bxt.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valralin.bxt.util.PrefUtil;

public class EnergyRecieveHandler {

    public static final String REWARD_INTENT_FILTER = "com.valralin.bxt.ui.main.reward.RewardActivity";

    public interface OnRewardReceiverListener {
        public void onRewardReceiver();
    }

    private static EnergyRecieveHandler inst;

    public static EnergyRecieveHandler getInstance() {
        if (inst == null) {
            return (inst = new EnergyRecieveHandler());
        }
        return inst;
    }

    public static void removeInstance() {
        inst = null;
    }

    private BroadcastReceiver rewardReceiver;

    /**
     * Each call builds a new receiver and stores it in rewardReceiver, which is the one
     * unregisterRewardReceiver later removes.
     */
    public void registerRewardReceiver(Context context, final OnRewardReceiverListener onRewardReceiverListener) {

        IntentFilter rewardFilter = new IntentFilter(REWARD_INTENT_FILTER);

        this.rewardReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A null listener is allowed; the broadcast is then received and ignored.
                if (onRewardReceiverListener != null) {
                    onRewardReceiverListener.onRewardReceiver();
                }
            }
        };

        context.getApplicationContext().registerReceiver(this.rewardReceiver, rewardFilter);
    }

    public void unregisterRewardReceiver(Context context) {
        if (this.rewardReceiver == null) {
            return;
        }
        // Any failure while unregistering is swallowed, and then rewardReceiver and the singleton
        // stay as they were.
        try {
            context.getApplicationContext().unregisterReceiver(this.rewardReceiver);
            this.rewardReceiver = null;
            removeInstance();
        } catch (Exception ignored) {
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////
    //
    // ACTIONS
    //
    // //////////////////////////////////////////////////////////////////////////////////////////

    public static void setRewardEnergy(Context context, int energy) {
        // Adds to the stored total instead of replacing it: a stored 10 plus an energy of 5 saves
        // 15.
        PrefUtil.setRewardEnergy(context, energy + PrefUtil.getRewardEnergy(context));
    }

    public static int getRewardEnergy(Context context) {
        return PrefUtil.getRewardEnergy(context);
    }

    public static void removeRewardEnergy(Context context) {
        PrefUtil.removeRewardEnergy(context);
    }
}
