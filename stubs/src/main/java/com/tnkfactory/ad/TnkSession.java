/*
 * Stand-in for the Tnk offerwall ad SDK (com.tnkfactory.ad.TnkSession), which is not served here.
 * A plain ad service written from the app's caller (ActionUtil.goReward), called members only: it
 * keeps the user name and shows a plain dialog with the offer-list title
 * and no offers.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class TnkSession {
    private static String userName;

    public static void setUserName(Context context, String name) {
        userName = name;
    }

    public static String getUserName() {
        return userName;
    }

    public static void showAdList(Activity activity, String title) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage("No offers are available.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
