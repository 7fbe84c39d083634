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

    private BroadcastReceiver screenReceiver;

    public void registerScreenReceiver(Context context, final OnRewardReceiverListener onScreenReceiverListener) {

        IntentFilter screenFilter = new IntentFilter(REWARD_INTENT_FILTER);

        this.screenReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (onScreenReceiverListener != null) {
                    onScreenReceiverListener.onRewardReceiver();
                }
            }
        };

        context.getApplicationContext().registerReceiver(this.screenReceiver, screenFilter);
    }

    public void unregisterScreenReceiver(Context context) {
        if (this.screenReceiver == null) {
            return;
        }
        try {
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

    public static void setRewardEnergy(Context context, int energy) {
        PrefUtil.setRewardEnergy(context, energy + PrefUtil.getRewardEnergy(context));
    }

    public static int getRewardEnergy(Context context) {
        return PrefUtil.getRewardEnergy(context);
    }

    public static void removeRewardEnergy(Context context) {
        PrefUtil.removeRewardEnergy(context);
    }
}
