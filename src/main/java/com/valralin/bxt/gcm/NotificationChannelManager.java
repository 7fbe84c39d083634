/*
 * Makes sure the "normal" notification channel exists on Android O and later. isNoneMatchChannel
 * reports whether that channel id is missing, and createDefaultChannel registers it with default
 * importance. On older versions the check returns false and creation does nothing, so callers can
 * use both without their own version check.
 */
package com.valralin.bxt.gcm;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.valralin.bxt.R;

import java.util.function.Predicate;

public class NotificationChannelManager {
    public static final String CHANNEL_MORMAL = "normal";

    @TargetApi(Build.VERSION_CODES.O)
    public static boolean isNoneMatchChannel(Context context) {
        // Returning false below O makes callers skip creation, because channels do not exist
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false;
        return getManager(context).getNotificationChannels()
                .stream()
                .noneMatch(new Predicate<NotificationChannel>() {
                    @Override
                    public boolean test(NotificationChannel notificationChannel) {
                        // Matching is by channel id only, not by name or importance.
                        return CHANNEL_MORMAL.equals(notificationChannel.getId());
                    }
                });
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void createDefaultChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_MORMAL,
                context.getString(R.string.channel_normal),
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("");
        // The user-visible channel name comes from the channel_normal string resource, and the
        // description is left empty.
        getManager(context).createNotificationChannel(channel);
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
