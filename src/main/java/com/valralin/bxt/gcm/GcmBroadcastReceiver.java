package com.valralin.bxt.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.valralin.bxt.util.LogUtils;

/**
 * Receives the GCM push (com.google.android.c2dm.intent.RECEIVE) and hands it to GcmIntentService.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = LogUtils.makeLogTag(GcmBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        // GcmIntentService is a JobIntentService, which holds its own wake lock while the work
        // runs; its completeWakefulIntent call then has no lock of ours to release.
        GcmIntentService.enqueueWork(context, intent);
        setResultCode(Activity.RESULT_OK);
    }
}
